/*
 * Holds the deep link for an upgrade; hasDeepLink is false for a null or empty link.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 升级信息：升级时要处理的 deep link.
 */
public class ApkUpdateInfo {
    public String deepLink;

    public boolean hasDeepLink() {
        return !TextUtils.isEmpty(deepLink);
    }
}
