// Stand-in for the account service's account model (a sign-in service, not rebuilt here).
package org.ellalor.account.core.model;

public class Account {
    public String mNickName;
    public String mPictureUrl;
    public int mLoginType;
    public String mSupaNo;
}
