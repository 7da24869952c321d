/*
 * A single process-wide holder for the app's services, created eagerly. Its EventService writes an
 * event id and a Bundle's entries to Analytics.
 */
package unnamed;

import android.os.Bundle;

/**
 * The app's services.
 */
public final class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    public final EventService eventService = new EventService();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * The app's event log.
     */
    public static class EventService {
        public void logEvent(int eventId, Bundle values) {
            // Two slots per entry, key then value. A 3-entry Bundle fills 6 slots, in the order
            // keySet gives.
            Object[] keyValues = new Object[values.size() * 2];
            int i = 0;
            for (String key : values.keySet()) {
                keyValues[i++] = key;
                keyValues[i++] = values.get(key);
            }
            Analytics.log("EventService", eventId, keyValues);
        }
    }
}
