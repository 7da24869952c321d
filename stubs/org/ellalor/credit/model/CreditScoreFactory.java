// Stand-in for the app maker's reward service: the signed-in account's cash and points, as kept
// in the "credit" preferences under "<account>.cash" and "<account>.points"; 0 when none.
package org.ellalor.credit.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.ellalor.account.core.api.EllalorAccountManager;
import org.ellalor.account.core.model.Account;

public final class CreditScoreFactory {
    private CreditScoreFactory() {
    }

    private static SharedPreferences credit(Context context) {
        return context.getSharedPreferences("credit", Context.MODE_PRIVATE);
    }

    public static float getBoonValue(Context context) {
        Account account = EllalorAccountManager.getCurrentAccount(context);
        return account == null ? 0 : credit(context).getFloat(account.mSupaNo + ".cash", 0);
    }

    public static int getScore(Context context) {
        Account account = EllalorAccountManager.getCurrentAccount(context);
        return account == null ? 0 : credit(context).getInt(account.mSupaNo + ".points", 0);
    }
}
