/*
 * Exercises the account and reward plugins that answer script calls. Each exec takes an action
 * name, optional JSON arguments and a callback; some actions answer through the callback, some by
 * return value. Answers are gathered in the answers list and last reads the newest. setUp signs
 * out and clears both static proxies before building fresh plugins, so no test sees another's
 * account or application.
 */
package org.ellalor.chaos.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.ellalor.account.core.api.EllalorAccountManager;
import org.ellalor.chaos.plugin.account.AccountPlugin;
import org.ellalor.chaos.plugin.reward.RewardPlugin;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.JsCallResult;
import unnamed.JsPluginConfig;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every callback answer in arrival order; its size shows how often a plugin answered.
     */
    private final List<JsCallResult> answers = new ArrayList<>();
    private AccountPlugin account;
    private RewardPlugin reward;

    @Before
    public void setUp() {
        EllalorAccountManager.logout(app);
        // the proxies are static; each test has an application of its own
        AccountPlugin.mAccountPluginProxy = null;
        RewardPlugin.mRewardPluginProxy = null;
        account = new AccountPlugin(app, new JsPluginConfig());
        reward = new RewardPlugin(app, new JsPluginConfig());
    }

    private JsCallResult last() {
        return answers.get(answers.size() - 1);
    }

    @Test
    public void accountActionsWhileSignedOut() {
        // Signed out, getAccount answers NO_RESULT and isLogin the string false.
        account.exec("getAccount", null, answers::add);
        assertEquals(JsCallResult.Status.NO_RESULT, last().status);
        account.exec("isLogin", null, answers::add);
        assertEquals("false", last().message);
        // An unknown action returns null and sends no answer, so the count stays at two.
        assertNull(account.exec("unknown", null, answers::add));
        assertEquals(2, answers.size());
    }

    @Test
    public void loginAnswersTheWaitingPageWithTheAccount() throws Exception {
        // login signs in here and answers the waiting page with OK and the account JSON, while
        // exec itself returns null.
        assertNull(account.exec("login", null, answers::add));
        assertEquals(JsCallResult.Status.OK, last().status);
        JSONObject json = new JSONObject(last().message);
        assertEquals(EllalorAccountManager.getCurrentAccount(app).mNickName, json.getString("nickName"));

        account.exec("getAccount", null, answers::add);
        // getAccount then gives the same JSON as the login answer.
        assertEquals(json.toString(), last().message);
        account.exec("isLogin", null, answers::add);
        assertEquals("true", last().message);
        assertEquals(3, answers.size());
    }

    @Test
    public void clientParamsAndPlayResult() throws Exception {
        // getClientParams answers by return value; its JSON holds package name, version name and
        // version code.
        JSONObject client = new JSONObject(account.exec("getClientParams", null, answers::add));
        assertEquals("org.sextans.share", client.getString("packageName"));
        assertEquals("1.0", client.getString("versionName"));
        assertEquals(1, client.getInt("versionCode"));

        account.exec("showAD", null, answers::add);
        // showAD sends no answer itself; playResult later answers with its argument JSON as the
        // message.
        assertTrue(answers.isEmpty());
        account.exec("playResult", new JSONObject().put("played", true), answers::add);
        assertEquals("{\"played\":true}", last().message);
        // answered once
        account.exec("playResult", new JSONObject().put("played", false), answers::add);
        assertEquals(1, answers.size());
    }

    @Test
    public void cashAndPointsOfTheSignedInAccount() {
        reward.exec("getCash", null, answers::add);
        // With nobody signed in, cash reads as 0.0.
        assertEquals("0.0", last().message);
        String id = EllalorAccountManager.login(app).mSupaNo;
        // Cash and points are read from the credit preferences under keys prefixed with the
        // signed-in account's mSupaNo; commit writes before the next read.
        app.getSharedPreferences("credit", Context.MODE_PRIVATE).edit()
                .putFloat(id + ".cash", 2.5f).putInt(id + ".points", 120).commit();
        reward.exec("getCash", null, answers::add);
        assertEquals("2.5", last().message);
        reward.exec("getPoints", null, answers::add);
        assertEquals("120", last().message);
    }

    private JSONObject shareParams() throws Exception {
        // Share arguments: target package, title, body, link and a text share type.
        return new JSONObject().put("sharePackage", "org.chat").put("shareTitle", "Invite")
                .put("shareContent", "Join me").put("shareLink", "http://127.0.0.1/i").put("shareType", "text");
    }

    @Test
    public void shareWhileSignedInSendsAndAnswers() throws Exception {
        EllalorAccountManager.login(app);
        // Signed in, share starts ACTION_SEND aimed at the target package, with the title as
        // subject and body and link joined by a newline, then answers true.
        reward.exec("share", shareParams(), answers::add);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.chat", sent.getPackage());
        assertEquals("Invite", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join me\nhttp://127.0.0.1/i", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("true", last().message);
    }

    @Test
    public void shareWhileSignedOutAsksForTheLoginScreen() throws Exception {
        // Signed out, share starts the login screen instead, carrying the share fields as extras,
        // and sends no answer.
        reward.exec("share", shareParams(), answers::add);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("org.sextans.share.share.loginAgent", login.getAction());
        assertEquals("account_invite_friend", login.getStringExtra("_page_from"));
        assertEquals("org.chat", login.getStringExtra("_target_pkg"));
        assertEquals("Invite", login.getStringExtra("share_title"));
        assertEquals("Join me", login.getStringExtra("share_content"));
        assertTrue(answers.isEmpty());
    }
}
