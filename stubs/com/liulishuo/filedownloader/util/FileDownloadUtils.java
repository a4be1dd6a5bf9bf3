package com.liulishuo.filedownloader.b;

import android.os.Environment;

/**
 * Stand-in for FileDownloader's path helper (obfuscated b.c): a() is the default download
 * folder, ending in "/".
 */
public class c {

    public static String a() {
        return Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
    }
}
