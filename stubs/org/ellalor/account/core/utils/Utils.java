// Stand-in for the account service's helper (a sign-in service, not rebuilt here).
package org.ellalor.account.core.utils;

import android.content.Context;
import android.content.Intent;

public final class Utils {
    private Utils() {
    }

    public static boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
