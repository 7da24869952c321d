/*
 * Tests the crash upload screen and service against a local server that records posted reports.
 * The activity's first dialog names the log file; confirming it leads to a dialog without a
 * positive button and then to a result dialog once the answer arrives from another thread, while
 * cancelling records the choice and exits with status 0. NoExit turns that exit into a
 * SecurityException so a test can assert the status, and tearDown removes it before stopping the
 * server. The service uploads the same intent directly and skips the upload once a cancel has been
 * recorded.
 */
package org.belvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.security.Permission;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.CrashUploader;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** The given code ends the process on its exit paths; the test stops there instead. */
    static final class NoExit extends SecurityManager {
        /**
         * Grants every other permission, so installing this manager changes nothing but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // System.exit reaches here and throws instead of ending the JVM; the status goes into
            // the message, so a cancel reads as exit 0.
            throw new SecurityException("exit " + status);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(LocalServer.PORT);
        // Installed before any activity is built, so an exit during setup or idling is caught too.
        System.setSecurityManager(new NoExit());
    }

    @After
    public void tearDown() {
        // Removed before the server stops so the JVM can exit normally after the tests.
        System.setSecurityManager(null);
        server.stop();
    }

    private Intent crash() {
        // The es_hs value reaches the server as the report's signature, es_nm as its name, and
        // es_lb is the log path both dialogs name.
        return new Intent(app, UploadActivity.class).putExtra("es_hs", "sig-1").putExtra("es_lb", "/data/crash.log")
                .putExtra("es_nm", "NullPointerException").putExtra("es_vr", "1.0");
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Checks the question names the log, confirms it, then polls up to 100 times at 50 ms while
     * the newest dialog lacks a positive button, returning the message of the first one that has
     * it, the result dialog.
     */
    private static String uploadAndWait() throws Exception {
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message().contains("/data/crash.log"));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return message();
    }

    @Test
    public void uploadShowsProgressThenTheServersAnswer() throws Exception {
        Robolectric.buildActivity(UploadActivity.class, crash()).setup();
        // The result text is cr_upload_ok filled with the log path, and exactly one report with
        // the signature and name extras reaches the server.
        assertEquals(app.getString(unnamed.R.string.cr_upload_ok, "/data/crash.log"), uploadAndWait());
        assertEquals(1, server.reports().size());
        assertEquals("sig-1", server.reports().get(0).get("signature"));
        assertEquals("NullPointerException", server.reports().get(0).get("name"));
    }

    @Test
    public void uploadWithTheServerDownShowsTheError() throws Exception {
        // Stopping the server first makes the post fail, so the result reads cr_upload_error.
        server.stop();
        Robolectric.buildActivity(UploadActivity.class, crash()).setup();
        assertEquals(app.getString(unnamed.R.string.cr_upload_error, "/data/crash.log"), uploadAndWait());
    }

    @Test
    public void cancelRecordsTheChoice() {
        Robolectric.buildActivity(UploadActivity.class, crash()).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        try {
            // Idling runs the cancel handler, which exits; reaching fail means it did not.
            shadowOf(Looper.getMainLooper()).idle();
            fail();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
        // The cancel is stored for the app, so shouldUpload turns false and nothing was sent.
        assertFalse(CrashUploader.shouldUpload(app));
        assertTrue(server.reports().isEmpty());
    }

    @Test
    public void serviceUploadsUnlessTheUserDeclined() {
        Intent intent = crash().setClass(app, UploadService.class);
        // handleIntent runs the service's work on the test thread, so the report count is ready
        // right after.
        Robolectric.buildIntentService(UploadService.class, intent).create().handleIntent();
        assertEquals(1, server.reports().size());
        // After a recorded cancel the same intent uploads nothing, leaving the count at one.
        CrashUploader.recordCancel(app);
        Robolectric.buildIntentService(UploadService.class, intent).create().handleIntent();
        assertEquals(1, server.reports().size());
    }

    @Test
    public void aReportWithoutSignatureIsRefusedAndShownAsNotUploaded() throws Exception {
        Intent unsigned = crash();
        // Without es_hs the report is refused, so none is recorded and the error text shows.
        unsigned.removeExtra("es_hs");
        Robolectric.buildActivity(UploadActivity.class, unsigned).setup();
        assertEquals(app.getString(unnamed.R.string.cr_upload_error, "/data/crash.log"), uploadAndWait());
        assertTrue(server.reports().isEmpty());
    }
}
