/*
 * Drives the consent sheet and the template consent screen through Robolectric activity
 * controllers. The tests check the result broadcast each screen sends, the records saved through
 * the ConsentManager singleton and what the lists show. Test data comes from small factories whose
 * module and feature keys carry a per-test prefix, so each test has its own keys in the shared
 * recorder and in ConsentUtils. keys() flattens a module list to text, so agreed and rejected sets
 * are compared as one string. Every controller started is kept in a list and torn down after each
 * test, unless the test closed it itself.
 */
package com.zalrelin.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.manager.utils.SimpleChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConsentData;
import unnamed.ConsentManager;
import unnamed.ConsentModule;
import unnamed.ConsentModule.ConsentFeature;
import unnamed.ConsentRecord;
import unnamed.ConsentUtils;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers still open. destroyScreens drives each through pause, stop and destroy, and
     * close removes one so that teardown does not drive it a second time.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The sheet keeps its ticks in static fields until it is destroyed, as the app does. */
    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Only the key, text and checkable flag are set. A feature that is not checkable shows an
     * invisible box on the sheet and, in the tests below, is agreed whenever its module is.
     */
    static ConsentFeature feature(String key, String text, boolean checkable) {
        ConsentFeature f = new ConsentFeature();
        f.featureKey = key;
        f.text = text;
        f.checkable = checkable;
        return f;
    }

    /**
     * Copies descriptions and features into fresh ArrayLists, so the module's lists are not the
     * immutable List.of list or a view over the varargs array.
     */
    static ConsentModule module(String key, boolean mandatory, List<String> descriptions, ConsentFeature... features) {
        ConsentModule m = new ConsentModule();
        m.moduleKey = key;
        m.mandatory = mandatory;
        m.descriptions = new ArrayList<>(descriptions);
        m.features = new ArrayList<>(Arrays.asList(features));
        return m;
    }

    /** An optional ads module and a mandatory core module, each with a checkable and a fixed feature. */
    static ConsentData twoModules(String prefix) {
        ConsentData data = new ConsentData();
        data.title = "Before you start";
        data.subTitle = "Choose what we may do";
        // The agree report's Analytics log line names this key, which the first test looks for.
        data.consentKey = prefix + "sheet";
        data.showCheckboxes = true;
        data.modules.add(module(prefix + "ads", false, List.of("Ads", "Shown in the feed", "Measured weekly"),
                feature("personal", "Personalised ads", true), feature("measure", "Ad measurement", false)));
        data.modules.add(module(prefix + "core", true, List.of("Core"),
                feature("crash", "Crash reports", true), feature("basic", "Basic analytics", false)));
        return data;
    }

    /**
     * Starts the sheet with the data under extra_exposed_data and a time_key of 77, which the
     * result broadcast must echo. setup runs the activity through to resumed, and the controller
     * is registered for teardown.
     */
    private ActivityController<FantasyConsentActivity> sheet(ConsentData data) {
        Intent intent = new Intent(app, FantasyConsentActivity.class).putExtra("extra_exposed_data", data)
                .putExtra("time_key", 77L);
        ActivityController<FantasyConsentActivity> controller = Robolectric.buildActivity(FantasyConsentActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    private void close(ActivityController<?> controller) {
        controller.pause().stop().destroy();
        started.remove(controller);
    }

    /**
     * Sets the resource qualifiers first so the reloaded layout matches, then sends a copy of the
     * current configuration with the new orientation; the rotation test checks that the same
     * activity instance is kept.
     */
    private static void turn(ActivityController<FantasyConsentActivity> controller, String qualifier, int orientation) {
        RuntimeEnvironment.setQualifiers(qualifier);
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = orientation;
        controller.configurationChange(turned);
    }

    private static SimpleChecker moduleBox(View row) {
        return row.findViewById(R.id.ck_consent_feature_checkbox);
    }

    /**
     * RecyclerView creates no rows until it is measured and laid out, so each call lays the list
     * out at 1080 by 1800 pixels before asking for the row. Fetching rows again after a click
     * picks up rebound views.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.consent_feature_content_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The feature checkers of a module row, in order. */
    private static List<SimpleChecker> featureBoxes(View row) {
        List<SimpleChecker> boxes = new ArrayList<>();
        LinearLayout item = (LinearLayout) row;
        // Child 0 of a row is skipped as the module header. Each later child that holds a data
        // checker adds one box, so fixed features, whose boxes are invisible, are still counted
        // and keep their index.
        for (int i = 1; i < item.getChildCount(); i++) {
            SimpleChecker box = item.getChildAt(i).findViewById(R.id.ck_consent_data_checker);
            if (box != null) {
                boxes.add(box);
            }
        }
        return boxes;
    }

    /**
     * The shadow application records every sendBroadcast in order. firstBroadcast suits tests
     * where the sheet sends exactly one; lastBroadcast picks the newest one after several.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private Intent firstBroadcast() {
        return shadowOf(app).getBroadcastIntents().get(0);
    }

    /**
     * Renders each module as key:feature,feature, with a space between modules and the final space
     * trimmed; for example, module a with features x and y, then module b with z, gives "a:x,y,
     * b:z,".
     */
    private static String keys(List<ConsentModule> modules) {
        StringBuilder sb = new StringBuilder();
        for (ConsentModule m : modules) {
            sb.append(m.moduleKey).append(':');
            for (ConsentFeature f : m.features) {
                sb.append(f.featureKey).append(',');
            }
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Polls every 20 ms, at most 100 times (about two seconds), until ConsentUtils reports the
     * feature hidden. It returns quietly on timeout, so the assertion that follows is what fails.
     */
    private static void awaitSaved(String module, String feature) throws InterruptedException {
        for (int i = 0; i < 100 && !ConsentUtils.isFeatureHidden(module, feature); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void sheetShowsTheRequestAndAgreesToAllAfterSelectAll() throws Exception {
        FantasyConsentActivity activity = sheet(twoModules("a_")).get();
        assertEquals("Before you start", ((TextView) activity.findViewById(R.id.consent_title)).getText().toString());
        assertEquals("Choose what we may do", ((TextView) activity.findViewById(R.id.consent_sub_title)).getText().toString());
        // The first description line fills the module title, and the remaining lines are joined
        // with a newline into the subtitle.
        View ads = row(activity, 0);
        assertEquals("Ads", ((TextView) ads.findViewById(R.id.tv_module_description_info)).getText().toString());
        assertEquals("Shown in the feed\nMeasured weekly",
                ((TextView) ads.findViewById(R.id.tv_module_description_info_sub)).getText().toString());
        // The optional ads module shows its module box, while the mandatory core module keeps its
        // box but makes it invisible.
        assertEquals(View.VISIBLE, ads.findViewById(R.id.ck_consent_feature_checkbox).getVisibility());
        View core = row(activity, 1);
        assertEquals(View.INVISIBLE, core.findViewById(R.id.ck_consent_feature_checkbox).getVisibility());
        // Inside a module, the checkable feature shows its box and the fixed feature hides it.
        assertEquals(View.VISIBLE, featureBoxes(ads).get(0).getVisibility());
        assertEquals(View.INVISIBLE, featureBoxes(ads).get(1).getVisibility());

        SimpleChecker all = activity.findViewById(R.id.ck_select_all);
        assertEquals(View.VISIBLE, all.getVisibility());
        // Select-all ticks the module box and every checkable feature box, and the rows are
        // fetched again before they are read.
        all.performClick();
        ads = row(activity, 0);
        assertTrue(((SimpleChecker) ads.findViewById(R.id.ck_consent_feature_checkbox)).isChecked());
        assertTrue(featureBoxes(ads).get(0).isChecked());
        assertTrue(featureBoxes(row(activity, 1)).get(0).isChecked());

        activity.findViewById(R.id.btn_agree).performClick();
        // Agree sends a broadcast to a fixed action and package, with result 0 and the time_key
        // from the launch intent.
        Intent result = firstBroadcast();
        assertEquals("com.permission.user.operation", result.getAction());
        assertEquals("org.sextans.share", result.getPackage());
        assertEquals(0, result.getIntExtra("result", -1));
        assertEquals(77L, result.getLongExtra("time_key", 0));
        List<ConsentModule> agreed = result.getParcelableArrayListExtra("agree_feature");
        // With everything ticked, both modules and all four features, fixed ones included, land in
        // agree_feature in the sheet's order, and reject_feature is empty.
        assertEquals("a_ads:personal,measure, a_core:crash,basic,", keys(agreed));
        assertTrue(result.<ConsentModule>getParcelableArrayListExtra("reject_feature").isEmpty());
        assertTrue(activity.isFinishing());
        // Agreed features become hidden in ConsentUtils; waiting on the last one lets the earlier
        // one be checked directly.
        awaitSaved("a_core", "basic");
        assertTrue(ConsentUtils.isFeatureHidden("a_ads", "personal"));
        boolean reported = false;
        // A single Analytics line that starts with the agree prefix and this sheet's consentKey is
        // enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            reported |= item.msg.startsWith("ConsentReporter agree key=a_sheet");
        }
        assertTrue(reported);
    }

    @Test
    public void eachCloseSendsOneResult() {
        // Each sheet gets its own prefix, so the two broadcasts can be told apart by their keys.
        ActivityController<FantasyConsentActivity> agree = sheet(twoModules("h_"));
        ((SimpleChecker) agree.get().findViewById(R.id.ck_select_all)).performClick();
        agree.get().findViewById(R.id.btn_agree).performClick();
        close(agree);
        ActivityController<FantasyConsentActivity> disagree = sheet(twoModules("i_"));
        disagree.get().findViewById(R.id.btn_disagree).performClick();
        close(disagree);
        // Two sheets answered by a button and then destroyed give exactly two broadcasts, so
        // destroying a sheet that already answered sends nothing more.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(0, sent.get(0).getIntExtra("result", -1));
        assertEquals("i_ads:personal,measure, i_core:crash,basic,", keys(sent.get(1).getParcelableArrayListExtra("reject_feature")));

        // leaving without a button rejects and closes
        ActivityController<FantasyConsentActivity> left = sheet(twoModules("j_"));
        // Pause and stop alone are enough to send the reject broadcast, result 1. The controller
        // is then destroyed here and dropped from the list, so teardown does not stop it again.
        left.pause().stop();
        assertEquals(3, shadowOf(app).getBroadcastIntents().size());
        assertEquals(1, lastBroadcast().getIntExtra("result", -1));
        assertTrue(left.get().isFinishing());
        left.destroy();
        started.remove(left);
    }

    @Test
    public void selectAllIsTickedOnlyWhenEveryBoxIs() {
        FantasyConsentActivity activity = sheet(twoModules("k_")).get();
        SimpleChecker all = activity.findViewById(R.id.ck_select_all);
        // Select-all only follows the boxes: it stays off after the ads module box and after its
        // checkable feature, and turns on with the third click, the core module's checkable
        // feature.
        moduleBox(row(activity, 0)).performClick();
        assertFalse(all.isChecked());
        featureBoxes(row(activity, 0)).get(0).performClick();
        assertFalse(all.isChecked());
        featureBoxes(row(activity, 1)).get(0).performClick();
        assertTrue(all.isChecked());
    }

    @Test
    public void agreeWithNothingTickedShowsTheHintAndStays() {
        // Every feature here is checkable and none is ticked, so agree shows the select_hint toast
        // and neither finishes nor broadcasts.
        ConsentData data = new ConsentData();
        data.showCheckboxes = true;
        data.modules.add(module("b_ads", false, List.of("Ads"), feature("personal", "Personalised ads", true)));
        data.modules.add(module("b_core", true, List.of("Core"), feature("crash", "Crash reports", true)));
        FantasyConsentActivity activity = sheet(data).get();
        activity.findViewById(R.id.btn_agree).performClick();
        assertEquals(app.getString(R.string.select_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void disagreeRejectsEveryShownFeature() {
        FantasyConsentActivity activity = sheet(twoModules("c_")).get();
        // Disagree ignores the boxes: every module and feature shown goes to reject_feature, with
        // result 1.
        activity.findViewById(R.id.btn_disagree).performClick();
        Intent result = firstBroadcast();
        assertEquals(1, result.getIntExtra("result", -1));
        assertEquals("c_ads:personal,measure, c_core:crash,basic,",
                keys(result.getParcelableArrayListExtra("reject_feature")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeSplitsByModuleAndFeatureBoxes() throws Exception {
        // an unticked optional module among several is rejected whole; a mandatory module's
        // features follow their own boxes, fixed ones are agreed
        FantasyConsentActivity activity = sheet(twoModules("d_")).get();
        // Only the core module's crash box is ticked; the ads module box stays off.
        featureBoxes(row(activity, 1)).get(0).performClick();
        activity.findViewById(R.id.btn_agree).performClick();
        Intent result = firstBroadcast();
        // Core is agreed with crash from its box and basic because it is fixed. The unticked
        // optional ads module goes to reject whole, its fixed measure feature included.
        assertEquals("d_core:crash,basic,", keys(result.getParcelableArrayListExtra("agree_feature")));
        assertEquals("d_ads:personal,measure,", keys(result.getParcelableArrayListExtra("reject_feature")));
    }

    @Test
    public void singleModuleFeaturesFollowTheirOwnBoxes() {
        ConsentData data = new ConsentData();
        data.showCheckboxes = true;
        // With a single module the module box is hidden, and each feature is decided by its own
        // box: one is ticked and agreed, two stays unticked and is rejected.
        data.modules.add(module("e_only", false, List.of("Only"),
                feature("one", "One", true), feature("two", "Two", true)));
        FantasyConsentActivity activity = sheet(data).get();
        View only = row(activity, 0);
        assertEquals(View.INVISIBLE, only.findViewById(R.id.ck_consent_feature_checkbox).getVisibility());
        featureBoxes(only).get(0).performClick();
        activity.findViewById(R.id.btn_agree).performClick();
        Intent result = firstBroadcast();
        assertEquals("e_only:one,", keys(result.getParcelableArrayListExtra("agree_feature")));
        assertEquals("e_only:two,", keys(result.getParcelableArrayListExtra("reject_feature")));
    }

    @Test
    public void aFeatureAgreedBeforeIsNotAskedAgainAndStaysAgreed() {
        // A saved record with value 1 for f_core crash makes the sheet leave that feature out of
        // the core row.
        ConsentManager.getInstance().recorder.save(List.of(new ConsentRecord("f_core", "crash", 1)));
        FantasyConsentActivity activity = sheet(twoModules("f_")).get();
        View core = row(activity, 1);
        // A row's children are one header plus one child per feature, so exactly one feature
        // remains, and its text shows it is basic.
        assertEquals(1, ((LinearLayout) core).getChildCount() - 1);
        assertEquals("Basic analytics", ((TextView) core.findViewById(R.id.tv_consent_data_content)).getText().toString());
        // the ticked module's unticked checkable feature is rejected, the hidden one stays agreed
        ((SimpleChecker) row(activity, 0).findViewById(R.id.ck_consent_feature_checkbox)).performClick();
        activity.findViewById(R.id.btn_agree).performClick();
        Intent result = firstBroadcast();
        // crash still appears under core in agree_feature, so the broadcast carries the whole
        // module even though the row showed only basic.
        assertEquals("f_ads:measure, f_core:crash,basic,", keys(result.getParcelableArrayListExtra("agree_feature")));
        assertEquals("f_ads:personal,", keys(result.getParcelableArrayListExtra("reject_feature")));
    }

    @Test
    public void turningTheDeviceSwapsTheLayoutAndKeepsTheTicks() {
        ActivityController<FantasyConsentActivity> controller = sheet(twoModules("g_"));
        FantasyConsentActivity activity = controller.get();
        ((SimpleChecker) activity.findViewById(R.id.ck_select_all)).performClick();
        // The activity survives the turn and is re-inflated from the landscape layout, found by
        // its root tag; the ticks set before the turn are restored.
        turn(controller, "+land", Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(activity, controller.get());
        View root = activity.findViewById(R.id.consent_title).getRootView().findViewWithTag("landscape");
        assertTrue(root != null);
        assertTrue(((SimpleChecker) activity.findViewById(R.id.ck_select_all)).isChecked());
        assertTrue(featureBoxes(row(activity, 0)).get(0).isChecked());

        // one box unticked after select-all stays unticked, and the others ticked
        featureBoxes(row(activity, 0)).get(0).performClick();
        // The check runs after turning back to portrait, so the mixed state survives a second
        // layout swap. Select-all reads off because not every box is ticked.
        turn(controller, "+port", Configuration.ORIENTATION_PORTRAIT);
        assertFalse(((SimpleChecker) activity.findViewById(R.id.ck_select_all)).isChecked());
        assertFalse(featureBoxes(row(activity, 0)).get(0).isChecked());
        assertTrue(moduleBox(row(activity, 0)).isChecked());
        assertTrue(featureBoxes(row(activity, 1)).get(0).isChecked());
    }

    /**
     * Builds a one-module template screen under data_wrapper with time_key 5: a marked fixed
     * location feature followed by an unmarked device-id feature.
     */
    private ActivityController<TemplateActivity> template(String prefix) {
        ConsentData data = new ConsentData();
        data.title = "Template";
        data.subTitle = "Choose";
        ConsentFeature location = feature("loc", "Location", false);
        location.marked = true;
        data.modules.add(module(prefix + "m", false, List.of("Device data"), location, feature("id", "Device id", false)));
        Intent intent = new Intent(app, TemplateActivity.class).putExtra("data_wrapper", data).putExtra("time_key", 5L);
        ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    @Test
    public void templateAgreeSavesAndRejectsTheMarkedFeatures() {
        TemplateActivity activity = template("t_").get();
        // The screen lists the module description and then each feature on its own tab-indented
        // line; the marked feature gets a tab and an x after its text.
        assertEquals("Device data\n\t\tLocation\t\tx\n\t\tDevice id\n",
                ((TextView) activity.findViewById(R.id.feature)).getText().toString());
        activity.findViewById(R.id.agree).performClick();
        Intent result = firstBroadcast();
        assertEquals(0, result.getIntExtra("result", -1));
        assertEquals(5L, result.getLongExtra("time_key", 0));
        // On agree, the marked feature is rejected and the rest agreed. The agreed one becomes
        // hidden and the rejected one is recorded with value 0.
        assertEquals("t_m:id,", keys(result.getParcelableArrayListExtra("agree_feature")));
        assertEquals("t_m:loc,", keys(result.getParcelableArrayListExtra("reject_feature")));
        assertTrue(ConsentUtils.isFeatureHidden("t_m", "id"));
        assertEquals(Integer.valueOf(0), ConsentManager.getInstance().recorder.get("t_m", "loc"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void templateRejectRejectsEveryFeature() {
        // A prior agreement, value 1, on id is overwritten: reject sends every feature and records
        // 0 for both.
        ConsentManager.getInstance().recorder.save(List.of(new ConsentRecord("u_m", "id", 1)));
        TemplateActivity activity = template("u_").get();
        activity.findViewById(R.id.reject).performClick();
        Intent result = lastBroadcast();
        assertEquals(1, result.getIntExtra("result", -1));
        assertEquals("u_m:loc,id,", keys(result.getParcelableArrayListExtra("reject_feature")));
        assertEquals(Integer.valueOf(0), ConsentManager.getInstance().recorder.get("u_m", "id"));
        assertEquals(Integer.valueOf(0), ConsentManager.getInstance().recorder.get("u_m", "loc"));
    }
}
