/*
 * Wraps one private SharedPreferences file with typed getters and setters for display modes, the
 * search address, an install id and update-prompt bookkeeping. Every setter writes with apply, so
 * later reads see the value at once while the disk write happens in the background. Day-based
 * flags store the current day as a yyyyMMdd string and compare it with the current day on read.
 */
package com.example.browser.txweblibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The browser's settings and bookkeeping, in the SharedPreferences file "browser".
 */
public class BrowserPrefs {

    /**
     * Used until saveSearchUrl stores another address; search words are appended straight after
     * its trailing parameter.
     */
    private static final String DEFAULT_SEARCH_URL = "http://nav.example/dh?name=smsearch&text=";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("browser", Context.MODE_PRIVATE);
    }

    private static String today() {
        // Formats in the device's default time zone, so the day changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static boolean isFullscreen(Context context) {
        return prefs(context).getBoolean("fullscreen", false);
    }

    public static void setFullscreen(Context context, boolean fullscreen) {
        prefs(context).edit().putBoolean("fullscreen", fullscreen).apply();
    }

    public static boolean isNoImageMode(Context context) {
        return prefs(context).getBoolean("no_image", false);
    }

    public static void setNoImageMode(Context context, boolean noImage) {
        prefs(context).edit().putBoolean("no_image", noImage).apply();
    }

    public static boolean isNoHistoryMode(Context context) {
        return prefs(context).getBoolean("no_history", false);
    }

    public static void setNoHistoryMode(Context context, boolean noHistory) {
        prefs(context).edit().putBoolean("no_history", noHistory).apply();
    }

    /** The search address that the typed words are appended to. */
    public static String getSearchUrl(Context context) {
        return prefs(context).getString("search_url", DEFAULT_SEARCH_URL);
    }

    public static void saveSearchUrl(Context context, String searchUrl) {
        prefs(context).edit().putString("search_url", searchUrl).apply();
    }

    /** This install's id, made on first use. */
    public static String getUserId(Context context) {
        String userId = prefs(context).getString("user_id", null);
        // A missing id makes a random UUID with its dashes removed, 32 hex characters, and saves
        // it, so later calls return the same string.
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("user_id", userId).apply();
        }
        return userId;
    }

    public static void saveHomeConfig(Context context, String config) {
        prefs(context).edit().putString("home_config", config).apply();
    }

    /** The package of the app that the config's update prompt offers. */
    public static void saveUpdatePackage(Context context, String packageName) {
        prefs(context).edit().putString("update_package", packageName).apply();
    }

    public static boolean isUpdateEnabled(Context context) {
        // Defaults to true when nothing was stored under the key.
        return prefs(context).getBoolean("update_enabled", true);
    }

    /** Whether the update prompt was shown today. */
    public static boolean isUpdatePrompted(Context context) {
        // An install that was never prompted has no stored day, so the null default never equals
        // today and the result is false.
        return today().equals(prefs(context).getString("update_prompted_day", null));
    }

    public static void markUpdatePrompted(Context context) {
        prefs(context).edit().putString("update_prompted_day", today()).apply();
    }

    /** How many times the update prompt was shown. */
    public static int getUpdateCount(Context context) {
        return prefs(context).getInt("update_count", 0);
    }

    public static void setUpdateCount(Context context, int count) {
        prefs(context).edit().putInt("update_count", count).apply();
    }

    public static void resetUpdateCount(Context context) {
        setUpdateCount(context, 0);
    }

    /** The day the release notice was last shown. */
    public static void markDialogShown(Context context) {
        // Stores the day in the same yyyyMMdd form as the update prompt's flag.
        prefs(context).edit().putString("notice_shown_day", today()).apply();
    }
}
