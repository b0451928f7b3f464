package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The stored theme mode: 0 is the light AppTheme, any other value darkTheme.
 */
public final class ThemePrefs {
    public static final String KEY = "theme_mode";

    public static int getThemeMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY, 0);
    }

    public static void setThemeMode(Context context, int mode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY, mode).apply();
    }
}
