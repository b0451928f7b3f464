/*
 * Handles any broadcast it is registered for by backing up one package's APK, but only when the
 * "autoBackup" preference is on. It picks the package by sorting all installed packages and copies
 * that package's APK from its public source path into a folder on external storage. If
 * "autoBackupNotification" is also on, it posts a notification with the outcome that opens the
 * main screen. The pm field is set inside getMostRecentlyInstalledPackage and read afterwards by
 * onReceive, so that call must come first.
 */
package com.garvonex.appbackupanduninstaller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.FileUtil;
import androidx.core.app.NotificationCompat;

public class SA_AutoBackupReceiver extends BroadcastReceiver {

    public PackageManager pm;

    public SharedPreferences sharedPreferences;



    public PackageInfo getMostRecentlyInstalledPackage(Context context) {
        pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        // The comparator compares rhs to lhs, so the list is in descending order of
        // firstInstallTime written as a decimal string; the first entry is returned and its
        // package name is shown as a toast.
        Collections.sort(packageInfoList, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo lhs, PackageInfo rhs) {
                return Long.toString(rhs.firstInstallTime).compareTo(Long.toString(lhs.firstInstallTime));
            }
        });
        Toast.makeText(context, packageInfoList.get(0).packageName + "", Toast.LENGTH_SHORT).show();
        return packageInfoList.get(0);
    }

    @Override
    public void onReceive(Context context, Intent i) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean("autoBackup",false)) {
            PackageInfo packageInfo = getMostRecentlyInstalledPackage(context);

            File origApkFile = new File(packageInfo.applicationInfo.publicSourceDir);
            // The folder is the external storage root followed by the R.string.path resource, and
            // mkdirs creates it when absent.
            File destination = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getResources().getString(R.string.path));
            if (!destination.exists()) {
                destination.mkdirs();
            }
            // The file is named label_vVERSION.apk, so a package labelled Notes with versionCode
            // 12 becomes Notes_v12.apk.
            File backup = new File(destination.getAbsolutePath() + "/" + pm.getApplicationLabel(packageInfo.applicationInfo) + "_v" + packageInfo.versionCode + ".apk");
            // This stays the success text unless the copy throws an IOException; the outcome is
            // reported only through the notification.
            String result = "Backup created successfully";
            try {
                FileUtil.copy(origApkFile, backup);
            } catch (IOException e) {
                result = "Backup failed";
            }
            if (sharedPreferences.getBoolean("autoBackupNotification",false)) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.drawable.ic_android);
                builder.setContentTitle(pm.getApplicationLabel(packageInfo.applicationInfo));
                builder.setContentText(result);
                Intent notifyIntent = new Intent(context, SA_MainActivity.class);
                PendingIntent intent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(intent);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = builder.build();
                // Notification id 0 is reused, so a new backup notification replaces the previous
                // one.
                mNotificationManager.notify(0, notification);
            }
        }
    }
}
