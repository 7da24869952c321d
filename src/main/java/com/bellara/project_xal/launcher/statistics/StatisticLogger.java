/*
 * Writes an event id to the shared Analytics log under the reporter name "StatisticLogger".
 */
package com.bellara.project_xal.launcher.statistics;

import unnamed.Analytics;

/**
 * 统计事件.
 */
public final class StatisticLogger {
    private StatisticLogger() {
    }

    public static void log(int eventId) {
        Analytics.log("StatisticLogger", eventId);
    }
}
