/*
 * Runs account actions and answers the page callbacks waiting in AccountCallbackManager. login
 * answers "login" with the account JSON, and onPlayResult answers "showAD" with the params as
 * text. getClientParams returns the app's package name, version name and version code as a JSON
 * string.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.ellalor.account.core.api.EllalorAccountManager;
import org.ellalor.chaos.plugin.account.AccountPlugin;
import org.json.JSONObject;

/**
 * The default account proxy; an app may replace it through AccountPlugin.configProxy.
 */
public class AccountPluginProxy {
    private final Context context;

    public AccountPluginProxy(Context context) {
        this.context = context;
    }

    public void login() {
        String accountJson = AccountPlugin.buildAccountJson(EllalorAccountManager.login(context));
        // A null account JSON is answered with NO_RESULT and no payload, instead of OK.
        AccountCallbackManager.Holder.INSTANCE.answer("login", accountJson == null
                ? new JsCallResult(JsCallResult.Status.NO_RESULT)
                : new JsCallResult(JsCallResult.Status.OK, accountJson));
    }

    public String getClientParams() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject params = new JSONObject();
            params.put("packageName", info.packageName);
            params.put("versionName", info.versionName);
            params.put("versionCode", info.versionCode);
            return params.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void onPlayResult(JSONObject params) {
        // String.valueOf turns null params into the text "null".
        AccountCallbackManager.Holder.INSTANCE.answer("showAD",
                new JsCallResult(JsCallResult.Status.OK, String.valueOf(params)));
    }
}
