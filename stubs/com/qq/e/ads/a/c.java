package com.qq.e.ads.a;

/**
 * Stand-in for the GDT ad SDK (not served by any registry): one loaded native ad; b() lets it go.
 */
public class c {

    private boolean destroyed;

    public void b() {
        destroyed = true;
    }
}
