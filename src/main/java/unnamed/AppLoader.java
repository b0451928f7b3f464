package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.garvonex.appbackupanduninstaller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Loads the APK files of the backup folder off the main thread and hands the list back on it. Each
 * row's applicationInfo points at its file, so the icon and label are read from that file; a file
 * that does not parse as an APK is left out.
 */
public class AppLoader {
    public final Context context;
    public final LoadCallback callback;

    public AppLoader(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void load() {
        final File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getResources().getString(R.string.path));
        new AsyncTask<Void, Void, ArrayList<AppListItem>>() {
            @Override
            protected ArrayList<AppListItem> doInBackground(Void... params) {
                PackageManager pm = context.getPackageManager();
                ArrayList<AppListItem> apps = new ArrayList<>();
                File[] files = dir.listFiles();
                if (files == null) {
                    return apps;
                }
                for (File file : files) {
                    if (!file.getName().endsWith(".apk")) {
                        continue;
                    }
                    String path = file.getAbsolutePath();
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
                    if (packageInfo == null) {
                        continue;
                    }
                    packageInfo.applicationInfo.sourceDir = path;
                    packageInfo.applicationInfo.publicSourceDir = path;
                    AppListItem app = new AppListItem(pm, packageInfo);
                    app.size = String.format(Locale.getDefault(), "%.2f MB", (double) file.length() / (1024 * 1024));
                    app.status = ArchivedAppsFragment.isPackageInstalled(app.packageName, context) ? "Installed" : "Not installed";
                    apps.add(app);
                }
                return apps;
            }

            @Override
            protected void onPostExecute(ArrayList<AppListItem> apps) {
                callback.onLoaded(apps);
            }
        }.execute();
    }
}
