package unnamed;

import org.belrera.advertising.middleware.nativead.NativeAd;

/**
 * An ad's content in the feed.
 */
public class AdContent extends Content {
    /**
     * Transient, so it is left out when the Serializable Content is written and reads back as
     * null.
     */
    public transient NativeAd nativeAd;
}
