package com.qq.e.ads.cfg;

/**
 * Stand-in for the GDT ad SDK (not served by any registry): where an ad's landing page opens;
 * Inner is the app's own web view.
 */
public enum BrowserType {
    Inner
}
