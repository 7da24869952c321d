/*
 * Holds a plugin's status and optional message in final fields; the one-argument constructor
 * leaves the message null.
 */
package unnamed;

/**
 * A plugin's answer to the page.
 */
public class JsCallResult {
    public enum Status {
        OK, NO_RESULT
    }

    public final Status status;
    public final String message;

    public JsCallResult(Status status) {
        this(status, null);
    }

    public JsCallResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }
}
