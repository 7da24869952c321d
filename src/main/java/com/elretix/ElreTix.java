/*
 * Holds the application context and a lazily created singleton, and starts patch checking.
 * startCheckService gathers patch and update files from PatchFileScanner into one list and
 * launches CheckService with it. init must run first because the stored context builds and starts
 * that Intent. hasPendingUpdate forwards to PatchStatus.
 */
package com.elretix;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import unnamed.PatchStatus;
import unnamed.DefaultPatchDescriber;
import unnamed.DefaultPatchProxy;
import unnamed.PatchDescriber;
import unnamed.PatchProxy;
import unnamed.PatchFileScanner;

public final class ElreTix {

    /**
     * Double-checked locking on ElreTix.class; the field is volatile, so no thread sees a partly
     * built instance.
     */
    private static volatile ElreTix instance = null;

    private PatchProxy patchProxy = new DefaultPatchProxy();

    private PatchDescriber patchDescriber = new DefaultPatchDescriber();

    /**
     * The application context, set by init. startCheckService and CheckService depend on it being
     * set before they use it.
     */
    private static Context context = null;

    public static String updateListHolder = null;

    private boolean enabled = true;

    private ElreTix() {
    }

    public static ElreTix getInstance() {
        if (instance == null) {
            synchronized (ElreTix.class) {
                if (instance == null) {
                    instance = new ElreTix();
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        // Stores the application context rather than the argument itself, so the static field
        // never holds on to an Activity or Service.
        ElreTix.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean hasPendingUpdate() {
        return PatchStatus.hasPendingUpdate();
    }

    public static void startCheckService() {
        ArrayList<String> updateList = new ArrayList<>();
        // Patch files are scanned before update files into the same list, so their entries come
        // first in what CheckService hands to PatchLoader.
        PatchFileScanner.scanPatchFiles(updateList);
        PatchFileScanner.scanUpdateFiles(updateList);
        if (!updateList.isEmpty()) {
            Intent intent = new Intent(context, CheckService.class);
            intent.putStringArrayListExtra("extra_update_list", updateList);
            context.startService(intent);
        }
    }

}
