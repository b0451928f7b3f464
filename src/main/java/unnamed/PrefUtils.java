/*
 * Reads and writes boolean flags in the default shared preferences. putBoolean saves with apply,
 * so the write reaches disk later, but a following getBoolean already sees the new value.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags kept in the default shared preferences.
 */
public final class PrefUtils {

    public static void putBoolean(Context context, boolean value, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
