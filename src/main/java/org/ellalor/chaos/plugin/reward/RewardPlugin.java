/*
 * Connects page script calls to reward and sharing features. exec picks a branch by the action
 * string. "getCash" and "getPoints" answer at once with values read from CreditScoreFactory.
 * "share" either sends a logged-out user to a login screen or starts a ShareClient share. Every
 * plugin instance uses one static RewardPluginProxy, whose context drives the login check, the
 * login intent and the share, and whose ShareCallback receives the share outcome.
 */
package org.ellalor.chaos.plugin.reward;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;
import org.ellalor.account.core.api.EllalorAccountManager;
import org.ellalor.account.core.utils.Utils;
import org.ellalor.credit.model.CreditScoreFactory;
import org.ellalor.share.ShareClient;

import unnamed.AccountCallbackManager;
import unnamed.JsCallResult;
import unnamed.JsCallback;
import unnamed.JsPlugin;
import unnamed.JsPluginConfig;
import unnamed.RewardPluginProxy;
import unnamed.ShareCallback;

public class RewardPlugin extends JsPlugin {
    /**
     * Static, so every instance and configProxy see the same proxy; a constructor fills it only
     * when nothing has been set yet.
     */
    public static RewardPluginProxy mRewardPluginProxy;

    public RewardPlugin(Context context, JsPluginConfig config) {
        super(context, config);
        if (mRewardPluginProxy == null) {
            mRewardPluginProxy = new RewardPluginProxy(context);
        }
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    /**
     * Replaces the proxy for all instances and ignores null, so an existing proxy is never
     * cleared; if called before any construction, the constructor keeps this proxy instead of
     * building its own.
     */
    public static synchronized void configProxy(RewardPluginProxy pluginProxy) {
        if (pluginProxy != null) {
            mRewardPluginProxy = pluginProxy;
        }
    }

    @Override
    public String exec(String action, JSONObject params, JsCallback callback) {
        switch (action) {
            case "getCash":
                // String.valueOf turns the value into text, so a value of 120 reaches the page as
                // "120".
                callback.sendResult(new JsCallResult(JsCallResult.Status.OK, String.valueOf(CreditScoreFactory.getBoonValue(getContext()))));
                break;
            case "getPoints":
                callback.sendResult(new JsCallResult(JsCallResult.Status.OK, String.valueOf(CreditScoreFactory.getScore(getContext()))));
                break;
            case "share":
                // The page's callback is kept before any check, so it waits for a share answer
                // even when the proxy or params are missing.
                AccountCallbackManager.Holder.INSTANCE.addCallback(action, callback);

                // Without a proxy or params nothing is shared, but the case still ends normally
                // and exec returns null.
                if (mRewardPluginProxy != null) {
                    if (params != null) {
                        try {
                            // optString gives a default string instead of null for a missing key,
                            // so none of these five fields is null.
                            String sharePackage = params.optString("sharePackage");
                            String shareTitle = params.optString("shareTitle");
                            String shareContent = params.optString("shareContent");
                            String shareLink = params.optString("shareLink");
                            String shareType = params.optString("shareType");
                            if (!EllalorAccountManager.isLogined(mRewardPluginProxy.context)) {
                                // 如果未登录 就需要跳转到登录
                                Intent intent = new Intent(TextUtils.concat(mRewardPluginProxy.context.getPackageName(), ".share.loginAgent").toString());
                                intent.putExtra("_page_from", "account_invite_friend");
                                intent.putExtra("_target_pkg", sharePackage);
                                intent.putExtra("share_title", shareTitle);
                                intent.putExtra("share_content", shareContent);
                                Utils.startActivity(mRewardPluginProxy.context, intent);
                                // This break leaves the whole switch, so no share starts and no
                                // result is sent here; the callback stored above stays registered.
                                break;
                            }

                            ShareClient.Builder builder = ShareClient.newBuilder(mRewardPluginProxy.context)
                                    .setSharePackage(sharePackage)
                                    .setShareTitle(shareTitle)
                                    .setShareContent(shareContent)
                                    .setShareLink(shareLink)
                                    .setShareType(shareType)
                                    .setCallback(new ShareCallback(mRewardPluginProxy));
                            // The share outcome goes to the ShareCallback built on the shared
                            // proxy, not to the return value of exec.
                            ShareClient.share(builder);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
                break;
        }
        // Every action, unknown ones included, returns null; answers reach the page only through
        // the callback.
        return null;
    }
}
