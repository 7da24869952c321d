package com.welmero.update.busniness;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;

import unnamed.ApkUpdateInfo;

/**
 * 用于处理升级时的 deep link，见 {@link ApkUpdateInfo#deepLink}.
 */
@Keep
public interface DeepLinkHandler {
    /**
     * 处理升级时的 deep link - {@link ApkUpdateInfo#deepLink}.
     *
     * @return 处理了 deep link，返回 true；未处理或者不关心 deep link，返回 false
     */
    boolean handleDeepLink(Context appContext, ApkUpdateInfo info, String deepLink);

    /**
     * 一般的 deep link handler，处理 Google Market 类型的 deep link.
     */
    public final static class MarketDeepLinkHandler implements DeepLinkHandler {
        /**
         * Package-private constructor. Outside code gets this handler through
         * DeepLinkConfig.handleDeepLink2.
         */
        MarketDeepLinkHandler() {
        }

        @Override
        public final boolean handleDeepLink(Context appContext, ApkUpdateInfo info, String deepLink) {
            // Google Play，使用特殊的Uri打开
            if (info.hasDeepLink() && info.deepLink.startsWith("market://details?")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(deepLink));
                // NEW_TASK is needed because appContext may be a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // An exception here, for example when no activity can handle the Uri, is reported
                // as not handled instead of being thrown.
                try {
                    appContext.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * 无操作的 deep link handler.
     *
     */
    public final static class NoOpDeepLinkHandler implements DeepLinkHandler {
        /**
         * Default handler. Returning false lets DeepLinkConfig fall back to the market handler.
         */
        @Override
        public final boolean handleDeepLink(Context appContext, ApkUpdateInfo info, String deepLink) {
            return false;
        }
    }
}
