/*
 * Looks up one installed package through the PackageManager and turns each fact about it into a
 * labelled InfoItem; it can also start that package's launch activity. The constructor stores the
 * package manager and package name, and every lookup reuses them. getAllInfo calls each getter in
 * a fixed order, so the list order is the display order. Most getters take a type where 0 picks
 * the first of two facts and any other value picks the second. A lookup that throws
 * NameNotFoundException prints the trace and falls back to a placeholder instead of failing.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppInfo {
    public PackageManager packageManager;
    public String packageName;

    public AppInfo(Context context, String packageName) {
        this.packageManager = context.getPackageManager();
        this.packageName = packageName;
    }

    /**
     * Builds twelve items, or ten below Android N. The min/target sdk pair is skipped there
     * because ApplicationInfo.minSdkVersion only exists from API 24.
     */
    public List<InfoItem> getAllInfo() {
        List<InfoItem> infoItems = new ArrayList<>();
        infoItems.add(getVersion(0));
        infoItems.add(getVersion(1));
        infoItems.add(getInstallTime(0));
        infoItems.add(getInstallTime(1));
        infoItems.add(getPackageNameItem());
        infoItems.add(getPath(0));
        infoItems.add(getPath(1));
        infoItems.add(getApkSize());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            infoItems.add(getSdkVersion(0));
            infoItems.add(getSdkVersion(1));
        }
        infoItems.add(getInstallerName());
        infoItems.add(getPermissions());
        return infoItems;
    }

    public final InfoItem getVersion(int type) {
        String version = "[unavailable]";
        try {
            // Type 0 gives versionName, and any other type gives the integer versionCode as text.
            // A failed lookup keeps the placeholder.
            version = type == 0 ? packageManager.getPackageInfo(packageName, 0).versionName : String.valueOf(packageManager.getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String key = type == 0 ? "version name" : "version code";
        return new InfoItem(key, version);
    }

    public final InfoItem getInstallTime(int type) {
        long time = 0;
        try {
            if (type == 0) {
                time = packageManager.getPackageInfo(packageName, 0).firstInstallTime;
            } else {
                time = packageManager.getPackageInfo(packageName, 0).lastUpdateTime;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String key = type == 0 ? "first install" : "last updated";
        // If the lookup failed, time stays 0, so the value shown is the epoch instant formatted in
        // the device's locale and time zone.
        String value = DateFormat.getDateTimeInstance().format(time);
        return new InfoItem(key, value);
    }

    public final InfoItem getPackageNameItem() {
        return new InfoItem("package name", packageName);
    }

    public final InfoItem getPath(int type) {
        String path = "[unavailable]";
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (type == 0) {
                path = applicationInfo.publicSourceDir;
            } else {
                path = applicationInfo.dataDir;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String key = type == 0 ? "apk path" : "data path";
        return new InfoItem(key, path);
    }

    public final InfoItem getApkSize() {
        // An empty path marks a failed lookup, which keeps the size as the placeholder below.
        String apkPath = "";
        try {
            apkPath = packageManager.getApplicationInfo(packageName, 0).publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String size = "[unavailable]";
        if (!apkPath.isEmpty()) {
            // Divides the byte count by 1048576. For example, 5,242,880 bytes gives "5.00 MB",
            // with the decimal separator taken from the default locale. A file that does not exist
            // has length 0 and gives "0.00 MB".
            size = String.format(Locale.getDefault(), "%.2f MB", (double) new File(apkPath).length() / ( 1024 * 1024 ));
        }
        String key = "apk size";
        return new InfoItem(key, size);
    }

    public final InfoItem getSdkVersion(int type) {
        int version = 0;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (type == 0) {
                version = applicationInfo.minSdkVersion;
            } else {
                version = applicationInfo.targetSdkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A version of 0 is shown as unavailable, which also covers a failed lookup.
        String value = version == 0 ? "[unavailable]" : String.valueOf(version);
        String key = type == 0 ? "min sdk" : "target sdk";
        return new InfoItem(key, value);
    }

    public final InfoItem getInstallerName() {
        String installerPackageName = packageManager.getInstallerPackageName(packageName);
        String value = installerPackageName;
        // A null or empty installer name falls back to the placeholder.
        if (installerPackageName == null || installerPackageName.length() < 1) {
            value = "[unavailable]";
        }
        String key = "installer";
        return new InfoItem(key, value);
    }

    public final InfoItem getPermissions() {
        StringBuilder permissions = new StringBuilder();
        try {
            // GET_PERMISSIONS is needed so that requestedPermissions is filled in.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                for (String permission: requestedPermissions) {
                    if (!permission.isEmpty()) {
                        // Each permission goes on its own line with a "-" prefix, and the last
                        // line keeps its trailing newline.
                        permissions.append("-").append(permission).append("\n");
                    }
                }
            } else {
                permissions.append("no permissions");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty builder here means either the lookup failed or every permission name was empty.
        if (permissions.length() == 0) {
            permissions.append("[unavailable]");
        }
        return new InfoItem("permissions", permissions.toString());
    }

    public void launchApp(Context context) {
        try {
            // getLaunchIntentForPackage can return null for a package with no launcher entry. Any
            // exception from starting the activity, including that case, shows a toast instead.
            context.startActivity(packageManager.getLaunchIntentForPackage(packageName));
        } catch  (Exception e) {
            Toast.makeText(context, "unable to open this application", Toast.LENGTH_LONG).show();
        }
    }
}
