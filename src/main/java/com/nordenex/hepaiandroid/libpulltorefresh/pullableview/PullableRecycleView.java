package com.nordenex.hepaiandroid.libpulltorefresh.pullableview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 可下拉刷新、上拉加载的 RecyclerView
 */
public class PullableRecycleView extends RecyclerView implements Pullable {

    public PullableRecycleView(Context context) {
        super(context);
    }

    public PullableRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return getAdapter() != null && getAdapter().getItemCount() > 0 && !canScrollVertically(1);
    }
}
