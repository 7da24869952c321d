package unnamed;

/**
 * A video's content as its detail request gives it.
 */
public class DetailContent extends Content {
}
