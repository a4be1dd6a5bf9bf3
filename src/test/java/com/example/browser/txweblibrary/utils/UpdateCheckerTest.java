/*
 * Tests that the update check shows a notice from the server's release data and that its confirm
 * button opens the notice url. The first pass uses the shared data and expects an ACTION_VIEW
 * intent carrying an http url. The second pass swaps in a server whose data has one notice with a
 * market url, and then expects no activity to start. runMainLooperUntil keeps running the main
 * looper until each dialog appears.
 */
package com.example.browser.txweblibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.example.zzb.baseframework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ServerTestBase;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest extends ServerTestBase {

    @Test
    public void noticeIsShownAndItsButtonOpensTheUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the url must open in an activity of this app
        shadowOf(activity.getApplication()).checkActivities(true);
        UpdateChecker.checkUpdate(activity, true);
        // The check answers in the background, so the looper is run until a dialog exists.
        runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("浏览器 1.2 已发布：更快的首页，新的下载管理",
                ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://www.update-server.example/download/browser.apk"), open.getData());

        // A notice whose url is no web address opens nothing.
        File data = Files.createTempDirectory("update").toFile();
        // The new data tree holds only update/releases.tsv with one tab-separated row, whose last
        // field is a market: url.
        new File(data, "update").mkdir();
        Files.write(new File(data, "update/releases.tsv").toPath(), "2\tk\tnotice\tmarket://details?id=com.example".getBytes(StandardCharsets.UTF_8));
        server.stop();
        // A server for every host is started on a free port. The proxy port property points HTTP
        // clients at it, so the next check reads this data.
        server = StandInServer.forAllHosts(data);
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
        // With activity checks off, a started intent would be recorded even with no matching
        // activity, so the null below means nothing was started at all.
        shadowOf(activity.getApplication()).checkActivities(false);
        UpdateChecker.checkUpdate(activity, true);
        // Waits for a dialog other than the first one, which is the one from this second check.
        runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
