package unnamed;

/**
 * Whether applied patches wait for the next start.
 */
public class PatchStatus {

    public static boolean hasPendingUpdate() {
        // null when the folder doesn't exist yet, which counts as nothing pending.
        String[] applied = PatchLoader.appliedDir().list();
        return applied != null && applied.length > 0;
    }
}
