/*
 * Linear layout manager that catches an IndexOutOfBoundsException thrown during layout and writes
 * it to the error log instead of rethrowing it. Exceptions of any other type still propagate to
 * the caller.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * 数据在两次通知之间被改动时，RecyclerView 布局会抛出 IndexOutOfBoundsException；这里吞掉它，
 * 下一次通知再重新布局
 */
public class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("SafeLinearLayoutManager", "inconsistent adapter: " + e);
        }
    }
}
