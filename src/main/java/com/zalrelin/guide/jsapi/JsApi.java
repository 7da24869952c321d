package com.zalrelin.guide.jsapi;

import android.support.annotation.Keep;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConsentUtils;
import unnamed.EventReporter;
import unnamed.JsCallResult;
import unnamed.JsCallback;

/**
 * The guide's calls that a page may make through FantasyPlugin, each taking (JSONObject,
 * JsCallback): a JSONObject result is the direct answer, a void one answers through the callback.
 */
@Keep
public class JsApi {

    /**
     * Reports the params' "eventId" with the other params as its values.
     */
    public void report(JSONObject params, JsCallback callback) {
        // Every param except eventId becomes a string value; optString turns numbers and nested
        // objects into their text.
        Map<String, String> values = EventReporter.params();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!"eventId".equals(key)) {
                values.put(key, params.optString(key));
            }
        }
        // A missing or non-numeric eventId is reported as 0, because optInt falls back to 0.
        EventReporter.report(params.optInt("eventId"), values);
        callback.sendResult(new JsCallResult(JsCallResult.Status.OK));
    }

    /**
     * Whether the params' "moduleKey" and "featureKey" have been agreed to.
     */
    public JSONObject getConsentState(JSONObject params, JsCallback callback) throws JSONException {
        JSONObject result = new JSONObject();
        // Missing keys read as empty strings; the answer is true only when a saved state of 1
        // exists for that module and feature.
        result.put("consented", ConsentUtils.isFeatureHidden(params.optString("moduleKey"),
                params.optString("featureKey")));
        return result;
    }

    public void onDestroy() {
    }
}
