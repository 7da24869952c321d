/*
 * JavaScript plugin that dispatches named actions to account and ad handling. login, deregister,
 * preLoad and showAD register the script callback with AccountCallbackManager under the action
 * name, so a later response can find it; login also asks the proxy to start signing in. getAccount
 * and isLogin answer the callback at once, while getClientParams returns its value straight from
 * exec. One static proxy is shared by all instances: the first constructor creates it and
 * configProxy can replace it.
 */
package org.ellalor.chaos.plugin.account;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.ellalor.account.core.api.EllalorAccountManager;
import org.ellalor.account.core.model.Account;

import unnamed.AccountCallbackManager;
import unnamed.AccountPluginProxy;
import unnamed.JsCallResult;
import unnamed.JsCallback;
import unnamed.JsPlugin;
import unnamed.JsPluginConfig;

/**
 * 插件API
 */
public class AccountPlugin extends JsPlugin {

    /**
     * Shared across every plugin instance; null until the first constructor runs or configProxy
     * installs one.
     */
    public static AccountPluginProxy mAccountPluginProxy;

    private static boolean DEBUG = false;
    private static String TAG = "AccountPlugin";

    public AccountPlugin(Context context, JsPluginConfig config) {
        super(context, config);
        // Created only when none is set, so a proxy installed earlier through configProxy is kept.
        if(mAccountPluginProxy == null) {
            mAccountPluginProxy = new AccountPluginProxy(context);
        }
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public String exec(final String action, final JSONObject params, final JsCallback callback) {
        // Stays null for every action except getClientParams; an unknown action matches no case
        // and returns null without touching the callback.
        String result = null;
        switch(action) {
            // 登录
            case "login": {
                AccountCallbackManager.Holder.INSTANCE.addCallback(action, callback);
                if(mAccountPluginProxy != null) {
                    mAccountPluginProxy.login();
                }
                break;
            }
            // 退出
            case "deregister": {
                AccountCallbackManager.Holder.INSTANCE.addCallback(action, callback);
                break;
            }
            // 获得账户信息
            case "getAccount": {
                final Account account = EllalorAccountManager.getCurrentAccount(getContext());
                // Null when no account is signed in or JSON building fails, which sends NO_RESULT
                // instead of OK.
                String accountJson = buildAccountJson(account);
                callback.sendResult(TextUtils.isEmpty(accountJson) ? new JsCallResult(JsCallResult.Status.NO_RESULT)
                        : new JsCallResult(JsCallResult.Status.OK, accountJson));
                break;
            }
            // 是否登录
            case "isLogin": {
            	boolean isLogin = EllalorAccountManager.isLogined(getContext());
                // The login state is sent as the string "true" or "false", not as a JSON boolean.
                callback.sendResult(new JsCallResult(JsCallResult.Status.OK, isLogin?"true":"false"));
                break;
            }
            case "getClientParams": {
                if(mAccountPluginProxy != null) {
                	result = mAccountPluginProxy.getClientParams();
                }
                break;
            }
            // 预加载广告
            case "preLoad": {
                AccountCallbackManager.Holder.INSTANCE.addCallback(action, callback);
                break;
            }
            // 显示广告
            case "showAD": {
                AccountCallbackManager.Holder.INSTANCE.addCallback(action, callback);
                break;
            }

            // Forwards the params to the proxy without registering or answering the callback.
            case "playResult": {
                if(mAccountPluginProxy != null) {
                    mAccountPluginProxy.onPlayResult(params);
                }
                break;
            }
        }
        return result;
    }

    /**
     * 构造Account JSONObject
     */
    public static String buildAccountJson(Account account) {
        // No account gives null, which getAccount turns into a NO_RESULT reply.
        if(account == null) {
            return null;
        }
        String accountJson = null;
        try {
            JSONObject accountJO = new JSONObject();
            accountJO.put("nickName", account.mNickName);
            accountJO.put("avatar", account.mPictureUrl);
            accountJO.put("loginType", account.mLoginType);
            accountJO.put("supaNo", account.mSupaNo);

            accountJson = accountJO.toString();
        } catch(JSONException e) {
            accountJson = null;
        }
        return accountJson;
    }

    /**
     * A null argument is ignored, so the current proxy stays in place.
     */
    public static synchronized void configProxy(AccountPluginProxy proxy) {
        if(proxy != null) {
            mAccountPluginProxy = proxy;
        }
    }

}
