/*
 * IntentService that, on its worker thread, kills a process whose pid arrives in the intent, logs
 * a statistic event first and then lets PatchProcessHelper react.
 */
package com.bellara.project_xal.hummingbird;

import android.app.IntentService;
import android.content.Intent;
import android.os.Process;

import com.bellara.project_xal.launcher.statistics.StatisticLogger;

import unnamed.PatchProcessHelper;

public class PatchService extends IntentService {

    public PatchService() {
        super("PatchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int pid = intent.getIntExtra("extra_pid", -1);
        // The default of -1 means an intent without "extra_pid" does nothing. Pid 0 still passes
        // the check.
        if(pid >= 0) {
            StatisticLogger.log(67266165);
            Process.killProcess(pid);
            PatchProcessHelper.onProcessKilled(this);
        }
    }
}
