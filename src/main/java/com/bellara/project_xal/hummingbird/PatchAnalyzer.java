/*
 * Logs a placeholder when a patch is reported as successful, and probes whether the patch class is
 * loadable.
 */
package com.bellara.project_xal.hummingbird;

import android.util.Log;

public class PatchAnalyzer {
    private static final String TAG = "PatchAnalyzer";
    private static final boolean DEBUG = false;

    public static void reportPatchSuccess() {
        Log.d(TAG, "do nothing");
    }

    /**
     * 是否运行在补丁中，即补丁类 com.hb.patch.Patcher 能否加载.
     */
    private static boolean runInPatch() {
        boolean runInPatch = false;
        try {
            // Any Throwable from the lookup, not just ClassNotFoundException, is printed and
            // yields false.
            Class.forName("com.hb.patch.Patcher");
            runInPatch = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return runInPatch;
    }
}
