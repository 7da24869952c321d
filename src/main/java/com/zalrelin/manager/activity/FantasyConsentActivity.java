/*
 * Shows consent modules and their features, taken from a parcelable in the launching intent, in a
 * bottom-anchored window, and sends back what the user agreed to or rejected. setupWindow reads
 * the intent, filters out hidden modules and features into the static modules list, and binds a
 * ModuleAdapter whose checkbox listeners write ticks into the static featureConsents and
 * moduleConsents maps. On agree, onClick reads those maps to split every feature into agreed and
 * rejected lists, saves the agreed ones on a background thread, broadcasts both lists within the
 * app's own package and reports the choice. Disagree, or a stop that no button caused, broadcasts
 * a reject result instead. The static state outlives the views that setupWindow rebuilds on an
 * orientation change and is cleared in onDestroy.
 */
package com.zalrelin.manager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelin.manager.utils.SimpleChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ConsentManager;
import unnamed.ConsentRecord;
import unnamed.ConsentReporter;
import unnamed.ConsentUtils;
import unnamed.ConsentData;
import unnamed.ConsentModule;
import unnamed.ConsentModule.ConsentFeature;
import unnamed.R;
import unnamed.ThreadHelper;

public class FantasyConsentActivity extends Activity implements View.OnClickListener {

    /**
     * Ticks per feature, keyed as moduleKey + "_" + featureKey, so module "m1" with feature "f2"
     * is stored under "m1_f2". A missing key means the box was never touched and counts as not
     * consented. The static adapter writes this map directly.
     */
    private static final HashMap<String, Boolean> featureConsents = new HashMap<>();
    /**
     * Ticks per module key. setFeatureConsent also stores true here whenever one of the module's
     * features is ticked, but unticking a feature leaves this entry as it was.
     */
    private static final HashMap<String, Boolean> moduleConsents = new HashMap<>();

    /**
     * Filled only by the agree branch of onClick, with one entry per module that has at least one
     * agreed feature. Entries are appended and never cleared.
     */
    ArrayList<ConsentModule> agreedFeatures = new ArrayList<>();
    /**
     * Appended to by both the agree branch and collectRejectedFeatures, which fill it from
     * different rules.
     */
    private ArrayList<ConsentModule> rejectedFeatures = new ArrayList<>();
    /**
     * modules here is the full list from the intent; the field modules holds the filtered copy
     * that is actually shown.
     */
    private ConsentData exposedData;
    private SimpleChecker selectAllChecker;
    /**
     * The "time_key" extra from the launching intent, 0 when absent. It is echoed back unchanged
     * in every result broadcast so the receiver can match the result to its request.
     */
    private long startTime;
    /**
     * Static so that the static adapter's bind code and hasSingleCheckedItem can read it. Every
     * setupWindow call rebuilds it.
     */
    private static List<ConsentModule> modules;
    /**
     * Mirrors the select-all box so that setupWindow can restore the tick after the layout is
     * rebuilt.
     */
    private static boolean allSelected = false;
    /**
     * Per-instance cache used only by hasCheckableItem.
     */
    private int checkableState = -1;

    @Override
    @SuppressLint("LongLogTag")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consent_layout);
        // The window takes 83% of the screen height in landscape and 61% otherwise. A null
        // configuration falls back to 61%.
        Configuration configuration = getResources().getConfiguration();
        if (configuration != null) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setupWindow(0.83f);
            } else {
                setupWindow(0.61f);
            }
        } else {
            setupWindow(0.61f);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each orientation swaps in its own layout and reruns setupWindow, which looks up every
        // view again and builds a new adapter. Because the consent maps and allSelected are
        // static, the ticks carry over. Orientations other than landscape and portrait leave the
        // current layout in place.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.consent_layout_land);
            setupWindow(0.83f);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.consent_layout);
            setupWindow(0.61f);
        }
    }

    @SuppressLint("LongLogTag")
    private void setupWindow(final float screenRatio) {
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            // Width fills the screen and height is a fraction of the display height; for example,
            // 2000 px × 0.61 gives 1220 px. Bottom gravity pins the window to the lower edge.
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (getScreenHeight() * screenRatio));
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
        Intent intent = getIntent();
        startTime = intent.getLongExtra("time_key", 0);
        exposedData = intent.getParcelableExtra("extra_exposed_data");
        TextView title = findViewById(R.id.consent_title);
        TextView subTitle = findViewById(R.id.consent_sub_title);
        Button agreeButton = findViewById(R.id.btn_agree);
        agreeButton.setOnClickListener(this);
        Button disagreeButton = findViewById(R.id.btn_disagree);
        disagreeButton.setOnClickListener(this);

        // Each text replaces the layout's default only when it is non-empty, so a null or "" keeps
        // the text defined in the layout.
        if (exposedData != null) {
            String text = exposedData.title;
            if (!TextUtils.isEmpty(text)) {
                title.setText(text);
            }
            text = exposedData.subTitle;
            if (!TextUtils.isEmpty(text)) {
                subTitle.setText(text);
            }
            text = exposedData.agreeText;
            if (!TextUtils.isEmpty(text)) {
                agreeButton.setText(text);
            }
            text = exposedData.disagreeText;
            if (!TextUtils.isEmpty(text)) {
                disagreeButton.setText(text);
            }
        }

        RecyclerView itemViews = findViewById(R.id.consent_feature_content_list);
        itemViews.setHasFixedSize(true);
        itemViews.setLayoutManager(new LinearLayoutManager(this));

        selectAllChecker = findViewById(R.id.ck_select_all);
        TextView tvHintAllSelected = findViewById(R.id.all_selected_hint);

        // The filtered copy is what the list, the select-all rules and the consent key work on.
        // The agree and reject lists still walk the unfiltered exposedData.modules.
        modules = filterModules(exposedData.modules);
        // The select-all box and its hint are made visible only when something can be ticked and
        // there is more than one tickable item. Otherwise their visibility is left as the layout
        // defines it.
        if (hasCheckableItem() && !hasSingleCheckedItem()) {
            selectAllChecker.setVisibility(View.VISIBLE);
            tvHintAllSelected.setVisibility(View.VISIBLE);
        }

        // The adapter keeps its own reference to the same modules list and fixes its row count
        // from it at construction.
        ModuleAdapter adapter = new ModuleAdapter(this, modules);

        if (selectAllChecker != null) {
            // Restores the select-all tick across rotation before the listener is set, so the
            // boxes keep their own ticks.
            selectAllChecker.setChecked(allSelected);
            selectAllChecker.setOnCheckedChangeListener(adapter);
        }
        itemViews.setAdapter(adapter);

        // Because setupWindow runs again on every orientation change, an exposure is reported for
        // each of those as well as for the first display.
        String key = getConsentKey();
        if (!TextUtils.isEmpty(key)) {
            ConsentReporter.reportExposure(key);
        }
    }

    /**
     * Returns new ConsentModule objects holding only the modules not hidden, and within each only
     * the features not hidden, so exposedData itself is left unmodified. The feature objects are
     * shared with the original. A visible module whose features are all hidden is kept with an
     * empty feature list.
     */
    private List<ConsentModule> filterModules(List<ConsentModule> ms) {
        List<ConsentModule> displayModules = new ArrayList<>();
        for (ConsentModule m : ms) {
            if (ConsentUtils.isModuleHidden(this, m.moduleKey, m.features)) {
                continue;
            }
            ConsentModule displayModule = new ConsentModule();
            displayModule.moduleKey = m.moduleKey;
            displayModule.descriptions = m.descriptions;
            displayModule.mandatory = m.mandatory;
            for (ConsentFeature f : m.features) {
                if (ConsentUtils.isFeatureHidden(m.moduleKey, f.featureKey)) {
                    continue;
                }
                displayModule.features.add(f);
            }
            displayModules.add(displayModule);
        }
        return displayModules;
    }

    /**
     * Used by the reject path: it collects every non-hidden feature of every module in the
     * unfiltered list, grouped by module, whatever the user ticked. Only feature hiding is applied
     * here, not module hiding. A module left with no features is skipped.
     */
    private void collectRejectedFeatures() {
        for (ConsentModule m : exposedData.modules) {
            ConsentModule rejectFeature = new ConsentModule();
            rejectFeature.moduleKey = m.moduleKey;
            ArrayList<ConsentFeature> rejectedDataItems = new ArrayList<>();
            for (ConsentFeature c : m.features) {
                if (ConsentUtils.isFeatureHidden(m.moduleKey, c.featureKey)) {
                    continue;
                }
                rejectedDataItems.add(c);
            }
            rejectFeature.features = rejectedDataItems;
            if (rejectFeature.features.size() > 0) {
                rejectedFeatures.add(rejectFeature);
            }
        }
    }

    // true when checkboxes are shown but nothing has been selected yet
    private boolean isNothingSelected() {
        // When checkboxes are not shown, agree always goes through.
        if (!exposedData.showCheckboxes) {
            return false;
        }

        // modules is normally already set by setupWindow; it is rebuilt here only if it is null.
        if (modules == null) {
            modules = filterModules(exposedData.modules);
        }

        if (!hasCheckableItem()) {
            return false;
        }

        // Mandatory modules, and the only module when there is just one, count as selected through
        // their features. A non-checkable feature counts as a fixed selection and ends the check
        // at once. Optional modules count through their own tick. For example, mandatory A with
        // only an unticked checkable feature plus an untouched optional B returns true, and
        // onClick shows the hint.
        for (ConsentModule m : modules) {
            if (m.mandatory || modules.size() == 1) {
                for (ConsentFeature c : m.features) {
                    if (!c.checkable) {
                        return false;
                    }
                    if (isFeatureConsented(m.moduleKey, c.featureKey)) {
                        return false;
                    }
                }
                continue;
            }
            if (isModuleConsented(m.moduleKey)) {
                return false;
            }
        }
        return true;
    }

    private boolean isFeatureConsented(String moduleKey, String featureKey) {
        // With nothing tickable anywhere, every feature counts as consented. Otherwise only a
        // stored true counts; the containsKey check keeps get from unboxing a missing value.
        if (!hasCheckableItem()) {
            return true;
        }
        return featureConsents.containsKey(moduleKey + "_" + featureKey) && featureConsents.get(
                moduleKey + "_" + featureKey);
    }

    private boolean isModuleConsented(String moduleKey) {
        // Same rule as isFeatureConsented, applied to the module's own tick.
        if (!hasCheckableItem()) {
            return true;
        }
        return moduleConsents.containsKey(moduleKey) && moduleConsents.get(moduleKey);
    }

    /**
     * The answer is cached in checkableState (-1 unknown, 0 no, 1 yes) after the first call, so
     * later changes to modules do not change it until a new activity instance is created.
     */
    private boolean hasCheckableItem() {
        if (checkableState != -1) {
            return checkableState == 1;
        }

        // A single module's own box is never shown as tickable by the adapter, so only checkable
        // features count here. A false result on this path is not cached and is computed again on
        // each call.
        if (modules.size() == 1) {
            List<ConsentFeature> features = modules.get(0).features;
            for (ConsentFeature f : features) {
                if (f.checkable) {
                    checkableState = 1;
                    return true;
                }
            }
            return false;
        }

        // With several modules, any optional module makes something tickable on its own. Mandatory
        // modules count only through their checkable features.
        for (ConsentModule module : modules) {
            if (!module.mandatory) {
                checkableState = 1;
                return true;
            }
            List<ConsentFeature> features = module.features;
            for (ConsentFeature f : features) {
                if (f.checkable) {
                    checkableState = 1;
                    return true;
                }
            }
        }

        checkableState = 0;
        return false;
    }

    /**
     * Counts tickable items: with one module, its checkable features; otherwise each optional
     * module plus every checkable feature. For example, a lone optional module without checkable
     * features counts 1 and returns true, while an optional module with one checkable feature
     * counts 2.
     */
    private static boolean hasSingleCheckedItem() {
        if (modules.size() == 1) {
            int count = 0;
            List<ConsentFeature> features = modules.get(0).features;
            for (ConsentFeature f : features) {
                if (f.checkable) {
                    count++;
                }
            }
            return count == 1;
        }

        int count = 0;
        for (ConsentModule module : modules) {
            if (!module.mandatory) {
                count++;
            }

            List<ConsentFeature> features = module.features;
            for (ConsentFeature f : features) {
                if (f.checkable) {
                    count++;
                }
            }
        }
        return count == 1;
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_agree) {
            // The hint is shown and the method returns before finish, so the dialog stays open for
            // another try.
            if (isNothingSelected()) {
                Toast.makeText(this, getString(R.string.select_hint), Toast.LENGTH_SHORT).show();
                return;
            }

            // A module's features can be agreed only when the module is ticked, mandatory, or the
            // only shown module. In that case a checkable feature is agreed when ticked or hidden,
            // and a non-checkable one always. Every feature of any other module is rejected. For
            // example, mandatory A with f1 ticked, f2 unticked and f3 not checkable gives agreed
            // {f1, f3} and rejected {f2}.
            for (ConsentModule m : exposedData.modules) {
                ConsentModule agreedFeature = new ConsentModule();
                ConsentModule rejectedFeature = new ConsentModule();
                agreedFeature.moduleKey = m.moduleKey;
                rejectedFeature.moduleKey = m.moduleKey;
                ArrayList<ConsentFeature> agreedDataItems = new ArrayList<>();
                ArrayList<ConsentFeature> rejectedDataItems = new ArrayList<>();
                boolean moduleConsented = isModuleConsented(m.moduleKey);
                for (ConsentFeature c : m.features) {
                    // modules.size() refers to the filtered list, so "only module" means the only
                    // one shown.
                    if (moduleConsented || m.mandatory || modules.size() == 1) {
                        boolean featureConsented = isFeatureConsented(m.moduleKey, c.featureKey);
                        boolean featureHidden = ConsentUtils.isFeatureHidden(m.moduleKey, c.featureKey);
                        if (c.checkable) {
                            if (featureConsented || featureHidden) {
                                agreedDataItems.add(c);
                            } else {
                                rejectedDataItems.add(c);
                            }
                        } else {
                            agreedDataItems.add(c);
                        }
                    } else {
                        rejectedDataItems.add(c);
                    }
                }
                agreedFeature.features = agreedDataItems;
                rejectedFeature.features = rejectedDataItems;
                if (agreedFeature.features.size() > 0) {
                    agreedFeatures.add(agreedFeature);
                }
                if (rejectedFeature.features.size() > 0) {
                    rejectedFeatures.add(rejectedFeature);
                }
            }

            // Only agreed features are saved, each as a ConsentRecord with value 1, and the saving
            // runs off the main thread. Rejected features are only broadcast.
            ThreadHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (agreedFeatures != null) {
                        List<ConsentRecord> rs = new ArrayList<>();
                        for (ConsentModule m : agreedFeatures) {
                            for (ConsentFeature f : m.features) {
                                rs.add(new ConsentRecord(m.moduleKey, f.featureKey, 1));
                            }
                        }
                        ConsentManager.getInstance().recorder.save(rs);
                    }
                }
            });

            // setPackage limits delivery to receivers in this app. Result 0 marks agree, while
            // sendRejectResult uses 1.
            Intent intent = new Intent("com.permission.user.operation");
            intent.setPackage(getPackageName());
            intent.putExtra("result", 0);
            intent.putExtra("time_key", startTime);
            intent.putParcelableArrayListExtra("agree_feature", agreedFeatures);
            intent.putParcelableArrayListExtra("reject_feature", rejectedFeatures);
            sendBroadcast(intent);

            // Without a consent key, nothing is reported, though the broadcast above has already
            // been sent.
            if (!TextUtils.isEmpty(getConsentKey())) {
                ConsentReporter.reportAgree(getConsentKey(), getConsentMode(), getConsentedKeys(true));
            }
        } else if (id == R.id.btn_disagree) {
            // Disagree rejects every non-hidden feature and reports the choice, because
            // isOperation is true.
            sendRejectResult(true);
        }
        // Both buttons close the dialog; the stop that follows sends no further result.
        finish();
    }

    @SuppressLint("LongLogTag")
    private void sendRejectResult(boolean isOperation) {
        collectRejectedFeatures();
        Intent intent = new Intent("com.permission.user.operation");
        intent.setPackage(getPackageName());
        intent.putExtra("result", 1);
        intent.putParcelableArrayListExtra("reject_feature", rejectedFeatures);
        intent.putExtra("time_key", startTime);
        sendBroadcast(intent);

        if (!TextUtils.isEmpty(getConsentKey()) && isOperation) {
            ConsentReporter.reportReject(getConsentKey(), getConsentMode(), getConsentedKeys(false));
        }
    }

    /**
     * Returns a flat list of ticked module keys and ticked feature keys, with feature keys not
     * prefixed by their module. With isAgree false the list is always empty, which is what reject
     * reports pass. When nothing is tickable, both consent checks return true, so every shown key
     * is listed. The capacity of three per module only sizes the list ahead of time.
     */
    private List<String> getConsentedKeys(boolean isAgree) {
        List<String> keys = new ArrayList<>(modules.size() * 3);
        for (ConsentModule m : modules) {
            if (isAgree) {
                boolean moduleConsented = isModuleConsented(m.moduleKey);
                if (moduleConsented) {
                    keys.add(m.moduleKey);
                }

                for (ConsentFeature c : m.features) {
                    if (isFeatureConsented(m.moduleKey, c.featureKey)) {
                        keys.add(c.featureKey);
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Evaluated after the agree has gone through, where isNothingSelected is expected to be
     * false, so agree reports normally give "default".
     */
    private String getConsentMode() {
        return isNothingSelected() ? "checkbox" : "default";
    }

    private String getConsentKey() {
        // An explicit consent key wins. Otherwise a single shown module lends its module key, and
        // with several modules the result is null, which callers treat as "do not report".
        String consentKey = exposedData.consentKey;
        if (TextUtils.isEmpty(consentKey)) {
            if (modules.size() == 1) {
                return modules.get(0).moduleKey;
            } else {
                return null;
            }
        }
        return consentKey;
    }

    /**
     * The back key is ignored, so the dialog closes only through a button or through onStop.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Returns the default display's height in pixels, as reported by Display.getSize, which
     * setupWindow scales by the window ratio.
     */
    private int getScreenHeight() {
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        return point.y;
    }

    /**
     * A stop that no button caused, such as leaving for the home screen, sends a reject result
     * without a report and closes the dialog; after a button the dialog is already finishing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // After a button press, onClick has already called finish, so isFinishing is true and no
        // second result is sent.
        if (!isFinishing()) {
            sendRejectResult(false);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static state means the next launch starts with no ticks and select-all
        // unset.
        super.onDestroy();
        featureConsents.clear();
        moduleConsents.clear();
        allSelected = false;
    }

    /**
     * The cast means the item layout's root must be a LinearLayout. Its first child is the module
     * header, and the adapter appends feature rows and spacers after it.
     */
    final static class ModuleViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionView;
        TextView subDescriptionView;
        SimpleChecker checkBox;
        LinearLayout itemLayout;

        ModuleViewHolder(View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(R.id.tv_module_description_info);
            subDescriptionView = itemView.findViewById(R.id.tv_module_description_info_sub);
            checkBox = itemView.findViewById(R.id.ck_consent_feature_checkbox);
            itemLayout = (LinearLayout) itemView;
        }
    }

    /**
     * Binds one row per shown module and also acts as the select-all box's listener. All tick
     * state lives in the activity's static maps, so rows can be rebound at any time and show the
     * stored values.
     */
    static final class ModuleAdapter extends RecyclerView.Adapter implements SimpleChecker.OnCheckedChangeListener {
        WeakReference<FantasyConsentActivity> activityRef;
        private final int moduleCount;
        private List<ConsentModule> modules;
        private boolean singleModule = false;
        private LayoutInflater inflater;
        private LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        ModuleAdapter(Context context, List<ConsentModule> modules) {
            // The context must be this activity because of the cast. It is held weakly, and each
            // callback checks for null before touching it.
            activityRef = new WeakReference<>((FantasyConsentActivity) context);
            this.modules = modules;
            // The row count is fixed here, so a later change to the modules list does not change
            // getItemCount.
            this.moduleCount = modules.size();
            if (moduleCount == 1) {
                singleModule = true;
            }
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.consent_module_item_layout, parent, false);
            return new ModuleViewHolder(itemView);
        }

        @Override
        @SuppressLint("LongLogTag")
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ModuleViewHolder moduleViewHolder = (ModuleViewHolder) holder;
            final ConsentModule module = modules.get(position);
            // The first description goes into the main text, and the rest are joined with newlines
            // into the sub text, which is hidden when there are none. For example, ["A","B","C"]
            // shows "A" with "B\nC" beneath it.
            if (module.descriptions != null) {
                List<String> descriptions = module.descriptions;
                int size = descriptions.size();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        moduleViewHolder.descriptionView.setText(descriptions.get(i));
                    } else {
                        sb.append(descriptions.get(i));
                        if (i != size - 1) {
                            sb.append("\n");
                        }
                    }
                }
                if (!TextUtils.isEmpty(sb.toString())) {
                    moduleViewHolder.subDescriptionView.setText(sb.toString());
                    moduleViewHolder.subDescriptionView.setVisibility(View.VISIBLE);
                } else {
                    moduleViewHolder.subDescriptionView.setVisibility(View.GONE);
                }
            }

            final ArrayList<ConsentFeature> features = module.features;
            LinearLayout llItemLayout = moduleViewHolder.itemLayout;
            final SimpleChecker moduleCheckBox = moduleViewHolder.checkBox;

            // A row has something to tick when it is an optional module among several modules or
            // it has any checkable feature.
            boolean isVisible = false;
            if (FantasyConsentActivity.modules.size() != 1 && !module.mandatory) {
                isVisible = true;
            } else {
                for (ConsentFeature f : features) {
                    if (f.checkable) {
                        isVisible = true;
                    }
                }
            }
            // INVISIBLE keeps the box's space while GONE removes it. With one module the box is
            // never shown. With several, an optional module shows its box, a mandatory one with
            // checkable features keeps an invisible space, and a mandatory one without them drops
            // the box.
            if (singleModule) {
                moduleCheckBox.setVisibility(isVisible ? View.INVISIBLE : View.GONE);
            } else {
                if (isVisible) {
                    moduleCheckBox.setVisibility(module.mandatory ? View.INVISIBLE : View.VISIBLE);
                } else {
                    moduleCheckBox.setVisibility(module.mandatory ? View.GONE : View.VISIBLE);
                }
            }

            final String moduleKey = module.moduleKey;
            moduleCheckBox.setOnCheckedChangeListener(new SimpleChecker.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    // The tick is stored before the select-all rules below read the maps.
                    setModuleConsent(moduleKey, isChecked);
                    if (isChecked) {
                        boolean moduleAllSelected = true;
                        // The select-all box is ticked only when every optional module and every
                        // checkable feature shown is ticked; one never touched blocks it.
                        for (ConsentModule m : modules) {
                            if (!m.mandatory && !Boolean.TRUE.equals(moduleConsents.get(m.moduleKey))) {
                                moduleAllSelected = false;
                            }
                        }

                        boolean featureAllSelected = true;
                        if (moduleAllSelected) {
                            for (ConsentModule m : modules) {
                                for (ConsentFeature c : m.features) {
                                    if (c.checkable && !Boolean.TRUE.equals(featureConsents.get(m.moduleKey + "_" + c.featureKey))) {
                                        featureAllSelected = false;
                                    }
                                }
                            }
                        }

                        if (moduleAllSelected && featureAllSelected) {
                            FantasyConsentActivity activity = activityRef.get();
                            if (activity != null && !activity.selectAllChecker.isChecked()) {
                                // update the select-all state directly instead of through setChecked
                                SimpleChecker checker = activity.selectAllChecker;
                                checker.checked = true;
                                allSelected = true;
                                checker.invalidate();
                            }
                        }
                    } else {
                        // Any untick clears the select-all box without running its listener, so
                        // the other ticks stay as they are.
                        FantasyConsentActivity activity = activityRef.get();
                        if (activity != null && activity.selectAllChecker.isChecked()) {
                            SimpleChecker checker = activity.selectAllChecker;
                            checker.checked = false;
                            allSelected = false;
                            checker.invalidate();
                        }
                    }
                }
            });

            // Boxes are recycled, so the stored value is reapplied; the listener is set first, so
            // this also reruns the select-all check. A module never touched shows no tick.
            if (moduleConsents.containsKey(moduleKey)) {
                moduleCheckBox.setChecked(moduleConsents.get(moduleKey));
            } else {
                moduleCheckBox.checked = false;
                moduleCheckBox.invalidate();
            }

            // Child 0 is the module header. The feature rows and spacers from a previous bind are
            // removed so a recycled row does not collect duplicates.
            int childCount = llItemLayout.getChildCount();
            if (childCount > 1) {
                llItemLayout.removeViews(1, childCount - 1);
            }

            // Each feature gets a freshly inflated row, so its box starts from the layout's
            // default state.
            for (final ConsentFeature feature : features) {
                View contentItemView = inflater.inflate(R.layout.consent_data_item, llItemLayout, false);
                TextView descriptionText = contentItemView.findViewById(R.id.tv_consent_data_content);
                descriptionText.setText(feature.text);

                if (feature.checkable) {
                    SimpleChecker featureViewCb = contentItemView.findViewById(R.id.ck_consent_data_checker);
                    featureViewCb.setVisibility(View.VISIBLE);

                    // Only a stored true ticks the box. Because no listener has been set on this
                    // new view yet, this setChecked does not write back to the maps.
                    if (featureConsents.containsKey(moduleKey + "_" + feature.featureKey)
                            && featureConsents.get(moduleKey + "_" + feature.featureKey)) {
                        featureViewCb.setChecked(true);
                    }

                    featureViewCb.setOnCheckedChangeListener(new SimpleChecker.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            // Ticking a feature also stores the module as ticked through
                            // setFeatureConsent and ticks the module's box, whose own listener
                            // then runs the select-all check too. Unticking a feature leaves the
                            // module ticked.
                            setFeatureConsent(module.moduleKey, feature.featureKey, isChecked);
                            if (isChecked) {
                                moduleCheckBox.setChecked(isChecked);

                                boolean moduleAllSelected = true;
                                for (ConsentModule m : modules) {
                                    if (!m.mandatory && !Boolean.TRUE.equals(moduleConsents.get(m.moduleKey))) {
                                        moduleAllSelected = false;
                                    }
                                }

                                boolean featureAllSelected = true;
                                if (moduleAllSelected) {
                                    for (ConsentModule m : modules) {
                                        for (ConsentFeature c : m.features) {
                                            if (c.checkable && !Boolean.TRUE.equals(featureConsents.get(m.moduleKey + "_" + c.featureKey))) {
                                                featureAllSelected = false;
                                            }
                                        }
                                    }
                                }

                                if (moduleAllSelected && featureAllSelected) {
                                    FantasyConsentActivity activity = activityRef.get();
                                    if (activity != null && !activity.selectAllChecker.isChecked()) {
                                        SimpleChecker checker = activity.selectAllChecker;
                                        checker.checked = true;
                                        allSelected = true;
                                        checker.invalidate();
                                    }
                                }
                            } else {
                                FantasyConsentActivity activity = activityRef.get();
                                if (activity != null && activity.selectAllChecker.isChecked()) {
                                    SimpleChecker checker = activity.selectAllChecker;
                                    checker.checked = false;
                                    allSelected = false;
                                    checker.invalidate();
                                }
                            }
                        }
                    });

                } else {
                    // A feature that cannot be ticked, in a row where something can, keeps an
                    // invisible box so its space is reserved; otherwise the layout's default is
                    // kept.
                    if (isVisible) {
                        SimpleChecker featureViewCb = contentItemView.findViewById(R.id.ck_consent_data_checker);
                        featureViewCb.setVisibility(View.INVISIBLE);
                    }
                }
                llItemLayout.addView(contentItemView, itemParams);
            }

            // Every row except the last gets a space, a divider line and another space appended
            // after its features.
            if (position != this.moduleCount - 1) {
                if (llItemLayout != null && llItemLayout.getContext() != null) {
                    Context context = llItemLayout.getContext();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout spaceLayout = new LinearLayout(context);
                    spaceLayout.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.space_height));
                    llItemLayout.addView(spaceLayout, params);
                    spaceLayout = new LinearLayout(llItemLayout.getContext());
                    spaceLayout.setMinimumHeight(llItemLayout.getContext()
                            .getResources()
                            .getDimensionPixelSize(R.dimen.divider_height));
                    spaceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_line_color));
                    llItemLayout.addView(spaceLayout, params);
                    spaceLayout = new LinearLayout(llItemLayout.getContext());
                    spaceLayout.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.space_height));
                    llItemLayout.addView(spaceLayout, params);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return moduleCount;
        }

        @Override
        public final void onCheckedChanged(boolean isChecked) {
            allSelected = isChecked;
            for (ConsentModule m : modules) {
                if (!m.mandatory) {
                    setModuleConsent(m.moduleKey, isChecked);
                }

                for (ConsentFeature c : m.features) {
                    if (c.checkable) {
                        setFeatureConsent(m.moduleKey, c.featureKey, isChecked);
                    }
                }
            }
            notifyDataSetChanged();
        }

        static void setModuleConsent(String key, boolean isConsent) {
            moduleConsents.put(key, isConsent);
        }

        /**
         * A ticked feature also marks its module as consented, which is how a feature tick lets
         * the agree branch of onClick accept features of an optional module. An untick leaves the
         * module entry unchanged.
         */
        static void setFeatureConsent(String moduleKey, String featureKey, boolean isConsent) {
            featureConsents.put(moduleKey + "_" + featureKey, isConsent);
            if (isConsent) {
                setModuleConsent(moduleKey, true);
            }
        }
    }

}
