/*
 * A URLSpan drawn in the app's primary color with an underline. Its click opens only http and
 * https links through the default URLSpan handling, and then always runs an optional extra
 * listener.
 */
package com.zalrelin.guide.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import unnamed.EventReporter;
import unnamed.GuideSdk;
import unnamed.R;

/**
 * URL类型的超链接样式
 */
public class FantasyUrlSpan extends URLSpan {

    public static String localUrlFormat = "fantasy_local://#%s";

    public static int mode = 1;

    private final int color;

    private final View.OnClickListener clickListener;

    public FantasyUrlSpan(Context context, String url, View.OnClickListener onClickListener) {
        super(url);
        color = context.getResources().getColor(R.color.fan_primary_color);
        this.clickListener = onClickListener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(this.color);
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View view) {
        final String url = getURL();
        // Empty or non-web URLs skip the builder check, the event report and the default open, but
        // they still reach clickListener below.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            if (GuideSdk.getInstance().builder == null) {
                // Throws before reporting or opening anything when GuideSdk has no builder.
                throw new IllegalStateException("builder should be init..");
            }

            EventReporter.report(67262581, EventReporter.params("web_url", url));

            super.onClick(view);
        }
        if (clickListener != null)
            clickListener.onClick(view);
    }
}
