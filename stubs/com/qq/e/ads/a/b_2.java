package com.qq.e.ads.a;

import android.content.Context;

import com.qq.e.ads.cfg.BrowserType;

/**
 * Stand-in for the GDT ad SDK (not served by any registry): the native ad manager. It serves no
 * ad, so its settings go unused and its listener is never called.
 */
public class b_2 {

    /** The listener the ads would be handed to. */
    public interface b_3 {
    }

    public b_2(Context context, a_2 size, String appId, String posId, b_3 listener) {
    }

    /** Where an ad's landing page opens. */
    public void a(BrowserType browserType) {
    }

    /** Asks for count ads: none are served. */
    public void a(int count) {
    }
}
