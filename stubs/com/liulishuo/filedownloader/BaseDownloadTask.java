package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for FileDownloader's task, BaseDownloadTask: the served library (FileDownloader 1.7.7)
 * downloads only through its download service, which Robolectric does not run. setListener and
 * setPath set it up, start() starts it on its own thread, pause() pauses it (always true here);
 * getId() is its id, getUrl() its url, getPath() its path. The file grows in path + ".temp",
 * which a later task of the same url and path resumes with a Range request, and is renamed to
 * path when complete.
 */
public class BaseDownloadTask {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private String path;
    private FileDownloadSampleListener listener;
    private volatile boolean paused;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setListener(FileDownloadSampleListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public int start() {
        MAIN.post(() -> listener.pending(this, 0, 0));
        new Thread(this::download, "download " + getId()).start();
        return getId();
    }

    public boolean pause() {
        paused = true;
        return true;
    }

    public int getId() {
        return (url + path).hashCode();
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    private void download() {
        MAIN.post(() -> listener.started(this));
        File target = new File(path);
        File temp = new File(path + ".temp");
        HttpURLConnection conn = null;
        try {
            target.getParentFile().mkdirs();
            long soFar = temp.length();
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (soFar > 0) {
                conn.setRequestProperty("Range", "bytes=" + soFar + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean isContinue = code == HttpURLConnection.HTTP_PARTIAL;
            if (!isContinue) {
                soFar = 0;
            }
            long length = conn.getContentLengthLong();
            final int total = length < 0 ? -1 : (int) (soFar + length);
            final String etag = conn.getHeaderField("ETag");
            final int start = (int) soFar;
            MAIN.post(() -> listener.connected(this, etag, isContinue, start, total));
            try (InputStream in = conn.getInputStream();
                 FileOutputStream out = new FileOutputStream(temp, isContinue)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    soFar += read;
                    final int done = (int) soFar;
                    if (paused) {
                        MAIN.post(() -> listener.paused(this, done, total));
                        return;
                    }
                    MAIN.post(() -> listener.progress(this, done, total));
                }
            }
            target.delete();
            if (!temp.renameTo(target)) {
                throw new IOException("cannot move " + temp + " to " + target);
            }
            MAIN.post(() -> listener.completed(this));
        } catch (IOException e) {
            Log.w("FileDownloader", "download failed: " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
