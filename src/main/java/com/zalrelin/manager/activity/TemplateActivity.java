/*
 * Shows a consent prompt built from a parcelled ConsentData and reports the user's choice.
 * onCreate reads the time key and data from the launching intent, then renders the title, subtitle
 * and a text list of module descriptions and visible features. A click on either button splits
 * each module's features into agree and reject modules held in two fields. saveFeatureChoices then
 * stores them as records through ConsentManager's recorder, and the outcome is broadcast within
 * the app's own package before the activity finishes. The two fields start empty and are only
 * appended to, and saving must follow the split because it reads them.
 */
package com.zalrelin.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConsentData;
import unnamed.ConsentManager;
import unnamed.ConsentModule;
import unnamed.ConsentModule.ConsentFeature;
import unnamed.ConsentRecord;
import unnamed.ConsentUtils;
import unnamed.R;

public class TemplateActivity extends Activity implements OnClickListener {

    /**
     * Per-module groups of features to record with value 1 and send as agree_feature; a module is
     * added only when it has at least one agreed feature.
     */
    private ArrayList<ConsentModule> agreeFeatures;
    /**
     * Per-module groups of features to record with value 0 and send as reject_feature; empty
     * groups are never added.
     */
    private ArrayList<ConsentModule> rejectFeatures;

    private ConsentData dataWrapper;
    private TextView titleView;
    private TextView subtitleView;
    private TextView featureView;

    private View agreeButton;

    private View rejectButton;

    /**
     * Copied from the launching intent and echoed back in the result broadcast so the receiver can
     * match the answer to its request.
     */
    private long timeKey;

    public TemplateActivity() {
        this.agreeFeatures = new ArrayList<ConsentModule>();
        this.rejectFeatures = new ArrayList<ConsentModule>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_layout);
        // Falls back to 0 when the intent has no time_key extra.
        timeKey = getIntent().getLongExtra("time_key", 0);
        dataWrapper = getIntent().getParcelableExtra("data_wrapper");
        // These log lines read modules.get(0), so the intent must carry a non-null data_wrapper
        // with at least one module.
        Log.v("XPC", "dataWrapper=" + dataWrapper.version);
        Log.v("XPC", "dataWrapper=" + dataWrapper.header);
        Log.v("XPC", "dataWrapper=" + dataWrapper.title);
        Log.v("XPC", "dataWrapper=" + dataWrapper.subTitle);
        Log.v("XPC", "dataWrapper=" + dataWrapper.modules.get(0).moduleKey);
        Log.v("XPC", "dataWrapper=" + dataWrapper.modules.get(0).descriptions);
        // For a module with description "A" and one marked feature "Camera", the text becomes
        // "A\n\t\tCamera\t\tx\n"; descriptions come first, then the features, module by module.
        StringBuilder builder = new StringBuilder();
        for (ConsentModule consentModule : dataWrapper.modules) {
            for (String desc : consentModule.descriptions) {
                builder.append(desc);
                builder.append("\n");
            }
            for (ConsentFeature feature : consentModule.features) {
                // Hidden features are only left out of the displayed text; they are still split,
                // saved and broadcast on click.
                boolean hidden = ConsentUtils.isFeatureHidden(consentModule.moduleKey, feature.featureKey);
                if (hidden) continue;
                builder.append("\t\t" + feature.text);
                if (feature.marked) {
                    builder.append("\t\tx");
                }
                builder.append("\n");
            }
        }
        this.agreeButton = findViewById(R.id.agree);
        this.rejectButton = findViewById(R.id.reject);
        this.titleView = findViewById(R.id.title);
        this.subtitleView = findViewById(R.id.subtitle);
        this.featureView = findViewById(R.id.feature);

        this.titleView.setText(this.dataWrapper.title);
        this.subtitleView.setText(this.dataWrapper.subTitle);
        this.featureView.setText(builder.toString());

        this.agreeButton.setOnClickListener(this);
        this.rejectButton.setOnClickListener(this);
    }

    /**
     * Puts every feature of every module into a reject group. The per-module agree list stays
     * empty, so nothing is added to the agreeFeatures field here.
     */
    private void prepareRejectFeatures() {
        for (ConsentModule module : this.dataWrapper.modules) {
            ConsentModule agreeModule = new ConsentModule();
            ConsentModule rejectModule = new ConsentModule();

            agreeModule.moduleKey = module.moduleKey;
            rejectModule.moduleKey = module.moduleKey;
            ArrayList<ConsentFeature> agreeFeatures = new ArrayList<ConsentFeature>();
            ArrayList<ConsentFeature> rejectFeatures = new ArrayList<ConsentFeature>();
            for (ConsentFeature feature : module.features) {
                rejectFeatures.add(feature);
            }
            agreeModule.features = agreeFeatures;
            rejectModule.features = rejectFeatures;
            if (agreeModule.features.size() > 0) {
                this.agreeFeatures.add(agreeModule);
            }
            if (rejectModule.features.size() > 0) {
                this.rejectFeatures.add(rejectModule);
            }
        }
    }

    /**
     * Turns each feature in the agree groups into a record valued 1 and each feature in the reject
     * groups into one valued 0. The two lists are saved in separate calls, and a list is saved
     * even when it is empty.
     */
    private void saveFeatureChoices() {
        if (this.agreeFeatures != null) {
            List<ConsentRecord> consentRecords = new ArrayList<ConsentRecord>();
            for (ConsentModule module : this.agreeFeatures) {
                for (ConsentFeature feature : module.features) {
                    consentRecords.add(new ConsentRecord(module.moduleKey, feature.featureKey, 1));
                }
            }
            ConsentManager.getInstance().recorder.save(consentRecords);
        }
        if (this.rejectFeatures != null) {
            List<ConsentRecord> consentRecords = new ArrayList<ConsentRecord>();
            for (ConsentModule module : this.rejectFeatures) {
                for (ConsentFeature feature : module.features) {
                    consentRecords.add(new ConsentRecord(module.moduleKey, feature.featureKey, 0));
                }
            }
            ConsentManager.getInstance().recorder.save(consentRecords);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.agreeButton) {
            for (ConsentModule module : this.dataWrapper.modules) {
                ConsentModule agreeModule = new ConsentModule();
                ConsentModule rejectModule = new ConsentModule();

                agreeModule.moduleKey = module.moduleKey;
                rejectModule.moduleKey = module.moduleKey;
                // Inside this loop these locals shadow the fields of the same names; the fields
                // are reached through this.
                ArrayList<ConsentFeature> agreeFeatures = new ArrayList<ConsentFeature>();
                ArrayList<ConsentFeature> rejectFeatures = new ArrayList<ConsentFeature>();
                // marked features are rejected even when the user agrees
                for (ConsentFeature feature : module.features) {
                    // For a module with features A (marked) and B, B goes to the agree group and A
                    // to the reject group.
                    if (feature.marked) {
                        rejectFeatures.add(feature);
                    } else {
                        agreeFeatures.add(feature);
                    }
                }
                agreeModule.features = agreeFeatures;
                rejectModule.features = rejectFeatures;
                if (agreeModule.features.size() > 0) {
                    this.agreeFeatures.add(agreeModule);
                }
                if (rejectModule.features.size() > 0) {
                    this.rejectFeatures.add(rejectModule);
                }
            }
            // Runs after the split so the records match it; from here on, agreeFeatures and
            // rejectFeatures name the fields again.
            saveFeatureChoices();
            Intent intent = new Intent("com.permission.user.operation");
            // Restricts delivery of the broadcast to receivers in this app's own package.
            intent.setPackage(getPackageName());
            // 0 signals agreement; the reject path sends 1 and carries no agree_feature extra.
            intent.putExtra("result", 0);
            intent.putExtra("time_key", timeKey);
            intent.putParcelableArrayListExtra("agree_feature", agreeFeatures);
            intent.putParcelableArrayListExtra("reject_feature", rejectFeatures);
            sendBroadcast(intent);
        } else if (v == this.rejectButton) {
            // Every feature is saved as rejected, then broadcast.
            prepareRejectFeatures();
            saveFeatureChoices();
            Intent intent = new Intent("com.permission.user.operation");
            intent.setPackage(getPackageName());
            intent.putExtra("result", 1);
            intent.putParcelableArrayListExtra("reject_feature", rejectFeatures);
            intent.putExtra("time_key", timeKey);
            sendBroadcast(intent);
        }
        // Reached for any clicked view, so the prompt closes after a single choice.
        finish();
    }
}
