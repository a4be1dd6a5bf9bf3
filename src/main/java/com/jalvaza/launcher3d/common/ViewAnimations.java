/*
 * Drives views with a 0-to-1 ValueAnimator from NineOldAndroids, over a given duration or a fixed
 * 250 ms. fadeAnimate is the general runner that applies a caller's update listener and runs a
 * callback at the end. slideAnimate builds on it to move a view vertically by its own measured
 * height, and fadeVisibility animates alpha and sets the final visibility itself.
 */
package com.jalvaza.launcher3d.common;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ViewAnimations {

    public static void fadeAnimate(View view, final long duration, ValueAnimator.AnimatorUpdateListener animListener, final Runnable r) {
        // A null view starts no animation, so the end callback r never runs either.
        if (view == null) return;
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animListener);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (r != null) {
                    r.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public static void slideAnimate(final View view, final boolean visible, final Runnable r) {
        fadeAnimate(view, 250, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Sliding in moves from one height down to 0, sliding out from 0 to one height
                // down; with a 400 px height, 0.5 gives 200 px either way. An unmeasured view has
                // height 0 and does not move.
                if (visible) {
                    ViewHelper.setTranslationY(view, (1 - (Float) animation.getAnimatedValue()) * view.getMeasuredHeight());
                } else {
                    ViewHelper.setTranslationY(view, ((Float) animation.getAnimatedValue()) * view.getMeasuredHeight());
                }
            }
        }, r);
    }

    public static void fadeVisibility(final View view, final boolean visible, final Runnable r) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alpha = (Float) animation.getAnimatedValue();

                if (visible) {
                    ViewHelper.setAlpha(view, alpha);
                } else {
                    ViewHelper.setAlpha(view, 1 - alpha);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible at the start even when fading out, so an invisible view
                // first shows at alpha 1 and then fades.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (visible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    // Fading out ends INVISIBLE, not GONE, so the view keeps its layout space.
                    view.setVisibility(View.INVISIBLE);
                }
                if (r != null) {
                    r.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

    }
}
