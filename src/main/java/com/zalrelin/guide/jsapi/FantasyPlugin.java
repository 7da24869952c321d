/*
 * Exposes the public methods of JsApi to a JavaScript bridge by name. The constructor sorts
 * JsApi's declared methods into two name sets by return type. exec uses those sets to choose a
 * reflective call that either returns a JSON string or reports only through the callback. destroy
 * forwards to JsApi.onDestroy.
 */
package com.zalrelin.guide.jsapi;

import android.content.Context;
import android.support.annotation.Keep;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import unnamed.JsCallResult;
import unnamed.JsCallback;
import unnamed.JsPlugin;
import unnamed.JsPluginConfig;

@Keep
public class FantasyPlugin extends JsPlugin {
    private static final String TAG = "Fantasy.FantasyPlugin";
    private static final boolean DEBUG = false;
    // JsApi methods returning JSONObject vs. void, collected by reflection
    private Set<String> methodsWithReturns = new HashSet<>(5);
    private Set<String> methodsWithoutReturns = new HashSet<>(5);
    private JsApi mJsApi = new JsApi();

    public FantasyPlugin(Context context, JsPluginConfig config) {
        super(context, config);
        Method[] methods = mJsApi.getClass().getDeclaredMethods();
        // Methods returning anything other than JSONObject or void are left out of both sets, so
        // exec ignores them.
        for (Method m : methods) {
            String returnType = m.getReturnType().getName();
            if (returnType.equals(JSONObject.class.getName())) {
                methodsWithReturns.add(m.getName());
            } else if (returnType.equals("void")) {
                methodsWithoutReturns.add(m.getName());
            }
        }
    }

    @Override
    public String exec(String action, JSONObject data, JsCallback callbackContext) {
        if (methodsWithReturns.contains(action)) {
            JSONObject result = this.dispatchJsApiWithResult(action, data, callbackContext);
            if (result != null) {
                return result.toString();
            }
        } else if (methodsWithoutReturns.contains(action)) {
            this.dispatchJsApi(action, data, callbackContext);
        }
        return null;
    }

    @Override
    public void destroy() {
        mJsApi.onDestroy();
    }

    private JSONObject dispatchJsApiWithResult(String methodName, JSONObject params, JsCallback callbackContext) {
        Method executor;
        try {
            // Both dispatchers look up the public method with the signature (JSONObject,
            // JsCallback), so a name in the sets that has other parameters fails this lookup.
            executor = JsApi.class.getMethod(methodName, JSONObject.class, JsCallback.class);
            return (JSONObject) executor.invoke(mJsApi, params, callbackContext);
        } catch (Exception e) {
            // Any failure here, whether in the lookup or thrown inside the invoked method, is
            // rethrown as IllegalStateException carrying only the method name.
            throw new IllegalStateException(methodName + " not found in JsApi");
        }
    }

    /**
     * Unlike the returning variant, failures here are printed and answered through the callback
     * with NO_RESULT.
     */
    private void dispatchJsApi(String methodName, JSONObject params, JsCallback callbackContext) {
        Method executor;
        try {
            executor = JsApi.class.getMethod(methodName, JSONObject.class, JsCallback.class);
            executor.invoke(mJsApi, params, callbackContext);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.sendResult(new JsCallResult(JsCallResult.Status.NO_RESULT, e.toString()));
        }
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }
}
