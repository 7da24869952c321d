/*
 * Tests NeptuneEndPoint's check of its server settings and the lookup order of NeptuneRemoteConfig
 * under Robolectric. Lookups try the in-memory map memoryRemoteConfig first, then the rm_cf
 * preferences, then the caller's default. A value that fails to parse at one level falls through
 * to the next. The memory map is static and would carry entries from one test into the next, so
 * the @After method clears it.
 */
package org.welmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welmero.remoteconfig.NeptuneRemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class NeptuneConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The rm_cf preferences act as the stored level of the lookups; tests write to them directly
     * to set that level.
     */
    private SharedPreferences stored() {
        return context.getSharedPreferences("rm_cf", Context.MODE_PRIVATE);
    }

    @After
    public void clearMemory() {
        NeptuneRemoteConfig.memoryRemoteConfig.clear();
    }

    @Test
    public void checkConfigStopsAtTheFirstMissingServerSetting() {
        // With activateServerCount at 0, the check throws before it reaches the null updateHost,
        // so the asserted message is the one about the server count, not the host.
        NeptuneEndPoint.activateHost = "http://127.0.0.1";
        NeptuneEndPoint.activateServerPath = "/act";
        NeptuneEndPoint.activateServerCount = 0;
        NeptuneEndPoint.updateHost = null;
        try {
            NeptuneEndPoint.checkConfig();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("激活服务器数量小于0", e.getMessage());
        }
        // With a positive count and the update host, paths and count filled in, the same check is
        // expected to return without throwing.
        NeptuneEndPoint.activateServerCount = 1;
        NeptuneEndPoint.updateHost = "http://127.0.0.1";
        NeptuneEndPoint.appUpdatePath = "/app";
        NeptuneEndPoint.profileUpdatePath = "/profile";
        NeptuneEndPoint.updateServerCount = 1;
        NeptuneEndPoint.checkConfig();
    }

    @Test
    public void updatePathIsReadFromMemoryThenStoredAndStampsTheRead() {
        // The field holds a key, not a path: the getter looks up rc_path and gets null when
        // neither memory nor rm_cf has it. It also records the read as a positive int under that
        // key in rm_cf_ch.
        NeptuneEndPoint.remoteConfigUpdatePath = "rc_path";
        assertNull(NeptuneEndPoint.getRemoteConfigUpdatePath(context));
        assertTrue(context.getSharedPreferences("rm_cf_ch", Context.MODE_PRIVATE).getInt("rc_path", 0) > 0);
        stored().edit().putString("rc_path", "/stored").commit();
        assertEquals("/stored", NeptuneEndPoint.getRemoteConfigUpdatePath(context));
        // A key that is present in memory with a null value still beats the stored /stored, so it
        // is the key's presence in memory that ends the lookup, not a non-null value.
        NeptuneRemoteConfig.memoryRemoteConfig.put("rc_path", null);
        assertNull(NeptuneEndPoint.getRemoteConfigUpdatePath(context));
    }

    @Test
    public void gettersFallThroughMemoryStoredAndDefault() {
        assertEquals(5, NeptuneRemoteConfig.getInt(context, "n", 5));
        assertEquals(5L, NeptuneRemoteConfig.getLong(context, "n", 5L));
        stored().edit().putString("n", "7").commit();
        assertEquals(7, NeptuneRemoteConfig.getInt(context, "n", 5));
        // The memory value 9 overrides the stored 7, and getDouble parses the same string to 9.0.
        NeptuneRemoteConfig.memoryRemoteConfig.put("n", "9");
        assertEquals(9, NeptuneRemoteConfig.getInt(context, "n", 5));
        assertEquals(9.0, NeptuneRemoteConfig.getDouble(context, "n", 5.0), 0);
        // a value in memory that doesn't parse falls through to the stored one
        NeptuneRemoteConfig.memoryRemoteConfig.put("n", "nine");
        assertEquals(7L, NeptuneRemoteConfig.getLong(context, "n", 5L));
        // a stored value that doesn't parse gives the default
        stored().edit().putString("n", "").commit();
        assertEquals(5, NeptuneRemoteConfig.getInt(context, "n", 5));
        assertEquals("fallback", NeptuneRemoteConfig.getString(context, "missing", "fallback"));
    }
}
