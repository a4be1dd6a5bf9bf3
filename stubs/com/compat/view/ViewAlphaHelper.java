package com.compat.view;

import android.view.View;

/**
 * Replacement for the alpha-helper library, which no registry serves. Setting a view's alpha is
 * com.b.c.a_2.a, so it hands on to that; com.viewcompat.view.ViewAlphaHelper is this same helper.
 */
public class ViewAlphaHelper {

    public static void setAlpha(View view, float alpha) {
        com.b.c.a_2.a(view, alpha);
    }
}
