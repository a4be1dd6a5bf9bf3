/*
 * Shows long toasts from a string resource id or from text, posting them through
 * Activity.runOnUiThread so callers on any thread can use them. A context that is not an Activity
 * is ignored and no toast appears.
 */
package com.jalvaza.launcher3d.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class Toaster {

    public static void showToast(Context context, int res) {
        showToastOnUi(context, res, Toast.LENGTH_LONG);
    }

    private static void showToastOnUi(final Context context, final int res, final int length) {
        // runOnUiThread runs the toast at once when already on the UI thread, otherwise it queues
        // it there.
        if (context instanceof Activity)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, res, length).show();
                }
            });
    }

    public static void showToast(Context context, String msg) {
        showToastOnUi(context, msg, Toast.LENGTH_LONG);
    }

    private static void showToastOnUi(final Context context, final String msg, final int length) {
        if (context instanceof Activity)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, length).show();
                }
            });
    }

}
