/*
 * Staggered grid layout manager whose single-argument constructor picks the column count from the
 * screen width; the other takes span count and orientation as given.
 */
package com.taobao.luaview.view.recyclerview.layout;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;

import unnamed.LayoutConstants;

public class LVStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    // span 数量 = 屏幕宽度 / 列宽
    public LVStaggeredGridLayoutManager(Context context) {
        // For example, a 1080 px wide screen with a column width of 360 gives 3 vertical spans;
        // the int cast drops any fraction.
        this((int) (context.getApplicationContext().getResources().getDisplayMetrics().widthPixels / LayoutConstants.COLUMN_WIDTH), VERTICAL);
    }

    public LVStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

}
