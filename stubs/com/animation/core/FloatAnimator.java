package com.animation.core;

import com.b.a.k;

/**
 * Replacement for the float-animator library, which no registry serves. It is the same animator
 * as com.b.a.k under other names: k implements this type, and an UpdateListener is a k.b_2.
 */
public interface FloatAnimator {

    Object getAnimatedValue();

    interface UpdateListener extends k.b_2 {
        void onAnimationUpdate(FloatAnimator animation);

        @Override
        default void a(k animation) {
            onAnimationUpdate(animation);
        }
    }
}
