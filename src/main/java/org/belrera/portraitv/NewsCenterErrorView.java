package org.belrera.portraitv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The feed's error state; the page retries when it is tapped.
 */
public class NewsCenterErrorView extends TextView {
    /**
     * This is the constructor used when the view is inflated from layout XML.
     */
    public NewsCenterErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
