/*
 * A ListView that reports reaching the end of its data and stopping its scroll to a
 * ScrollStateListener, tracks the finger's last vertical direction, and can be locked against
 * touch. init installs the scroll listener. onScroll records whether the last item is visible;
 * when scrolling becomes idle, the view requests more data if the last item is visible, then
 * reports the stop. onInterceptTouchEvent and onTouchEvent share downX, downY and lastY, and
 * ACTION_DOWN seeds them. When needStopScroll is set, a lift after an upward drag is consumed and
 * reported to the OnStopScrollListener instead of reaching ListView.
 */
package com.example.zzb.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalvaza.launcher3d.common.Logger;

public class ScrollUpdateListView extends ListView {
    /**
     * When true, a lift or cancel that follows an upward finger move is consumed in onTouchEvent
     * instead of passing to ListView.
     */
    boolean needStopScroll;
    OnStopScrollListener stopScrollListener;

    public interface OnStopScrollListener {
        void onStopScroll();
    }

    /**
     * Set on each move in onTouchEvent: true when the finger's y decreased since the previous
     * event.
     */
    boolean scrollingDown;
    private float lastY;
    private boolean locked;

    public ScrollUpdateListView(Context context) {
        super(context);
        init(context);
    }

    public ScrollUpdateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollUpdateListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // touchSlop is the system distance, in pixels, before a move counts as a drag. All three
        // constructors call init, so it is set before any touch arrives.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Any later call to setOnScrollListener replaces this listener, and the bottom and idle
        // reporting below then stops.
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // For example, first 10 + visible 6 ≥ total 16 means the last item is visible. An
                // empty list (0 + 0 ≥ 0) also counts as at the bottom.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    setBottom(true);
                } else {
                    setBottom(false);
                }
                if (needDataListener != null) {
                    needDataListener.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // On becoming idle, more data is requested only if the list is at the bottom;
                    // onScrollStop is sent either way.
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        setBusy(false);
                        if (isAtBottom()) {
                            notifyNeedData();
                        }
                        if (needDataListener != null) {
                            needDataListener.onScrollStop();
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        setBusy(true);
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        setBusy(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isScrollingDown() {
        return scrollingDown;
    }

    /**
     * True while the list is touch-scrolling or flinging, false once it is idle.
     */
    private boolean busy;

    private boolean scrollUp;

    private boolean atBottom;

    ScrollStateListener needDataListener;

    public boolean isAtBottom() {
        return atBottom;
    }

    public void notifyNeedData() {
        if (needDataListener != null) {
            needDataListener.onScrollToEnd();
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
    }

    private float downX;
    private float downY;
    private float touchSlop;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        // ACTION_MASK strips the pointer-index bits so that multi-touch events still match these
        // cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // lastY is seeded here so that onTouchEvent's first move delta is measured from
                // the down point.
                lastY = y;
                break;

            case MotionEvent.ACTION_MOVE: {
                final float dx = Math.abs(x - downX);
                final float dy = Math.abs(y - downY);
                if (locked) {
                    return false;
                }
                else
                if (dx > touchSlop && dy > touchSlop) {
                    // Only after both axes pass the slop does the list decide: it takes the
                    // gesture if the move is more vertical. With a slop of 16, dx 20 and dy 40
                    // intercepts, while dx 40 and dy 20 returns false and leaves the gesture to
                    // the child. If either axis is still within the slop, ListView decides.
                    return dy > dx ? true : false;
                }
                break;
            }
        }
        // While locked, the list never intercepts, on down events as well.
        if (!locked) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (MotionEvent.ACTION_MOVE == ev.getAction()) {
            float y = ev.getY();
            float dy = y - lastY;
            Logger.logInfo("on scroll changed --- >> " + dy);
            // For example, with lastY 500 and y 480, dy is -20, so scrollingDown becomes true; a
            // dy of 0 counts as not scrolling down.
            if (dy < 0) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }
            lastY = y;
        }

        if (!locked) {
            // Returning true without calling super means ListView never receives this up or cancel
            // event.
            if ((MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) && scrollingDown && needStopScroll) {
                if (stopScrollListener != null) {
                    stopScrollListener.onStopScroll();
                }
                return true;
            }
            return super.onTouchEvent(ev);
        } else {
            // While locked, no touch event is handled, so the list neither scrolls nor reports
            // clicks.
            return false;
        }
    }

    public void setBottom(boolean b) {
        this.atBottom = b;
    }

    public void setBusy(boolean scrolling) {
        this.busy = scrolling;
    }

    public void setLock(boolean b) {
        locked = b;
    }

    /**
     * The listener receives every onScroll, each idle stop, and the end-of-list request from
     * notifyNeedData.
     */
    public void setNeedAddData(ScrollStateListener listener) {
        this.needDataListener = listener;
    }

    public boolean isNeedStopScroll() {
        return needStopScroll;
    }

    public void setNeedStopScroll(boolean b) {
        this.needStopScroll = b;
    }

    public void setOnStopScrollListener(OnStopScrollListener onStopScrollListener) {
        this.stopScrollListener = onStopScrollListener;
    }

    public void setScrollUp(boolean b) {
        this.scrollUp = b;
    }
}
