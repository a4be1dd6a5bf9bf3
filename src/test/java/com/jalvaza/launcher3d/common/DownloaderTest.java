package com.jalvaza.launcher3d.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.liulishuo.filedownloader.b.c;
import com.liulishuo.filedownloader.m;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import server.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest extends ServerTestBase {

    @Test
    public void resumeGoesOnFromThePausedPart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String url = "http://dl.example/manual.txt";
        byte[] whole = Files.readAllBytes(new File(DATA, "files/dl.example/manual.txt").toPath());
        File file = new File(c.a() + "manual.txt");
        file.getParentFile().mkdirs();
        // what a download paused at three quarters leaves
        try (FileOutputStream out = new FileOutputStream(file.getPath() + ".temp")) {
            out.write(Arrays.copyOf(whole, whole.length * 3 / 4));
        }

        Downloader.DownloadControlReceiver receiver = new Downloader.DownloadControlReceiver();
        receiver.setTask(m.a().a(url).a(file.getPath()));
        receiver.onReceive(app, new Intent(Downloader.DownloadControlReceiver.RESUME_ACTION));

        final int[] firstProgress = {-1};
        runMainLooperUntil(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                if (firstProgress[0] < 0 && n.extras.getInt(Notification.EXTRA_PROGRESS) > 0) {
                    firstProgress[0] = n.extras.getInt(Notification.EXTRA_PROGRESS);
                }
            }
            return firstProgress[0] >= 0 && shadowOf(notifications).getAllNotifications().isEmpty();
        });

        assertTrue("first progress " + firstProgress[0], firstProgress[0] >= 75);
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        // not an APK: nothing to install
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
