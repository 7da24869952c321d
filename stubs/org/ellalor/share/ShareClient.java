// Replacement for the share library, which is not served: sends the title, content and link to
// the share package with ACTION_SEND and tells the builder's callback whether that started.
package org.ellalor.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class ShareClient {
    private ShareClient() {
    }

    public interface Callback {
        void onShareResult(boolean shared);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static void share(Builder builder) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(builder.sharePackage)) {
            intent.setPackage(builder.sharePackage);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, builder.shareTitle);
        String text = TextUtils.isEmpty(builder.shareLink) ? builder.shareContent
                : builder.shareContent + "\n" + builder.shareLink;
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean shared;
        try {
            builder.context.startActivity(intent);
            shared = true;
        } catch (Exception e) {
            shared = false;
        }
        if (builder.callback != null) {
            builder.callback.onShareResult(shared);
        }
    }

    public static final class Builder {
        final Context context;
        String sharePackage;
        String shareTitle;
        String shareContent;
        String shareLink;
        String shareType;
        Callback callback;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setSharePackage(String sharePackage) {
            this.sharePackage = sharePackage;
            return this;
        }

        public Builder setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
            return this;
        }

        public Builder setShareContent(String shareContent) {
            this.shareContent = shareContent;
            return this;
        }

        public Builder setShareLink(String shareLink) {
            this.shareLink = shareLink;
            return this;
        }

        public Builder setShareType(String shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }
    }
}
