/*
 * Logs under the tag "browser" only when enabled is true; it starts false, so nothing is logged by
 * default.
 */
package com.jalvaza.launcher3d.common;

import android.util.Log;

public class Logger {

    static boolean enabled = false;

    public static void logInfo(String info) {
        if (enabled)
            Log.w("browser", info);
    }

    public static void logError(String info) {
        if (enabled)
            Log.e("browser", info);
    }

}
