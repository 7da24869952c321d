package org.welmero.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import org.homeplanet.sharedpref.SharedPref;

import unnamed.ConfigMap;

/**
 * Reads remote config from the in-memory map first, then from stored preferences, then falls back
 * to the caller's default.
 */
public class NeptuneRemoteConfig
{
    public static final ConfigMap<String, String> memoryRemoteConfig = new ConfigMap<String, String>();
    public static final String PREF_NAME = "rm_cf";
    public static final String PREF_CACHE = "rm_cf_ch";

    public static String getString(Context context, String s, String defaultValue)
    {
        // Every read stores the access time in seconds under the key, even when the default is
        // returned.
        SharedPref.setInt(context, PREF_CACHE, s, (int)(System.currentTimeMillis()/1000));
        // An in-memory entry wins even when its value is null.
        return memoryRemoteConfig.containsKey(s)
                ? memoryRemoteConfig.get(s)
                : SharedPref.contains(context, PREF_NAME, s)
                        ? SharedPref.getString(context, PREF_NAME, s, defaultValue)
                        : defaultValue
        ;
    }

    public static int getInt(Context context, String s, int d)
    {
        SharedPref.setInt(context, PREF_CACHE, s, (int)(System.currentTimeMillis()/1000));
        // A value that is not a number in memory falls through to the stored value rather than
        // straight to the default.
        if (memoryRemoteConfig.containsKey(s))
        {
            try
            {
                return Integer.parseInt(memoryRemoteConfig.get(s));
            }
            catch (Exception e)
            {
            }
        }
        if (SharedPref.contains(context, PREF_NAME, s))
        {
            String v = SharedPref.getString(context, PREF_NAME, s, null);
            // An empty or unparsable stored value yields the default.
            if (!TextUtils.isEmpty(v))
            {
                try
                {
                    return Integer.parseInt(v);
                }
                catch (Exception e)
                {
                }
            }
        }
        return d;
    }

    public static long getLong(Context context, String s, long d)
    {
        SharedPref.setInt(context, PREF_CACHE, s, (int)(System.currentTimeMillis()/1000));
        if (memoryRemoteConfig.containsKey(s))
        {
            try
            {
                return Long.parseLong(memoryRemoteConfig.get(s));
            }
            catch (Exception e)
            {
            }
        }
        if (SharedPref.contains(context, PREF_NAME, s))
        {
            String v = SharedPref.getString(context, PREF_NAME, s, null);
            if (!TextUtils.isEmpty(v))
            {
                try
                {
                    return Long.parseLong(v);
                }
                catch (Exception e)
                {
                }
            }
        }
        return d;
    }

    public static double getDouble(Context context, String s, double d)
    {
        SharedPref.setInt(context, PREF_CACHE, s, (int)(System.currentTimeMillis()/1000));
        if (memoryRemoteConfig.containsKey(s))
        {
            try
            {
                return Double.parseDouble(memoryRemoteConfig.get(s));
            }
            catch (Exception e)
            {
            }
        }
        if (SharedPref.contains(context, PREF_NAME, s))
        {
            String v = SharedPref.getString(context, PREF_NAME, s, null);
            if (!TextUtils.isEmpty(v))
            {
                try
                {
                    return Double.parseDouble(v);
                }
                catch (Exception e)
                {
                }
            }
        }
        return d;
    }
}
