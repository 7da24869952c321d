/*
 * Reads remote config values as string, int, long or double. Each getter first stores the current
 * epoch time in seconds under the key in the rm_cf_ch preferences. It then checks the in-memory
 * memoryRemoteConfig map, then the rm_cf preferences, and finally returns the caller's default.
 * The numeric getters parse the stored string and move on to the next source when parsing fails.
 * The map and the preferences are filled elsewhere.
 */
package org.welmero.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import org.homeplanet.sharedpref.SharedPref;

import unnamed.ConfigMap;

public class NeptuneRemoteConfig
{
    /**
     * Entries here take precedence over the persisted rm_cf values for the same key.
     */
    public static final ConfigMap<String, String> memoryRemoteConfig = new ConfigMap<String, String>();
    public static final String PREF_NAME = "rm_cf";
    public static final String PREF_CACHE = "rm_cf_ch";

    public static String getString(Context context, String key, String defaultValue)
    {
        // The access time is written even when the key exists nowhere, so every lookup also writes
        // preferences.
        SharedPref.setInt(context, PREF_CACHE, key, (int)(System.currentTimeMillis()/1000));
        // A key present in the map returns its value unparsed, even if that value is null, and the
        // preferences are never consulted.
        return memoryRemoteConfig.containsKey(key)
                ? memoryRemoteConfig.get(key)
                : SharedPref.contains(context, PREF_NAME, key)
                        ? SharedPref.getString(context, PREF_NAME, key, defaultValue)
                        : defaultValue
        ;
    }

    public static int getInt(Context context, String key, int defaultValue)
    {
        SharedPref.setInt(context, PREF_CACHE, key, (int)(System.currentTimeMillis()/1000));
        // A map value that fails to parse, such as "abc" or "12.5", is not fatal; the lookup falls
        // through to the preferences and then to the default.
        if (memoryRemoteConfig.containsKey(key))
        {
            try
            {
                return Integer.parseInt(memoryRemoteConfig.get(key));
            }
            catch (Exception e)
            {
            }
        }
        if (SharedPref.contains(context, PREF_NAME, key))
        {
            String value = SharedPref.getString(context, PREF_NAME, key, null);
            // An empty or null stored value skips parsing and returns the default.
            if (!TextUtils.isEmpty(value))
            {
                try
                {
                    return Integer.parseInt(value);
                }
                catch (Exception e)
                {
                }
            }
        }
        return defaultValue;
    }

    public static long getLong(Context context, String key, long defaultValue)
    {
        SharedPref.setInt(context, PREF_CACHE, key, (int)(System.currentTimeMillis()/1000));
        // Same order as getInt, but with a wider range: "3000000000" parses here while getInt
        // would fall through.
        if (memoryRemoteConfig.containsKey(key))
        {
            try
            {
                return Long.parseLong(memoryRemoteConfig.get(key));
            }
            catch (Exception e)
            {
            }
        }
        if (SharedPref.contains(context, PREF_NAME, key))
        {
            String value = SharedPref.getString(context, PREF_NAME, key, null);
            if (!TextUtils.isEmpty(value))
            {
                try
                {
                    return Long.parseLong(value);
                }
                catch (Exception e)
                {
                }
            }
        }
        return defaultValue;
    }

    public static double getDouble(Context context, String key, double defaultValue)
    {
        SharedPref.setInt(context, PREF_CACHE, key, (int)(System.currentTimeMillis()/1000));
        // Accepts decimal and exponent forms: "12.5" gives 12.5 and "1e3" gives 1000.0.
        if (memoryRemoteConfig.containsKey(key))
        {
            try
            {
                return Double.parseDouble(memoryRemoteConfig.get(key));
            }
            catch (Exception e)
            {
            }
        }
        if (SharedPref.contains(context, PREF_NAME, key))
        {
            String value = SharedPref.getString(context, PREF_NAME, key, null);
            if (!TextUtils.isEmpty(value))
            {
                try
                {
                    return Double.parseDouble(value);
                }
                catch (Exception e)
                {
                }
            }
        }
        return defaultValue;
    }
}
