/*
 * Exercises the guide module's JavaScript bridge and its clickable link span under Robolectric.
 * The plugin test sends named actions through exec and reads consent state from the shared
 * ConsentManager singleton. Answers that come back through the callback are collected in a list,
 * and event reports are confirmed by scanning log lines written under the Analytics tag. The span
 * test shows that a click needs GuideSdk to be initialised first. After that, web links are
 * reported, opened with a view intent and passed to the listener, while a local-scheme link only
 * reaches the listener.
 */
package com.zalrelin.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import com.zalrelin.guide.jsapi.FantasyPlugin;
import com.zalrelin.guide.view.FantasyUrlSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.ConsentManager;
import unnamed.ConsentRecord;
import unnamed.GuideSdk;
import unnamed.JsCallResult;
import unnamed.JsPluginConfig;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Scans every message logged under the Analytics tag for a substring; the checks below use it
     * to confirm reports instead of replacing the reporter.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pluginDispatchesToJsApi() throws Exception {
        FantasyPlugin plugin = new FantasyPlugin(app, new JsPluginConfig());
        List<JsCallResult> answers = new ArrayList<>();
        JSONObject feature = new JSONObject().put("moduleKey", "loc").put("featureKey", "gps");
        // Before any record exists the feature reads as not consented; saving a record with value
        // 1 for the same module and feature turns the answer to true.
        assertEquals("{\"consented\":false}", plugin.exec("getConsentState", feature, answers::add));
        ConsentManager.getInstance().recorder.save(List.of(new ConsentRecord("loc", "gps", 1)));
        assertEquals("{\"consented\":true}", plugin.exec("getConsentState", feature, answers::add));

        // report returns null from exec and answers through the callback instead, so the list
        // grows to exactly one answer, with status OK.
        assertNull(plugin.exec("report", new JSONObject().put("eventId", 42).put("page", "home"), answers::add));
        assertEquals(1, answers.size());
        assertEquals(JsCallResult.Status.OK, answers.get(0).status);
        assertTrue(logged("EventReporter 42 page=home"));

        // Both calls return null, and together they add exactly one more answer, which carries
        // NO_RESULT.
        assertNull(plugin.exec("unknown", new JSONObject(), answers::add));
        assertNull(plugin.exec("onDestroy", new JSONObject(), answers::add));
        assertEquals(2, answers.size());
        assertEquals(JsCallResult.Status.NO_RESULT, answers.get(1).status);
        plugin.destroy();
    }

    /**
     * Wraps the first three characters of a fixed text in a span and reads it back from the view,
     * so the span clicked is the one the TextView holds; the listener records the url on each
     * click.
     */
    private FantasyUrlSpan spanIn(TextView view, String url, List<String> clicks) {
        SpannableString text = new SpannableString("see the guide");
        text.setSpan(new FantasyUrlSpan(app, url, v -> clicks.add(url)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        return ((Spanned) view.getText()).getSpans(0, 3, FantasyUrlSpan.class)[0];
    }

    @Test
    public void linkReportsOpensAndCallsTheListener() {
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(guide);
        List<String> clicks = new ArrayList<>();
        // With no builder set, a click throws IllegalStateException before the listener runs,
        // which the empty click list confirms.
        GuideSdk.getInstance().builder = null;
        FantasyUrlSpan web = spanIn(view, "http://127.0.0.1/help", clicks);
        try {
            web.onClick(view);
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(clicks.isEmpty());
        }

        // After init with a default builder, the same span logs its report, starts a view intent
        // for its url and then calls the listener.
        GuideSdk.getInstance().init(new GuideSdk.Builder());
        web.onClick(view);
        assertTrue(logged("EventReporter 67262581 web_url=http://127.0.0.1/help"));
        Intent opened = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/help", opened.getDataString());
        assertEquals(List.of("http://127.0.0.1/help"), clicks);

        spanIn(view, "https://127.0.0.1/help", clicks).onClick(view);
        assertTrue(logged("EventReporter 67262581 web_url=https://127.0.0.1/help"));
        assertEquals("https://127.0.0.1/help", shadowOf(guide).getNextStartedActivity().getDataString());

        // The local scheme starts no activity but still reaches the listener, as the third
        // recorded click.
        spanIn(view, "fantasy_local://#terms", clicks).onClick(view);
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertEquals("fantasy_local://#terms", clicks.get(2));
    }
}
