/*
 * Copies an HTTP response body into a file, starting a new thread for each download through one
 * shared instance. fetch opens the connection, rejects any status other than 200 and copies the
 * body in 8 KB chunks while reporting progress. If fetch returns normally, download then reports
 * completion. If fetch throws, download deletes the file and reports the error instead. Exactly
 * one of onComplete or onError is called, after every progress call.
 */
package com.nordenex.quwensdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url into a file on a thread of its own; the callback is called on that thread.
 */
public class DownloadManager {

    public interface DownloadCallback {
        void onProgress(int percent);

        void onError(Exception e);

        void onComplete();
    }

    /**
     * The instance keeps no fields, so concurrent downloads share nothing beyond it.
     */
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(final File file, final String url, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(file, url, callback);
                } catch (Exception e) {
                    // Removes a partly written file so a failure leaves no truncated copy; the
                    // result of delete is ignored.
                    file.delete();
                    callback.onError(e);
                    return;
                }
                callback.onComplete();
            }
        }).start();
    }

    private void fetch(File file, String url, DownloadCallback callback) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // A non-200 answer such as 404 is turned into an exception so it reaches onError
                // like a network failure.
                throw new java.io.IOException("HTTP " + code + " for " + url);
            }
            // getContentLength gives -1 when the server sends no length, and the percent then
            // stays 0 throughout.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // The product is computed in long, so large files do not overflow int. For
                    // example, total 20000 and done 8192 give 40.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // A call is made only when the whole percent changes, so a known length gives
                    // one call per percent step rather than one per chunk.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        callback.onProgress(percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
