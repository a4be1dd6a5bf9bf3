package com.b.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.animation.core.FloatAnimator;

/**
 * Replacement for the animation library's float value animator (nineoldandroids ValueAnimator,
 * obfuscated as com.b.a.k), which no registry serves. It hands on to android.animation.ValueAnimator.
 * com.animation.core.FloatAnimator is the same animator under the float-animator library's names.
 */
public class k extends a_2 implements FloatAnimator {

    /** Update listener, called on every frame with the animator. */
    public interface b_2 {
        void a(k animation);
    }

    private final ValueAnimator animator;

    private k(ValueAnimator animator) {
        this.animator = animator;
    }

    /** An animator running through the given float values. */
    public static k b(float... values) {
        return new k(ValueAnimator.ofFloat(values));
    }

    /** Sets the duration in milliseconds. */
    public void b(long duration) {
        animator.setDuration(duration);
    }

    public void a(final b_2 listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.a(k.this);
            }
        });
    }

    public void a(final a_2.a_3 listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(k.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(k.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(k.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.d(k.this);
            }
        });
    }

    /** Starts the animation. */
    public void a() {
        animator.start();
    }

    /** The current animated value. */
    public Object h() {
        return animator.getAnimatedValue();
    }

    @Override
    public Object getAnimatedValue() {
        return h();
    }
}
