/*
 * An ad feed item compared by identity, so two ads with equal content remain distinct items in
 * lists.
 */
package unnamed;

/**
 * An ad in the video feed.
 */
public class AdItem extends VideoItem {
    public AdItem(AdContent content) {
        super(content);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
