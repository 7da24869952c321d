/*
 * Keeps one process-wide Context set by init, and hands out that context, its Resources, or the
 * context cast to Application to code that has no Context of its own. init must run first, or
 * these getters return null or fail.
 */
package org.uma.fw.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public class ExternalInterface
{
    private static Context sContext;

    public static void init(Context context)
    {
        sContext = context;
    }

    public static Context getApplicationContext()
    {
        return sContext;
    }

    public static Application getApplication()
    {
        // Throws ClassCastException if init received a Context that is not the Application.
        return (Application)getApplicationContext();
    }

    public static Resources getResources()
    {
        return getApplicationContext().getResources();
    }
}
