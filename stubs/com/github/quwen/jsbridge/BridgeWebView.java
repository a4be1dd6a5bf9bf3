/*
 * Stand-in for the jsbridge library's web view (not served by any registry): the callers use it
 * as a plain android.webkit.WebView, so it is one.
 */
package com.github.quwen.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BridgeWebView extends WebView {

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
