package com.liulishuo.filedownloader.util;

import android.os.Environment;

/**
 * Stand-in for FileDownloader's FileDownloadUtils: the served library (FileDownloader 1.7.7)
 * downloads only through its download service, which Robolectric does not run.
 * getDefaultSaveRootPath() is the default download folder, ending in "/".
 */
public class FileDownloadUtils {

    public static String getDefaultSaveRootPath() {
        return Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
    }
}
