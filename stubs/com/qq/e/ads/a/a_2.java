package com.qq.e.ads.a;

/**
 * Stand-in for the GDT ad SDK (not served by any registry): the size, in dp, of a native ad.
 * No ad is served, so nothing reads it.
 */
public class a_2 {

    public a_2(int width, int height) {
    }
}
