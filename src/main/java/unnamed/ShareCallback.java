package unnamed;

import org.ellalor.share.ShareClient;

/**
 * Called by the share library when a share has started or failed; answers the waiting "share"
 * callbacks of the page.
 */
public class ShareCallback implements ShareClient.Callback {
    /**
     * The proxy is not kept.
     */
    public ShareCallback(RewardPluginProxy proxy) {
    }

    @Override
    public void onShareResult(boolean shared) {
        // Every waiting "share" callback gets OK, with the message "true" or "false".
        AccountCallbackManager.Holder.INSTANCE.answer("share",
                new JsCallResult(JsCallResult.Status.OK, String.valueOf(shared)));
    }
}
