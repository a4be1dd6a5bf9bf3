/*
 * Stand-in for the jsbridge library's web view client: the callers only subclass it and call
 * the android.webkit.WebViewClient methods it inherits.
 */
package com.github.quwen.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    public BridgeWebViewClient(BridgeWebView webView) {
    }
}
