package com.qq.e.ads.a;

import android.content.Context;

import com.qq.e.ads.cfg.BrowserType;

/**
 * Stand-in for the GDT ad SDK (not served by any registry): the native ad manager. It keeps its
 * settings and serves no ad, so its listener is never called.
 */
public class b_2 {

    /** The listener the ads would be handed to. */
    public interface b_3 {
    }

    private final Context context;
    private final a_2 size;
    private final String appId;
    private final String posId;
    private final b_3 listener;
    private BrowserType browserType;

    public b_2(Context context, a_2 size, String appId, String posId, b_3 listener) {
        this.context = context;
        this.size = size;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /** Where an ad's landing page opens. */
    public void a(BrowserType browserType) {
        this.browserType = browserType;
    }

    /** Asks for count ads: none are served. */
    public void a(int count) {
    }
}
