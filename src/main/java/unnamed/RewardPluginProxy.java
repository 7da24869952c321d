package unnamed;

import android.content.Context;

/**
 * The default reward proxy; an app may replace it through RewardPlugin.configProxy.
 */
public class RewardPluginProxy {
    public final Context context;

    /**
     * The context is kept exactly as passed.
     */
    public RewardPluginProxy(Context context) {
        this.context = context;
    }
}
