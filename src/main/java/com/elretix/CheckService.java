/*
 * IntentService that applies the patch list sent by ElreTix on a worker thread. When PatchLoader
 * reports success it queries the pending-update state and sends a local "act.opt.completed"
 * broadcast on ElreTix's application context.
 */
package com.elretix;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import unnamed.PatchException;
import unnamed.PatchLoader;

public class CheckService extends IntentService {


    public CheckService() {
        super("CheckService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The list comes from ElreTix.startCheckService, which only sends it when it is
            // non-empty.
            ArrayList<String> updateList = intent.getStringArrayListExtra("extra_update_list");
            // The broadcast is sent only on a true result. A false result or a PatchException
            // sends nothing, and the exception is only printed.
            if (PatchLoader.applyPatches(updateList)) {
                ElreTix.hasPendingUpdate();
                LocalBroadcastManager.getInstance(ElreTix.getContext()).sendBroadcast(new Intent("act.opt.completed"));
            }
        } catch (PatchException e) {
            e.printStackTrace();
        }
    }
}
