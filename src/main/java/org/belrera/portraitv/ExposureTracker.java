/*
 * Watches a RecyclerView and reports the first child that is at least percent visible. It checks
 * after every global layout and each time a scroll becomes idle. Each check considers only that
 * first qualifying child. When distinct is set, lastExposed stops the same position from being
 * reported twice in a row.
 */
package org.belrera.portraitv;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells which item of a list is at least the given percent in view, after each layout and when a
 * scroll comes to rest; with distinct, an item is told again only after another one was.
 */
public class ExposureTracker {
    private final int percent;
    private final boolean distinct;
    private final ExposureListener listener;
    /**
     * Starts at NO_POSITION, so the first qualifying item is always reported, even with distinct
     * set.
     */
    private int lastExposed = RecyclerView.NO_POSITION;

    public ExposureTracker(int percent, boolean distinct, ExposureListener listener) {
        this.percent = percent;
        this.distinct = distinct;
        this.listener = listener;
    }

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                check(recyclerView);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    check(rv);
                }
            }
        });
    }

    private void check(RecyclerView recyclerView) {
        Rect visible = new Rect();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int height = child.getHeight();
            // Skips children of zero height and those with nothing on screen; getLocalVisibleRect
            // fills visible with the part that is shown.
            if (height == 0 || !child.getLocalVisibleRect(visible)) {
                continue;
            }
            // The test stays in integers: a child 800 high at percent 50 needs at least 400
            // visible, since 400*100 >= 800*50.
            if (visible.height() * 100 >= height * percent) {
                int position = recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && (!distinct || position != lastExposed)) {
                    lastExposed = position;
                    listener.onExposed(position);
                }
                // Stops at the first qualifying child even when it was not reported, so a child
                // further down is never reported in the same check.
                return;
            }
        }
    }
}
