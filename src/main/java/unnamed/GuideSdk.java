package unnamed;

/**
 * The guide: holds the settings that the app gives it when it starts the guide.
 */
public final class GuideSdk {
    private static final GuideSdk INSTANCE = new GuideSdk();

    /**
     * volatile, so a builder set by init on one thread is seen on others; null until init runs.
     */
    public volatile Builder builder;

    private GuideSdk() {
    }

    public static GuideSdk getInstance() {
        return INSTANCE;
    }

    public void init(Builder builder) {
        this.builder = builder;
    }

    /**
     * The guide's settings.
     */
    public static class Builder {
    }
}
