/*
 * Receives the installed apps on the main thread once InstalledAppsLoader finishes.
 */
package unnamed;

import java.util.ArrayList;

public interface AppLoadListener {
    void onAppsLoaded(ArrayList<AppListItem> apps);
}
