/*
 * Works in two steps. doInBackground copies each package's publicSourceDir through FileUtil.copy
 * and counts the copies that succeed. onPostExecute then runs on the main thread and shows that
 * count against the number of packages asked for.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.garvonex.appbackupanduninstaller.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Copies the APK of each given app into the backup folder, made if missing, as
 * label_v<versionCode>.apk, off the main thread, then tells the user how many were copied.
 */
public class BackupTask extends AsyncTask<Void, Void, Integer> {
    public final Activity activity;
    public final ArrayList<PackageInfo> packages;

    public BackupTask(Activity activity, ArrayList<AppListItem> apps, ArrayList<PackageInfo> packages, AppListAdapter adapter) {
        this.activity = activity;
        this.packages = packages;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        PackageManager pm = activity.getPackageManager();
        // External storage plus the path string resource, the same folder that AppLoader lists, so
        // new backups show up in the archived list.
        File destination = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + activity.getResources().getString(R.string.path));
        if (!destination.exists()) {
            destination.mkdirs();
        }
        int copied = 0;
        for (PackageInfo packageInfo : packages) {
            // A file of the same label and version is overwritten. For example, Notes at
            // versionCode 3 becomes Notes_v3.apk.
            File backup = new File(destination, pm.getApplicationLabel(packageInfo.applicationInfo) + "_v" + packageInfo.versionCode + ".apk");
            try {
                FileUtil.copy(new File(packageInfo.applicationInfo.publicSourceDir), backup);
                copied++;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return copied;
    }

    @Override
    protected void onPostExecute(Integer copied) {
        Toast.makeText(activity, copied + " of " + packages.size() + " apps backed up", Toast.LENGTH_SHORT).show();
    }
}
