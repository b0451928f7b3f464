/*
 * Receives the rows for the backup folder's APK files on the main thread once AppLoader finishes.
 */
package unnamed;

import java.util.ArrayList;

public interface LoadCallback {
    void onLoaded(ArrayList<AppListItem> appList);
}
