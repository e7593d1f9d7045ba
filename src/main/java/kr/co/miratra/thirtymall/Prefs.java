/*
 * Gives short access to the app's default SharedPreferences. Each getter returns the caller's
 * default when the key is absent, and putInt writes with apply.
 */
package kr.co.miratra.thirtymall;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    /**
     * Package-private, so AppUtils and the tests can open an editor directly; the default file is
     * named after the package, which is the file StartApp overwrites.
     */
    static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String def) {
        return get(context).getString(key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return get(context).getBoolean(key, def);
    }

    public static int getInt(Context context, String key, int def) {
        return get(context).getInt(key, def);
    }

    /**
     * apply updates memory at once and writes the file in the background, so a read right after
     * sees the new value.
     */
    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

}
