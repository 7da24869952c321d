package unnamed;

/**
 * The feed item of a video loaded by its detail.
 */
public class DetailVideoItem extends VideoItem {
    /**
     * Accepts only DetailContent, the type that fetchDetail fills.
     */
    public DetailVideoItem(DetailContent content) {
        super(content);
    }
}
