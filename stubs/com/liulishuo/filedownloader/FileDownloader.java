package com.liulishuo.filedownloader;

/**
 * Stand-in for FileDownloader's entry point, FileDownloader: the served library (FileDownloader
 * 1.7.7) downloads only through its download service, which Robolectric does not run.
 * getImpl() is the one instance, create(url) a new download task for that url.
 */
public class FileDownloader {

    private static final FileDownloader INSTANCE = new FileDownloader();

    public static FileDownloader getImpl() {
        return INSTANCE;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }
}
