package unnamed;

/**
 * The server's answer to a detail request.
 */
public class DetailResponse {
    /**
     * Set only when parsing succeeds; fetchDetail puts a DetailContent here.
     */
    public Content content;
}
