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
    protected int animDuration = 300;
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

    private void init(Context paramContext) {
        ViewConfiguration localViewConfiguration = ViewConfiguration
                .get(paramContext);
        this.touchSlop = localViewConfiguration.getScaledTouchSlop();
        this.maxFlingVelocity = localViewConfiguration
                .getScaledMaximumFlingVelocity();
    }

    protected void trackVelocity(MotionEvent paramMotionEvent) {
        if (this.velocityTracker == null)
            this.velocityTracker = VelocityTracker.obtain();
        this.velocityTracker.addMovement(paramMotionEvent);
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
        final float startY = (float) getScrollY();
        final float endY = scrollLimit;
        ViewAnimations.fadeAnimate(ScrollLinearLayout.this, 200L,
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator paramAnonymous2ValueAnimator) {
                        Float localFloat = (Float) paramAnonymous2ValueAnimator
                                .getAnimatedValue();
                        ScrollLinearLayout.this.scrollTo(
                                0,
                                (int) (localFloat.floatValue()
                                        * (endY - startY) + startY));
                    }
                }, new Runnable() {
                    public void run() {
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
                    public void onAnimationUpdate(ValueAnimator paramAnonymous2ValueAnimator) {
                        Float localFloat = (Float) paramAnonymous2ValueAnimator
                                .getAnimatedValue();
                        ScrollLinearLayout.this.scrollTo(
                                0,
                                (int) (localFloat.floatValue()
                                        * (endY - startY) + startY));
                    }
                }, new Runnable() {
                    public void run() {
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

    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        boolean bool2;
        trackVelocity(paramMotionEvent);
        int i = paramMotionEvent.getAction();
        float f1 = paramMotionEvent.getX();
        float f2 = paramMotionEvent.getY();
        switch (i & 0xFF) {
            case 0:
                this.downX = f1;
                this.downY = f2;
                this.lastY = this.downY;
                break;
            case 3:
            case 1:
                recycleVelocityTracker();
                break;
            case 2:
                bool2 = false;
                if (!this.locked) {
                    if (Math.abs(f2 - this.downY) > touchSlop) {
                        // intercept only drags that are mainly vertical
                        bool2 = Math.abs(f2 - this.downY) > Math.abs(f1
                                - this.downX);
                        return bool2;
                    }
                    break;
                }
                return bool2;
            default:
                break;
        }
        bool2 = false;
        if (!locked) {
            bool2 = super.onInterceptTouchEvent(paramMotionEvent);
        }
        return bool2;


    }

    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        boolean bool1 = false;
        int i = 0;
        trackVelocity(paramMotionEvent);
        float f2 = paramMotionEvent.getY();
        if (2 == paramMotionEvent.getAction()) {
            float f3 = f2 - lastY;
            float f4 = f2 - downY;
            Logger.logInfo("on scroll changed --- >> " + f3 + " " + f4 + " " + getScrollY());
            if (getScrollY() < scrollLimit && getScrollY() > 0) {
                locked = false;
            } else if (getScrollY() > scrollLimit) {
                scrollTo(0, (int) scrollLimit);
                locked = true;
            } else if (getScrollY() < 0) {
                scrollTo(0, 0);
                locked = false;
            }
            scrollBy(0, -(int) f3);
            if (onScrollListener != null) {
                onScrollListener.onScroll((int) f4);
            }
            lastY = f2;


        }
        if (locked) return bool1;
        if ((1 == paramMotionEvent.getAction()) || (3 == paramMotionEvent.getAction())) {
            VelocityTracker localVelocityTracker = this.velocityTracker;
            localVelocityTracker.computeCurrentVelocity(1000,
                    this.maxFlingVelocity);
            int k = (int) localVelocityTracker.getYVelocity();
            float f1 = f2 - this.downY;
            Logger.logInfo("on scroll changed --- >>>   " + this.locked + " "
                    + k + " " + f1);
            if ((k < 0) && (Math.abs(k) > this.animDuration) && (Math.abs(f1) > this.touchSlop)) {
                i = 1;
            }
            if ((i != 0) || ((f1 < 0.0F) && (Math.abs(f1) > this.scrollLimit / 2.0F))) {
                expand();
            } else {
                collapse();
            }
            if (this.onScrollListener != null)
                this.onScrollListener.onScrollSettled((int) f1, i == 1);
            recycleVelocityTracker();
        }
        bool1 = super.onTouchEvent(paramMotionEvent);
        return bool1;
    }

    public void setLock(boolean paramBoolean) {
        this.locked = paramBoolean;
    }

    public void setOnScrollListener(OnScrollListener paramOnScrollListener) {
        this.onScrollListener = paramOnScrollListener;
    }

    public void setScrollLimit(float paramFloat) {
        this.scrollLimit = paramFloat;
    }

    public static abstract interface OnScrollListener {
        public abstract void onScroll(int paramInt);

        public abstract void onScrollSettled(int paramInt, boolean paramBoolean);
    }
}
