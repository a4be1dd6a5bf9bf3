package com.b.c;

import android.view.View;

/**
 * Replacement for the animation library's view helper (nineoldandroids ViewHelper, obfuscated as
 * com.b.c.a), which no registry serves. It hands on to View's own setters.
 */
public class a_2 {

    /** Alpha. */
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /** Translation X. */
    public static void b(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    /** Translation Y. */
    public static void c(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
