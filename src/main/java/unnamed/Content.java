package unnamed;

import java.io.Serializable;

/**
 * What a feed item shows and plays: its title, the video's url and the page it links to.
 */
public class Content implements Serializable {
    /**
     * AdContent extends this, and its ad field is not part of the serialized form.
     */
    public long id;
    public String title;
    public String videoUrl;
    public String link;
}
