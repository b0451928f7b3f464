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
public class AppLoader2 {
    public final Context context;
    public final AppLoadListener listener;

    public AppLoader2(Context context, AppLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadApps() {
        new AsyncTask<Void, Void, ArrayList<AppInfo2>>() {
            @Override
            protected ArrayList<AppInfo2> doInBackground(Void... params) {
                PackageManager pm = context.getPackageManager();
                ArrayList<AppInfo2> apps = new ArrayList<>();
                for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    AppInfo2 app = new AppInfo2(pm, packageInfo);
                    apps.add(app);
                }
                return apps;
            }

            @Override
            protected void onPostExecute(ArrayList<AppInfo2> apps) {
                listener.onAppsLoaded(apps);
            }
        }.execute();
    }
}
