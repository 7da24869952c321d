/*
 * Writes the portrait video feed's events to the Analytics log under "ReportHelper", passing
 * module and content ids as key/value pairs.
 */
package org.belrera.portraitv;

import unnamed.Analytics;
import unnamed.Content;
import unnamed.ModuleInfo;

/**
 * The video feed's reports.
 */
public final class ReportHelper {
    private ReportHelper() {
    }

    public static void reportBackClick() {
        Analytics.log("ReportHelper", "portrait_back_click");
    }

    public static void reportPause(ModuleInfo module) {
        // A null module is still logged, with the value null, rather than being left out.
        Analytics.log("ReportHelper", "portrait_pause", "module", module == null ? null : module.moduleId);
    }

    public static void reportResume() {
        Analytics.log("ReportHelper", "portrait_resume");
    }

    /**
     * The event argument names the record; stayTime is logged unchanged under "stay".
     */
    public static void reportShowDuration(String event, Content content, int channelId, long stayTime, ModuleInfo module) {
        Analytics.log("ReportHelper", event, "content", content == null ? null : content.id, "channel", channelId,
                "stay", stayTime, "module", module == null ? null : module.moduleId);
    }
}
