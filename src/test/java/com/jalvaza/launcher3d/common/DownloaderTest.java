/*
 * Runs DownloadHelper and Downloader against the routed test server, which stalls halfway through
 * the file, then pauses from the progress notification and resumes from the paused one. The three
 * tests share pauseAndResume, each giving the path the file should end at and a Runnable that
 * starts the download. The order matters: the server holds the first half until the paused
 * notification has been seen, then the download threads are joined and the main looper idled
 * before resuming. At the end the saved bytes must equal the served ones, no notification may
 * remain and no receiver may stay registered.
 */
package com.jalvaza.launcher3d.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.example.browser.txweblibrary.utils.DownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import server.ServerTestBase;

/** DownloadHelper and Downloader pause and resume from their notifications. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest extends ServerTestBase {

    /**
     * The server route below matches this host, so requests never leave the test.
     */
    private static final String URL = "http://dl.example/manual.txt";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadHelperPausesAndResumesFromItsNotification() throws Exception {
        pauseAndResume(new File(FileDownloadUtils.getDefaultSaveRootPath() + "helper.txt"), () -> DownloadHelper.startDownload(app, URL, "helper.txt"));
    }

    @Test
    public void downloaderPausesAndResumesFromItsNotification() throws Exception {
        pauseAndResume(new File(FileDownloadUtils.getDefaultSaveRootPath() + "downloader.txt"), () -> Downloader.download(app, URL, "downloader.txt"));
    }

    @Test
    public void downloaderResumesIntoTheFolderItWasGiven() throws Exception {
        File dir = new File(app.getFilesDir(), "manuals");
        // The folder is passed with a trailing slash, and the resumed file must land in it as
        // dir/own.txt rather than in the default save root.
        pauseAndResume(new File(dir, "own.txt"), () -> Downloader.download(app, URL, "own.txt", true, false, dir + "/"));
    }

    private void pauseAndResume(File file, Runnable start) throws Exception {
        // 24000 bytes from a fixed seed, so half is 12000 and the content is the same on every
        // run.
        byte[] whole = new byte[24000];
        new Random(16).nextBytes(whole);
        int half = whole.length / 2;
        // Counted down only after the paused notification is seen, which keeps the stalled first
        // answer from finishing before the pause.
        CountDownLatch pauseSent = new CountDownLatch(1);
        // the first answer stops after half the file until the pause is sent, then lets one byte
        // more through; a Range request ("bytes=FROM-") gets the rest at once
        server.route("dl.example", "/", request -> {
            String range = request.header("Range");
            // Non-digits are stripped from the header, so "bytes=12001-" gives from = 12001; no
            // header means the whole file from 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range == null) {
                // The body goes through this filter, where sent counts every byte written so the
                // answer can be cut short.
                request.exchange.setStreams(null, new FilterOutputStream(request.exchange.getResponseBody()) {
                    int sent;

                    @Override
                    public void write(int b) throws IOException {
                        // At byte index 12000 the first half is flushed so the client can reach
                        // 50%, then the write blocks for up to 10 s until the pause is sent.
                        if (sent == half) {
                            out.flush();
                            try {
                                pauseSent.await(10, TimeUnit.SECONDS);
                            } catch (InterruptedException e) {
                                throw new IOException(e);
                            }
                        }
                        // Byte 12000 still passes (sent is 12000 before the increment), so 12001
                        // bytes reach the client and every later byte is dropped.
                        if (sent++ <= half) {
                            out.write(b);
                        }
                    }

                    @Override
                    public void close() {
                        try {
                            super.close();
                        } catch (IOException e) {
                            // the rest was never sent: the client paused
                        }
                    }
                });
            } else {
                // For from = 12001 this reads "bytes 12001-23999/24000", matching the 206 tail
                // sent below.
                request.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (whole.length - 1) + "/" + whole.length);
            }
            // The first answer carries the whole array but the filter cuts it; a range answer
            // sends only the bytes from the parsed offset.
            request.send(range == null ? 200 : 206, "text/plain", Arrays.copyOfRange(whole, from, whole.length));
        });
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        start.run();

        // 50% shows only once the whole first half has arrived
        Notification progress = awaitNotification(n -> n.extras.getInt(Notification.EXTRA_PROGRESS) == 50);
        // Sending the progress notification's intent is what pauses the download, as the paused
        // notification awaited next shows.
        progress.contentIntent.send();
        Notification paused = awaitNotification(n -> "已暂停，点击继续下载".equals(n.extras.getString(Notification.EXTRA_TITLE)));
        pauseSent.countDown();
        // the paused task's thread ends once it has kept what it got and told the listener
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each thread whose name starts with "download " is joined for up to 10 s, so the
            // paused task has saved its part before resuming.
            if (thread.getName().startsWith("download ")) {
                thread.join(10000);
            }
        }
        // Runs what those threads posted to the main looper, so the paused state is settled before
        // the resume intent is sent.
        shadowOf(Looper.getMainLooper()).idle();

        paused.contentIntent.send();
        // Finished once the file exists and every notification has been cleared.
        runMainLooperUntil(() -> file.exists() && shadowOf(notifications).getAllNotifications().isEmpty());
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        // No broadcast receiver may stay registered once the download is over.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    /**
     * Scans all posted notifications on each looper pass and keeps the last match; the one-element
     * array lets the lambda set the result.
     */
    private Notification awaitNotification(Predicate<Notification> wanted) throws InterruptedException {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] found = {null};
        runMainLooperUntil(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                if (wanted.test(n)) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
