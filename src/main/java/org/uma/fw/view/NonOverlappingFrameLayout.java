/*
 * A FrameLayout that reports its content as never overlapping, so alpha fades can skip the
 * offscreen layer, and that lets an optional listener decide whether touch events are taken from
 * its children.
 */
package org.uma.fw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class NonOverlappingFrameLayout extends FrameLayout {

    /**
     * While null, interception falls back to the default FrameLayout behaviour.
     */
    private OnTouchListener interceptTouchListener;

    public NonOverlappingFrameLayout(Context context) {
        super(context);
    }

    public NonOverlappingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonOverlappingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When a listener is set, its return value alone decides; returning true steals the
        // gesture from the children.
        if (interceptTouchListener != null) {
            return interceptTouchListener.onTouch(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnInterceptTouchListener(OnTouchListener l) {
        interceptTouchListener = l;
    }
}
