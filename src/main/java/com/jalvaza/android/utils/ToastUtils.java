/*
 * Shows short toasts from a text or a string resource, using the application context.
 */
package com.jalvaza.android.utils;

public class ToastUtils {

    public static void show(String text) {
        AppUtils.showToast(text);
    }

    public static void show(int resId) {
        AppUtils.showToast(AppUtils.getContext().getString(resId));
    }
}
