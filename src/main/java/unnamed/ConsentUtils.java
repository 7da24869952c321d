package unnamed;

import android.content.Context;

import java.util.List;

/**
 * What the consent screens leave out: what the user has already agreed to is not asked again.
 */
public final class ConsentUtils {
    private ConsentUtils() {
    }

    public static boolean isFeatureHidden(String moduleKey, String featureKey) {
        Integer state = ConsentManager.getInstance().recorder.get(moduleKey, featureKey);
        // No saved answer and a rejection (0) both leave the feature shown.
        return state != null && state == 1;
    }

    /**
     * A module is hidden when it has features and all of them are hidden.
     */
    public static boolean isModuleHidden(Context context, String moduleKey, List<ConsentModule.ConsentFeature> features) {
        // A null or empty feature list never hides the module, so it is still asked.
        if (features == null || features.isEmpty()) {
            return false;
        }
        for (ConsentModule.ConsentFeature f : features) {
            if (!isFeatureHidden(moduleKey, f.featureKey)) {
                return false;
            }
        }
        return true;
    }
}
