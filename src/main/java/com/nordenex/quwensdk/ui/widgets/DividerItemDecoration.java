/*
 * Reserves a thin gap after each list child and paints a rectangle of the same size into it.
 * Offsets and drawing share one size, so the paint exactly fills the gap. For a vertical list the
 * gap is below each child; for a horizontal one it is to the right. Any orientation value other
 * than vertical is treated as horizontal.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordenex.quwensdk.R;

/**
 * 列表条目间的分割线，orientation 为 LinearLayoutManager.VERTICAL（1）或 HORIZONTAL（0）
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // One density-independent pixel, truncated to whole pixels and at least 1. Density 2.75
        // gives 2 px and density 0.75 gives 1 px.
        this.size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        paint.setColor(context.getResources().getColor(R.color.quwen_divider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Space goes only under each item, so the last item also gets a gap below it.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only children attached at the moment are drawn, so dividers follow scrolling on each
        // frame.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
