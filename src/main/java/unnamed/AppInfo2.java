package unnamed;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * One row of either list: an installed app, or a backed-up APK file whose packageInfo points at
 * that file. status is null for installed apps.
 */
public class AppInfo2 {
    public PackageInfo packageInfo;
    public String packageName;
    public Drawable icon;
    public String label;
    public String size;
    public String status;
}
