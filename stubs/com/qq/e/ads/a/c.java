package com.qq.e.ads.a;

/**
 * Stand-in for the GDT ad SDK (not served by any registry): one loaded native ad; b() lets it go
 * (this stand-in holds nothing to let go).
 */
public class c {

    public void b() {
    }
}
