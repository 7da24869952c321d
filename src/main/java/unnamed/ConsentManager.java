package unnamed;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the user's consent answers for the app's process.
 */
public class ConsentManager {
    private static final ConsentManager INSTANCE = new ConsentManager();

    public final Recorder recorder = new Recorder();

    private ConsentManager() {
    }

    public static ConsentManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the latest state for each module and feature.
     */
    public static class Recorder {
        private final ConcurrentHashMap<String, Integer> states = new ConcurrentHashMap<>();

        /**
         * The concurrent map lets saves and reads come from different threads. A later record for
         * the same pair replaces the earlier state.
         */
        public void save(List<ConsentRecord> records) {
            for (ConsentRecord r : records) {
                states.put(r.moduleKey + "_" + r.featureKey, r.state);
            }
        }

        /**
         * @return the saved state, or null when the user has not answered
         */
        public Integer get(String moduleKey, String featureKey) {
            // A null key is joined as the text null.
            return states.get(moduleKey + "_" + featureKey);
        }
    }
}
