package com.example.browser.txweblibrary.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The browser's X5 web view. While small web views are enabled, each view made afterwards lays
 * its page out to fit the view's width.
 */
public class X5WebView extends WebView {

    private static boolean smallWebViewEnabled;

    public X5WebView(Context context) {
        this(context, null);
    }

    /** As layouts inflate it (fragment_home_page). */
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (smallWebViewEnabled) {
            WebSettings settings = getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
    }

    /**
     * Takes effect for the views created after the call.
     */
    public static void setSmallWebViewEnabled(boolean enabled) {
        smallWebViewEnabled = enabled;
    }

    /**
     * Chrome client of one X5WebView.
     */
    public static class BaseChromeClient extends WebChromeClient {

        public BaseChromeClient(X5WebView webView) {
        }
    }
}
