package com.jalvaza.launcher3d.common;

import android.content.Context;

public class DensityUtils {

    /** dp to whole pixels at the context's display density, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
