package unnamed;

/**
 * Usage of one app: last update time and total, mobile and Wi-Fi time.
 */
public class UsageStats {
    /**
     * Plain fields, all 0 until set.
     */
    public long lastUpdate;
    public long totalTime;
    public long mobileTime;
    public long wifiTime;
}
