/*
 * Logs the consent screens' exposure, agree and reject events to Analytics under
 * "ConsentReporter", each keyed by the consent key.
 */
package unnamed;

import java.util.List;

/**
 * The consent screens' reports.
 */
public final class ConsentReporter {
    private ConsentReporter() {
    }

    public static void reportExposure(String consentKey) {
        Analytics.log("ConsentReporter", "exposure", "key", consentKey);
    }

    /**
     * mode and keys are logged as given; the keys list appears in its toString form, such as [a,
     * b].
     */
    public static void reportAgree(String consentKey, String mode, List<String> keys) {
        Analytics.log("ConsentReporter", "agree", "key", consentKey, "mode", mode, "keys", keys);
    }

    public static void reportReject(String consentKey, String mode, List<String> keys) {
        Analytics.log("ConsentReporter", "reject", "key", consentKey, "mode", mode, "keys", keys);
    }
}
