package com.liulishuo.filedownloader;

/**
 * Stand-in for FileDownloader's FileDownloadSampleListener, the listener whose callbacks all do
 * nothing: the served library (FileDownloader 1.7.7) downloads only through its download service,
 * which Robolectric does not run. It has only the callbacks the callers override. Each runs on
 * the main thread; the callers override the ones they need and call super.
 */
public class FileDownloadSampleListener {

    /** pending: the task is queued, before its thread starts; no sizes are known yet (0, 0). */
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    /** started: the task's thread is about to connect. */
    protected void started(BaseDownloadTask task) {
    }

    /** connected: the server answered; isContinue when it resumes from soFarBytes. */
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    /** progress, after each block written. */
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    /** paused by BaseDownloadTask.pause(); the part fetched so far stays for a later task of the same url and path. */
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    /** completed: the whole file is at the task's path. */
    protected void completed(BaseDownloadTask task) {
    }
}
