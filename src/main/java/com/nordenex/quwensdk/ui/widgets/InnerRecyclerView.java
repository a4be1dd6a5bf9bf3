/*
 * Lets a horizontal list nested in another list keep its own gesture. On finger down it asks the
 * outer list and the pull-to-refresh container not to intercept the touch. On up or cancel it
 * allows them to intercept again. Parents that were never set are skipped. The request is made
 * before the event goes on to normal dispatch.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 嵌在列表里的横向列表：手指按下时，外层列表和下拉刷新不拦截这次触摸
 */
public class InnerRecyclerView extends RecyclerView {

    private RecyclerView parentRecyclerView;
    private ViewGroup parentPullToRefreshLayout;

    public InnerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentRecyclerView(RecyclerView parentRecyclerView) {
        this.parentRecyclerView = parentRecyclerView;
    }

    public void setParentPullToRefreshLayout(ViewGroup parentPullToRefreshLayout) {
        this.parentPullToRefreshLayout = parentPullToRefreshLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Move events are left alone, because the flag set on down lasts for the whole gesture
        // until up or cancel clears it.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean disallow = action == MotionEvent.ACTION_DOWN;
            if (parentRecyclerView != null) parentRecyclerView.requestDisallowInterceptTouchEvent(disallow);
            if (parentPullToRefreshLayout != null) parentPullToRefreshLayout.requestDisallowInterceptTouchEvent(disallow);
        }
        return super.dispatchTouchEvent(ev);
    }
}
