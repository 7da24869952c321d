package unnamed;

import android.content.Context;

import com.elretix.ElreTix;

/**
 * After the process that held old code has been ended, the patch check runs again.
 */
public class PatchProcessHelper {

    public static void onProcessKilled(Context context) {
        // The check runs through ElreTix, so ElreTix is set up first.
        ElreTix.init(context);
        ElreTix.startCheckService();
    }
}
