package unnamed;

import java.io.Serializable;

/**
 * One item of the video feed. Items are equal when their contents have the same id, so an item
 * that travelled in an intent is found again in the feed.
 */
public class VideoItem implements Serializable {
    public Content content;

    public VideoItem(Content content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        // The same class is required, so a VideoItem never equals a DetailVideoItem with the same
        // id. An item without content equals nothing, not even itself.
        return o instanceof VideoItem && o.getClass() == getClass() && content != null
                && ((VideoItem) o).content != null && ((VideoItem) o).content.id == content.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, e.g. id 5 gives 5; items that are equal get the same
        // hash.
        return content == null ? 0 : (int) (content.id ^ (content.id >>> 32));
    }
}
