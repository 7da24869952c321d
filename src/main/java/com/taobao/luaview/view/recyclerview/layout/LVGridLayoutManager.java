/*
 * Grid layout manager built from an LVRecyclerView: it takes the view's context, a column count
 * (one by default), and a span lookup driven by that view.
 */
package com.taobao.luaview.view.recyclerview.layout;

import android.support.v7.widget.GridLayoutManager;

import com.taobao.luaview.view.LVRecyclerView;

import unnamed.GridSpanLookup;

/**
 * 继承自 GridLayoutManager, 使用 LVRecyclerView 提供的 span 信息
 */
public class LVGridLayoutManager extends GridLayoutManager {

    public LVGridLayoutManager(LVRecyclerView recyclerView) {
        this(recyclerView, 1);
    }

    public LVGridLayoutManager(LVRecyclerView recyclerView, int column) {
        super(recyclerView.getContext(), column);
        // Replaces GridLayoutManager's default lookup, which gives every item one span, so each
        // item's width in columns comes from GridSpanLookup.
        setSpanSizeLookup(new GridSpanLookup(recyclerView));
    }
}
