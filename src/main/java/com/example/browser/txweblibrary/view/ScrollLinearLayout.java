/*
 * A vertical layout whose content the user drags upward, scrolling between 0 and scrollLimit, and
 * which then settles at one end with a 200 ms animation. onInterceptTouchEvent claims drags that
 * are mostly vertical and longer than touch slop. onTouchEvent then moves the content with the
 * finger, and on release picks expand or collapse from the fling velocity and the drag distance.
 * expand and collapse share the locked and scrollEnabled flags. Once expanded, the layout is
 * locked, stops intercepting, and registers a back handler on the host activity that collapses it.
 * A VelocityTracker is obtained lazily for each gesture and recycled on up or cancel.
 */
package com.example.browser.txweblibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.jalvaza.launcher3d.common.Logger;
import com.jalvaza.launcher3d.common.ViewAnimations;
import com.example.zzb.txweblibrary.BrowserActivity;
import com.example.zzb.txweblibrary.BrowserActivityNew;

public class ScrollLinearLayout extends LinearLayout {
    private float downX;
    private float downY;
    private float lastY;
    /**
     * Minimum upward speed, in pixels per second, for a release to count as a fling.
     */
    protected int minFlingVelocity = 300;
    private boolean locked;
    private OnScrollListener onScrollListener;
    private float scrollLimit;
    private boolean scrollEnabled = true;

    private float touchSlop;
    private VelocityTracker velocityTracker;
    private float maxFlingVelocity;

    public ScrollLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration
                .get(context);
        // Touch slop is the distance a finger may move before a gesture counts as a drag. It is
        // used both for interception and for fling detection.
        this.touchSlop = configuration.getScaledTouchSlop();
        this.maxFlingVelocity = configuration
                .getScaledMaximumFlingVelocity();
    }

    protected void trackVelocity(MotionEvent event) {
        if (this.velocityTracker == null)
            this.velocityTracker = VelocityTracker.obtain();
        this.velocityTracker.addMovement(event);
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    protected void recycleVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    public void expand() {
        // The animated value is used as a fraction: 0 gives startY and 1 gives scrollLimit. For
        // example, with a start of 100 and a limit of 400, the value 0.5 scrolls to 250.
        final float startY = getScrollY();
        final float endY = scrollLimit;
        ViewAnimations.fadeAnimate(ScrollLinearLayout.this, 200L,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation
                                .getAnimatedValue();
                        ScrollLinearLayout.this.scrollTo(
                                0,
                                (int) (value.floatValue()
                                        * (endY - startY) + startY));
                    }
                }, new Runnable() {
                    public void run() {
                        // After expanding, the layout locks so it no longer intercepts or settles
                        // gestures. A back press on the host activity then calls collapse instead
                        // of leaving.
                        ScrollLinearLayout.this.locked = true;
                        ScrollLinearLayout.this.scrollEnabled = false;
                        if (getContext() instanceof BrowserActivityNew) {
                            ((BrowserActivityNew) getContext())
                                    .onPageSwitched();
                            ((BrowserActivityNew) getContext())
                                    .pushBackListener(new BrowserActivity.BackHandler() {
                                        @Override
                                        public boolean handleBack() {
                                            collapse();
                                            return true;
                                        }
                                    });
                        } else if (getContext() instanceof BrowserActivity) {
                            ((BrowserActivity) getContext()).pushBackHandler(new BrowserActivity.BackHandler() {
                                @Override
                                public boolean handleBack() {
                                    collapse();
                                    return true;
                                }
                            });
                        }
                    }
                });
    }

    public void collapse() {
        final float startY = getScrollY();
        final float endY = 0.0F;
        ViewAnimations.fadeAnimate(ScrollLinearLayout.this, 200L,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation
                                .getAnimatedValue();
                        ScrollLinearLayout.this.scrollTo(
                                0,
                                (int) (value.floatValue()
                                        * (endY - startY) + startY));
                    }
                }, new Runnable() {
                    public void run() {
                        // Collapsing ends at scroll 0 and unlocks, which restores normal
                        // interception and dragging.
                        ScrollLinearLayout.this.locked = false;
                        ScrollLinearLayout.this.scrollEnabled = true;
                        if (getContext() instanceof BrowserActivityNew)
                            ((BrowserActivityNew) getContext())
                                    .onPageSwitched();

                    }
                });
    }

    public float getScrollLimit() {
        return this.scrollLimit;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept;
        trackVelocity(event);
        // The action is masked below so that pointer-index bits do not hide the action type.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.downX = x;
                this.downY = y;
                // lastY starts at the down position so the first move's delta is measured from the
                // touch point.
                this.lastY = this.downY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                intercept = false;
                if (!this.locked) {
                    // A move within touch slop breaks to the default handling below, which leaves
                    // the decision to LinearLayout.
                    if (Math.abs(y - this.downY) > touchSlop) {
                        // intercept only drags that are mainly vertical
                        intercept = Math.abs(y - this.downY) > Math.abs(x
                                - this.downX);
                        return intercept;
                    }
                    break;
                }
                // While locked, moves are never intercepted, so children receive every drag.
                return intercept;
            default:
                break;
        }
        intercept = false;
        if (!locked) {
            intercept = super.onInterceptTouchEvent(event);
        }
        return intercept;


    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        int flung = 0;
        trackVelocity(event);
        float y = event.getY();
        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // deltaY is the change since the last move and drives scrolling. offsetY is the total
            // change since the down event and is reported to the listener.
            float deltaY = y - lastY;
            float offsetY = y - downY;
            Logger.logInfo("on scroll changed --- >> " + deltaY + " " + offsetY + " " + getScrollY());
            // Before applying the delta, the scroll is clamped into 0..scrollLimit. Reaching or
            // passing the limit locks the layout; leaving the top edge unlocks it.
            if (getScrollY() < scrollLimit && getScrollY() > 0) {
                locked = false;
            } else if (getScrollY() > scrollLimit) {
                scrollTo(0, (int) scrollLimit);
                locked = true;
            } else if (getScrollY() < 0) {
                scrollTo(0, 0);
                locked = false;
            }
            // Finger movement is inverted: moving up from y 500 to 480 gives deltaY -20 and
            // scrollBy(0, 20), which pulls the content up.
            scrollBy(0, -(int) deltaY);
            if (onScrollListener != null) {
                onScrollListener.onScroll((int) offsetY);
            }
            lastY = y;


        }
        // A locked layout skips settling and returns false without passing the event to
        // LinearLayout.
        if (locked) return handled;
        if ((MotionEvent.ACTION_UP == event.getAction()) || (MotionEvent.ACTION_CANCEL == event.getAction())) {
            VelocityTracker tracker = this.velocityTracker;
            // Velocity is computed in pixels per second, capped at maxFlingVelocity. A negative Y
            // velocity means the finger moved up.
            tracker.computeCurrentVelocity(1000,
                    this.maxFlingVelocity);
            int velocityY = (int) tracker.getYVelocity();
            float offsetY = y - this.downY;
            Logger.logInfo("on scroll changed --- >>>   " + this.locked + " "
                    + velocityY + " " + offsetY);
            if ((velocityY < 0) && (Math.abs(velocityY) > this.minFlingVelocity) && (Math.abs(offsetY) > this.touchSlop)) {
                flung = 1;
            }
            // The layout expands on an upward fling, or on an upward drag longer than half the
            // limit. For example, with scrollLimit 400, a slow drag of offsetY -250 expands
            // because 250 > 200, while a drag of -150 collapses.
            if ((flung != 0) || ((offsetY < 0.0F) && (Math.abs(offsetY) > this.scrollLimit / 2.0F))) {
                expand();
            } else {
                collapse();
            }
            if (this.onScrollListener != null)
                this.onScrollListener.onScrollSettled((int) offsetY, flung == 1);
            recycleVelocityTracker();
        }
        handled = super.onTouchEvent(event);
        return handled;
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setScrollLimit(float scrollLimit) {
        this.scrollLimit = scrollLimit;
    }

    public interface OnScrollListener {
        void onScroll(int offsetY);

        void onScrollSettled(int offsetY, boolean flung);
    }
}
