package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One row of either list: an installed app, or a backed-up APK file whose packageInfo points at
 * that file. status is null for installed apps.
 */
public class AppListItem {
    public PackageInfo packageInfo;
    public String packageName;
    public Drawable icon;
    public String label;
    public String size;
    public String status;

    /**
     * Reads the icon and label through packageInfo.applicationInfo, so for an APK file that must
     * already point at the file.
     */
    public AppListItem(PackageManager pm, PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        this.packageName = packageInfo.packageName;
        this.icon = pm.getApplicationIcon(packageInfo.applicationInfo);
        this.label = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
    }
}
