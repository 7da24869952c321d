// Stand-in for the account service (a sign-in service, not rebuilt here): signed out until a run
// signs in through login, which signs in one local account for the app's process.
package org.ellalor.account.core.api;

import android.content.Context;

import org.ellalor.account.core.model.Account;

public final class EllalorAccountManager {
    private static Account current;

    private EllalorAccountManager() {
    }

    public static synchronized Account login(Context context) {
        if (current == null) {
            Account account = new Account();
            account.mNickName = "Local user";
            account.mPictureUrl = "";
            account.mLoginType = 0;
            account.mSupaNo = "local";
            current = account;
        }
        return current;
    }

    public static synchronized void logout(Context context) {
        current = null;
    }

    public static synchronized Account getCurrentAccount(Context context) {
        return current;
    }

    public static synchronized boolean isLogined(Context context) {
        return current != null;
    }
}
