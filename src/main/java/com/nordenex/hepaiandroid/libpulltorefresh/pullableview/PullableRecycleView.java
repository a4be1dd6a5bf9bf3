/*
 * A RecyclerView that tells PullToRefreshLayout, through canScrollVertically, when it sits at
 * either end of its scroll range.
 */
package com.nordenex.hepaiandroid.libpulltorefresh.pullableview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 可下拉刷新、上拉加载的 RecyclerView
 */
public class PullableRecycleView extends RecyclerView {

    public PullableRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 已到顶部，可下拉刷新 */
    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }

    /** 已到底部，可上拉加载 */
    public boolean canPullUp() {
        // A list with no adapter or no items never allows an upward pull, so a load-more cannot
        // start on an empty list.
        return getAdapter() != null && getAdapter().getItemCount() > 0 && !canScrollVertically(1);
    }
}
