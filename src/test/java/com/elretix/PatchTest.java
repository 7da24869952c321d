/*
 * Exercises the patch flow under Robolectric. ElreTix.startCheckService scans the patch folder and
 * the configured update folders and starts CheckService with the paths it found. CheckService
 * copies them into patch_applied and sends act.opt.completed as a local broadcast, and
 * PatchService ends a given process before starting the check again. Before each test, setUp
 * initialises ElreTix, clears the update scan path and records every completion broadcast in
 * heard.
 */
package com.elretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bellara.easybundle.CorePublicID;
import com.bellara.project_xal.hummingbird.PatchService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PatchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        ElreTix.init(app);
        // CorePublicID is static, so a path set by one test would otherwise carry over into the
        // next.
        CorePublicID.UPDATE_FILE_SCAN_PATH = "";
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("act.opt.completed"));
    }

    private static File write(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    private void runCheckService(Intent intent) {
        Robolectric.buildIntentService(CheckService.class, intent).create().handleIntent();
        // Idling the main looper delivers the local broadcasts posted during the service's work
        // before the test reads heard.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedFilesAreAppliedAndTheEndIsAnnounced() throws Exception {
        File patches = new File(app.getFilesDir(), "patch");
        File a = write(patches, "a.patch");
        File b = write(patches, "b.patch");
        File updates = new File(app.getCacheDir(), "updates");
        File u = write(updates, "u.apk");
        // The first folder doesn't exist and must be skipped quietly; the list should hold the
        // patch files sorted by name, then the update file: a, b, u.
        CorePublicID.UPDATE_FILE_SCAN_PATH = new File(app.getCacheDir(), "none") + ":" + updates;

        ElreTix.startCheckService();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckService.class.getName(), started.getComponent().getClassName());
        ArrayList<String> list = started.getStringArrayListExtra("extra_update_list");
        assertEquals(List.of(a.getPath(), b.getPath(), u.getPath()), list);

        // Starting the service only queues it, so nothing is applied until it runs.
        assertFalse(ElreTix.hasPendingUpdate());
        runCheckService(started);
        assertTrue(ElreTix.hasPendingUpdate());
        assertTrue(new File(app.getFilesDir(), "patch_applied/u.apk").isFile());
        // Exactly one completion broadcast is expected for the whole batch.
        assertEquals(List.of("act.opt.completed"), heard);
    }

    @Test
    public void aMissingFileIsNotAppliedAndNothingIsAnnounced() {
        ArrayList<String> list = new ArrayList<>();
        list.add(new File(app.getFilesDir(), "gone.patch").getPath());
        Intent intent = new Intent(app, CheckService.class).putStringArrayListExtra("extra_update_list", list);
        // A listed file that is absent must leave patch_applied empty and send no broadcast.
        runCheckService(intent);
        assertTrue(heard.isEmpty());
        assertFalse(ElreTix.hasPendingUpdate());
    }

    @Test
    public void anEmptyScanStartsNothing() {
        // With no patch files and no scan path, no service may be started.
        ElreTix.startCheckService();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void patchServiceEndsThePidAndChecksAgain() throws Exception {
        write(new File(app.getFilesDir(), "patch"), "c.patch");
        Intent intent = new Intent(app, PatchService.class).putExtra("extra_pid", 4242);
        Robolectric.buildIntentService(PatchService.class, intent).create().handleIntent();
        // ShadowProcess records the kill of 4242, the pid passed as extra_pid, instead of ending a
        // real process.
        assertTrue(ShadowProcess.wasKilled(4242));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // At least one Analytics log line must contain the expected text.
            logged |= item.msg.contains("67266165");
        }
        assertTrue(logged);
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CheckService.class.getName(), check.getComponent().getClassName());
    }

    @Test
    public void patchServiceWithoutAPidKillsNothing() throws Exception {
        write(new File(app.getFilesDir(), "patch"), "c.patch");
        Robolectric.buildIntentService(PatchService.class, new Intent(app, PatchService.class)).create().handleIntent();
        // Without extra_pid, no kill of the default 0 may be recorded and no check service may
        // follow, even though a patch file is waiting.
        assertFalse(ShadowProcess.wasKilled(0));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
