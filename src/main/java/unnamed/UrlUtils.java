package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Links that the app opens itself: those of its own scheme.
 */
public final class UrlUtils {
    public static final String SCHEME = "sextans://";

    private UrlUtils() {
    }

    public static boolean canHandle(String url) {
        return url != null && url.startsWith(SCHEME);
    }

    /**
     * Opens the link in the app's own screen for it, with the given transition when not 0, and
     * closes the current screen when asked.
     */
    public static void open(Activity activity, String url, boolean finishCurrent, int enterAnim, int exitAnim) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Limited to this app's package, so only its own screens can take the link.
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
        // 0 for both keeps the default transition; this call has to follow startActivity to take
        // effect.
        if (enterAnim != 0 || exitAnim != 0) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
        if (finishCurrent) {
            // Finished after the start, so the new screen is already launched.
            activity.finish();
        }
    }
}
