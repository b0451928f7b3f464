package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Loads the installed apps that the user can back up and uninstall, leaving out system apps. The
 * package manager is read off the main thread and the list comes back on it.
 */
public class InstalledAppsLoader {
    public final Context context;
    public final AppLoadListener listener;

    public InstalledAppsLoader(Context context, AppLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadApps() {
        new AsyncTask<Void, Void, ArrayList<AppListItem>>() {
            @Override
            protected ArrayList<AppListItem> doInBackground(Void... params) {
                PackageManager pm = context.getPackageManager();
                ArrayList<AppListItem> apps = new ArrayList<>();
                for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    AppListItem app = new AppListItem(pm, packageInfo);
                    apps.add(app);
                }
                return apps;
            }

            @Override
            protected void onPostExecute(ArrayList<AppListItem> apps) {
                listener.onAppsLoaded(apps);
            }
        }.execute();
    }
}
