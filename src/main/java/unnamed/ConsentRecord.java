package unnamed;

/**
 * The user's answer for one feature of a module: state 1 agreed, 0 rejected.
 */
public class ConsentRecord {
    public final String moduleKey;
    public final String featureKey;
    /**
     * Stored as given; ConsentUtils treats only 1 as agreed.
     */
    public final int state;

    public ConsentRecord(String moduleKey, String featureKey, int state) {
        this.moduleKey = moduleKey;
        this.featureKey = featureKey;
        this.state = state;
    }
}
