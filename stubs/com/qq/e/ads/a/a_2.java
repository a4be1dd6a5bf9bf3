package com.qq.e.ads.a;

/**
 * Stand-in for the GDT ad SDK (not served by any registry): the size, in dp, of a native ad.
 */
public class a_2 {

    private final int width;
    private final int height;

    public a_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
