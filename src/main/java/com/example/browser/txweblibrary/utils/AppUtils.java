package com.example.browser.txweblibrary.utils;

import android.content.Context;
import android.view.View;

import com.example.browser.image.DeviceUtils;

import java.util.Locale;

public class AppUtils {

    /** What follows url's last "/", up to a "?" after it. */
    public static String getFileName(String url) {
        int end = url.lastIndexOf("/");
        int end2 = url.lastIndexOf("?");
        return url.substring(end + 1, end2 > end ? end2 : url.length());
    }

    /** size in bytes as B, KB, MB or GB with two decimals above bytes. */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return DeviceUtils.isPackageInstalled(context, packageName);
    }

    public static void showKeyboard(View view) {
        DeviceUtils.showKeyboard(view);
    }
}
