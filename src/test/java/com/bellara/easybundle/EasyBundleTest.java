/*
 * Tests how CorePublicID.checkConfig handles missing parameters and in what order
 * EasyBundleExtender runs the actions registered with it.
 */
package com.bellara.easybundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasyBundleTest {

    @Test
    public void checkConfigStopsAtTheFirstMissingParameter() {
        CorePublicID.REGISTER_MAX_REGISTER_DELAY = "10";
        CorePublicID.UPDATE_FILE_SCAN_PATH = "";
        CorePublicID.PROCESSGUARD_CONTROL_FLAG = "";
        // The scan path and the guard flag are both empty, yet a single IllegalStateException is
        // expected, and its message must carry the given text.
        try {
            CorePublicID.checkConfig();
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("升级时扫描哪些目录"));
        }
        CorePublicID.UPDATE_FILE_SCAN_PATH = "/data";
        CorePublicID.PROCESSGUARD_CONTROL_FLAG = "1";
        CorePublicID.PROCESSGUARD_INTERVAL = "60";
        CorePublicID.PROCESSGUARD_ENABLED = "true";
        // Once every parameter is set, the same call must finish without throwing.
        CorePublicID.checkConfig();
    }

    @Test
    public void actionsRunInRegistrationOrderOnEveryCall() {
        final List<String> runs = new ArrayList<>();
        EasyBundleExtender.initCoreService(context -> runs.add("a"));
        EasyBundleExtender.initCoreService(context -> runs.add("b"));
        EasyBundleExtender.initProcessGuard(context -> runs.add("guard"));
        // Passing a Context instead of an action runs the registered core actions: two calls must
        // run a then b twice and must not run the guard action.
        EasyBundleExtender.initCoreService((android.content.Context) null);
        EasyBundleExtender.initCoreService((android.content.Context) null);
        assertEquals(List.of("a", "b", "a", "b"), runs);
        EasyBundleExtender.initProcessGuard((android.content.Context) null);
        assertEquals("guard", runs.get(4));
    }
}
