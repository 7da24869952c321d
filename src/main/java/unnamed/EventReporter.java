/*
 * Builds insertion-ordered key/value maps and passes them to Analytics.log, flattened back into
 * alternating keys and values.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The guide's event reports.
 */
public final class EventReporter {
    private EventReporter() {
    }

    public static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        // Pairs are taken two at a time, and a trailing key without a value is dropped:
        // params("a", "1", "b") gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    public static void report(int eventId, Map<String, String> params) {
        Object[] keyValues = new Object[params.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> e : params.entrySet()) {
            keyValues[i++] = e.getKey();
            keyValues[i++] = e.getValue();
        }
        Analytics.log("EventReporter", eventId, keyValues);
    }
}
