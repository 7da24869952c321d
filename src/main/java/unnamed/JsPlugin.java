package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * A JS plugin: a page calls it by action name, and it answers directly or through the callback.
 */
public abstract class JsPlugin {
    private final Context context;
    private final JsPluginConfig config;

    public JsPlugin(Context context, JsPluginConfig config) {
        this.context = context;
        this.config = config;
    }

    public Context getContext() {
        return context;
    }

    /**
     * @return the direct answer, or null when the answer goes through the callback or there is none
     */
    public abstract String exec(String action, JSONObject params, JsCallback callback);

    public abstract String getVersion();

    /**
     * Does nothing here; a subclass overrides it when it has something to release.
     */
    public void destroy() {
    }
}
