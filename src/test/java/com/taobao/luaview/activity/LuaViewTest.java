package com.taobao.luaview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaViewTest {

    /**
     * Every call overwrites the same page.lua, so each test runs only its own script.
     */
    private static LuaViewActivity run(String script) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.lua");
        Files.write(file.toPath(), script.getBytes());
        return start("file://" + file.getPath());
    }

    private static LuaViewActivity start(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuaViewActivity.class).putExtra("uri", uri);
        // setup takes the activity through create, start and resume, and the assertions that
        // follow expect the script to have run by then.
        return Robolectric.buildActivity(LuaViewActivity.class, intent).setup().get();
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scriptStartsActivitiesOpensPagesAndLogs() throws Exception {
        LuaViewActivity activity = run(
                "bridge:startActivity('org.chat', 'org.chat.Room', {color_bg='#FF0000', muted=true, count=3, ratio=1.5, name='Ann'})\n"
                + "bridge:openPage('http://127.0.0.1/page')\n"
                + "bridge:logEvent(1001, {from='lua'})\n");
        // the last started comes first
        assertEquals("http://127.0.0.1/page", shadowOf(activity).getNextStartedActivity().getDataString());
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.chat.Room", room.getComponent().getClassName());
        // The "#FF0000" string given for color_bg must arrive as an int color, while true, 3, 1.5
        // and 'Ann' keep their boolean, int, double and string types.
        assertEquals(Color.RED, room.getIntExtra("color_bg", 0));
        assertTrue(room.getBooleanExtra("muted", false));
        assertEquals(3, room.getIntExtra("count", 0));
        assertEquals(1.5, room.getDoubleExtra("ratio", 0), 0);
        assertEquals("Ann", room.getStringExtra("name"));
        // The event id and the table's pair are expected in one Analytics line, in the form
        // EventService id key=value.
        assertTrue(logged("Analytics", "EventService 1001 from=lua"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeSelfFinishesTheScreen() throws Exception {
        assertTrue(run("bridge:closeSelf()").isFinishing());
    }

    @Test
    public void aUriWithoutAFileRunsNothing() {
        LuaViewActivity activity = start("file:///nowhere/page.lua");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aScriptErrorIsReportedNotThrown() throws Exception {
        // The unclosed call is a syntax error; it must be logged under ScriptView and must neither
        // crash nor finish the activity.
        LuaViewActivity activity = run("bridge:closeSelf(\nbroken");
        assertFalse(activity.isFinishing());
        assertTrue(logged("ScriptView", "script failed"));
    }
}
