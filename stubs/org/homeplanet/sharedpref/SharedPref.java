// Replacement for the homeplanet preferences library, which is not served: the members that the
// app calls, over Android's SharedPreferences.
package org.homeplanet.sharedpref;

import android.content.Context;

public final class SharedPref {
    private SharedPref() {
    }

    public static void setInt(Context context, String name, String key, int value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static boolean contains(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).contains(key);
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
