package com.jalvaza.launcher3d.common;

import android.view.View;

import com.b.a.k;

public class ViewAnimations {

    public static void fadeAnimate(View view, final long duration, k.b_2 animListener, final Runnable r) {
        if (view == null) return;
        final k animator = k.b(0f, 1f);
        animator.b(duration);
        animator.a(animListener);
        animator.a(new com.b.a.a_2.a_3() {
            @Override
            public void a(com.b.a.a_2 animation) {

            }

            @Override
            public void b(com.b.a.a_2 animation) {
                if (r != null) {
                    r.run();
                }
            }

            @Override
            public void c(com.b.a.a_2 animation) {

            }

            @Override
            public void d(com.b.a.a_2 animation) {

            }
        });
        animator.a();
    }

    public static void slideAnimate(final View view, final boolean visible, final Runnable r) {
        fadeAnimate(view, 250, new k.b_2() {
            @Override
            public void a(k animation) {
                if (visible) {
                    com.b.c.a_2.c(view, (1 - (Float) animation.h()) * view.getMeasuredHeight());
                } else {
                    com.b.c.a_2.c(view, ((Float) animation.h()) * view.getMeasuredHeight());
                }
            }
        }, r);
    }

    public static void fadeVisibility(final View view, final boolean visible, final Runnable r) {
        final k animator = k.b(0f, 1f);
        animator.b(250);
        animator.a(new k.b_2() {
            @Override
            public void a(k animation) {
                Float alpha = (Float) animation.h();

                if (visible) {
                    com.b.c.a_2.a(view, alpha);
                } else {
                    com.b.c.a_2.a(view, 1 - alpha);
                }
            }
        });
        animator.a(new com.b.a.a_2.a_3() {
            @Override
            public void a(com.b.a.a_2 animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void b(com.b.a.a_2 animation) {

                if (visible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
                if (r != null) {
                    r.run();
                }
            }

            @Override
            public void c(com.b.a.a_2 animation) {

            }

            @Override
            public void d(com.b.a.a_2 animation) {

            }
        });
        animator.a();

    }
}
