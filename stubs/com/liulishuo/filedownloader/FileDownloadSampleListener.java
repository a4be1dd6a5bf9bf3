package com.liulishuo.filedownloader;

/**
 * Stand-in for FileDownloader's listener (obfuscated name j). Each callback runs on the main
 * thread; the callers override the ones they need and call super.
 */
public abstract class j {

    /** The task is queued, before its thread starts. */
    protected void a(a_2 task) {
    }

    /** started: the task's thread is about to connect. */
    protected void b(a_2 task) {
    }

    /** connected: the server answered; isContinue when it resumes from soFarBytes. */
    protected void a(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    /** progress, after each block written. */
    protected void a(a_2 task, int soFarBytes, int totalBytes) {
    }

    /** paused by a_2.b(); the part fetched so far stays for a later task of the same url and path. */
    protected void b(a_2 task, int soFarBytes, int totalBytes) {
    }

    /** completed: the whole file is at the task's path. */
    protected void c(a_2 task) {
    }
}
