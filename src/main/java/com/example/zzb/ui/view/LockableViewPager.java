/*
 * A ViewPager whose interception of swipes can be turned off with setLock(true), which leaves
 * gestures to its children. While unlocked, it intercepts as the stock ViewPager does.
 */
package com.example.zzb.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockableViewPager extends ViewPager {

    boolean locked;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // This override only stops the pager from taking gestures from its children; onTouchEvent
        // is left as is.
        if (locked)
            return false;
        return super.onInterceptTouchEvent(event);
    }

    public void setLock(boolean b) {
        locked = b;
    }

}
