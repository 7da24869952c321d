package unnamed;

/**
 * A patch file that can't be applied; the message names the file.
 */
public class PatchException extends Exception {
    /**
     * The message is all a caller gets; no cause is attached.
     */
    public PatchException(String message) {
        super(message);
    }
}
