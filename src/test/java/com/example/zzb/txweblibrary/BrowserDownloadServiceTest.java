/*
 * Runs BrowserDownloadService on an apk url served by the test server and checks the whole flow.
 * The service is started directly with a "down_url" and a "file_type" extra. The download runs off
 * the main thread, so the test polls the main looper, recording the highest progress seen in any
 * notification, until an activity start appears. It then checks that the saved file matches the
 * served bytes, that progress reached 100, that the install intent carries the file uri and apk
 * mime type, and that no notification is left.
 */
package com.example.zzb.txweblibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class BrowserDownloadServiceTest extends ServerTestBase {

    @Test
    public void downloadsWithProgressThenInstallsTheApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(app, BrowserDownloadService.class)
                .putExtra("file_type", "application/vnd.android.package-archive")
                .putExtra("down_url", "http://www.update-server.example/download/browser.apk?from=update");
        // create() then startCommand with flags 0 and start id 1 delivers the intent as the system
        // would.
        Robolectric.buildService(BrowserDownloadService.class, intent).create().startCommand(0, 1);

        // One-element arrays let the polling lambda store results that the assertions read
        // afterwards.
        final int[] progress = {-1};
        final Intent[] install = {null};
        runMainLooperUntil(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                // Each poll keeps the maximum over all notifications, and one with no progress
                // extra reads as 0.
                progress[0] = Math.max(progress[0], n.extras.getInt(Notification.EXTRA_PROGRESS));
            }
            // Polling stops once the install activity has been started.
            install[0] = shadowOf(app).getNextStartedActivity();
            return install[0] != null;
        });

        // The file is saved as browser.apk under the downloader's default root, taken from the url
        // path without its query.
        File apk = new File(FileDownloadUtils.getDefaultSaveRootPath() + "browser.apk");
        // The served file lives under the data folder at host and path.
        assertArrayEquals(Files.readAllBytes(new File(DATA, "files/www.update-server.example/download/browser.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        assertEquals(100, progress[0]);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The install intent points at the saved file by its file uri.
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // No notification is left after the install starts.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
