package com.liulishuo.filedownloader;

/**
 * Stand-in for FileDownloader's entry point (its obfuscated name m): a() is the one instance,
 * a(url) a new download task for that url.
 */
public class m {

    private static final m INSTANCE = new m();

    public static m a() {
        return INSTANCE;
    }

    public a_2 a(String url) {
        return new a_2(url);
    }
}
