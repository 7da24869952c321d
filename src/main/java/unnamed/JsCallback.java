package unnamed;

/**
 * The page's side of a plugin call; the page's host implements it.
 */
public interface JsCallback {
    /**
     * May be called after exec has returned, when the answer is deferred.
     */
    void sendResult(JsCallResult result);
}
