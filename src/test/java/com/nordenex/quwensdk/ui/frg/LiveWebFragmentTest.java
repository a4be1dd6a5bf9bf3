/*
 * Drives LiveWebFragment inside ContentActivity under Robolectric, while ServerTestBase points the
 * JVM's HTTP proxy at a local test server so the app's URLs reach canned responses. Each test
 * either builds the screen directly through open, which packs the page URL and title into the
 * fragment arguments, or reaches it the way a user would, by tapping the live link in the feed.
 * The tests then call the WebView's clients and download listener through its Robolectric shadow.
 * They check views, started intents, notifications and the server's event log, pumping the main
 * looper with runMainLooperUntil wherever work finishes later.
 */
package com.nordenex.quwensdk.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.ui.act.ContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import server.ServerTestBase;

/** LiveWebFragment against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LiveWebFragmentTest extends ServerTestBase {

    /**
     * URL that every open call loads; the first test expects it as the WebView's last loaded URL
     * and passes it to onPageFinished.
     */
    private static final String PAGE = "http://live.example/room/7";
    /**
     * Download URL; the same file is read from DATA under a folder named after this host and path,
     * so the fetched file's length can be compared with it.
     */
    private static final String APK = "http://www.update-server.example/download/browser.apk";

    /**
     * Set only by open, so a test can drive the screen's lifecycle afterwards, as the test that
     * destroys the screen mid-download does; openLiveFromFeed does not set it.
     */
    private ActivityController<ContentActivity> controller;

    /** Opens the page in ContentActivity, as the feed opens a link. */
    private ContentActivity open(String title) {
        // A null title, as the download tests pass, is stored as a null string in the bundle.
        Bundle args = new Bundle();
        args.putString("WEB_PAGE_URL", PAGE);
        args.putString("WEB_PAGE_TITLE", title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        // The same two extras the feed puts on the intent it starts, as linkIsCheckedFirst in
        // QuwenFragmentTest asserts.
        intent.putExtra("FRG_NAME", LiveWebFragment.class.getName());
        intent.putExtra("FRG_BUNDLE", args);
        // setup runs create, start and resume, so PAGE has already been handed to the WebView when
        // this returns.
        controller = Robolectric.buildActivity(ContentActivity.class, intent).setup();
        return controller.get();
    }

    /** Taps the link of the feed's live item (category 搞笑, the pager's third page) and opens what it starts. */
    private ContentActivity openLiveFromFeed() throws Exception {
        Intent feed = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        feed.putExtra("FRG_NAME", QuwenFragment.class.getName());
        // visible attaches the window so the pager and its lists lay out rows that can be
        // searched.
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, feed).setup().visible().get();
        Fragment quwen = activity.getSupportFragmentManager().findFragmentByTag(QuwenFragment.class.getName());
        Fragment discover = quwen.getChildFragmentManager().findFragmentById(R.id.frl_quwen_container);
        ((android.support.v4.view.ViewPager) discover.getView().findViewById(R.id.vp_discover_main)).setCurrentItem(2, false);
        // One-element array so the lambda can store the view it finds, since a lambda may only
        // capture effectively final locals.
        TextView[] link = new TextView[1];
        runMainLooperUntil(() -> {
            for (Fragment page : discover.getChildFragmentManager().getFragments()) {
                // Skips pages at other positions and pages whose view has not been created yet.
                if (page.getArguments().getInt("INTEREST_BOUTIQUE_CHOICE_ITEM_POSITION") != 2 || page.getView() == null) continue;
                RecyclerView list = page.getView().findViewById(R.id.ptr_rcv);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView view = list.getChildAt(i).findViewById(R.id.txv_boutique_link);
                    // contentEquals compares against the CharSequence getText returns; if several
                    // rows match, the last one checked wins.
                    if (view != null && "直播间".contentEquals(view.getText())) link[0] = view;
                }
            }
            // Keeps running looper tasks until a bound row shows the link, failing after
            // runMainLooperUntil's ten seconds.
            return link[0] != null;
        });
        link[0].performClick();
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        runMainLooperUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Builds a second ContentActivity from the started intent; its controller is not kept in
        // controller.
        return Robolectric.buildActivity(ContentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loadsPageShowsTitleAndProgressAndHandsOtherSchemesOn() {
        ContentActivity activity = open("直播间");
        WebView webView = (WebView) activity.findViewById(R.id.wb_live_web_fragment);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progress_bar_web);
        // A partial progress of 40 shows the bar with that value; reaching 100 hides it with GONE.
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The title is checked after onPageFinished; the toolbar is looked up inside the
        // activity's content container.
        shadow.getWebViewClient().onPageFinished(webView, PAGE);
        View page = activity.findViewById(R.id.frl_content_container);
        assertEquals("直播间", ((TextView) page.findViewById(R.id.txv_toolbar_title)).getText().toString());

        // An https link returns true and is loaded in the same WebView, so no activity is started.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://live.example/next"));
        assertEquals("https://live.example/next", shadow.getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link with any other scheme also returns true, but leaves the app as an ACTION_VIEW
        // intent carrying the same URI.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://dl/chat"));
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("weixin://dl/chat", other.getDataString());
    }

    @Test
    public void downloadFetchesTheApkWithNotificationThenInstalls() throws Exception {
        final byte[] apk = Files.readAllBytes(new File(DATA, "files/www.update-server.example/download/browser.apk").toPath());
        ContentActivity activity = open(null);
        WebView webView = (WebView) activity.findViewById(R.id.wb_live_web_fragment);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Empty content disposition, the package MIME type and the real file length.
        shadowOf(webView).getDownloadListener().onDownloadStart(APK, "ua", "", "application/vnd.android.package-archive", apk.length);
        // Notification 1001 and the progress panel appear synchronously, before any looper task
        // runs.
        assertNotNull(shadowOf(notifications).getNotification(1001));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_download_progress_live_detail).getVisibility());

        Intent install = null;
        // Polls up to 400 times 25 ms, about ten seconds, until the install intent has been seen
        // and the notification is gone, since the two may happen in either order. Each pass sleeps
        // so the background transfer can advance, then idles the main looper to deliver its
        // callbacks; the intent is taken from the application, not the activity.
        for (int i = 0; i < 400 && (install == null || shadowOf(notifications).getNotification(1001) != null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            if (install == null) install = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The path and the byte count equal to the source file show the whole file was written
        // before install.
        assertTrue(install.getData().getPath().endsWith(".apk"));
        assertEquals(apk.length, new File(install.getData().getPath()).length());
        assertNull(shadowOf(notifications).getNotification(1001));
        // One more idle runs the panel hide that is posted after the notification is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_download_progress_live_detail).getVisibility());
        // the download is recorded as an event
        runMainLooperUntil(() -> events().contains("\"params\":[\"com.nordenex.hepaiandroid\"]"));
    }

    @Test
    public void downloadEndingAfterTheScreenClosesClearsItsNotification() throws Exception {
        // Holds the slow host's response back until the screen has been destroyed.
        CountDownLatch finish = new CountDownLatch(1);
        // The handler blocks on the latch; an interruption is rethrown as the IOException the
        // handler may throw.
        server.route("slow.example", "/", request -> {
            try {
                finish.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            // Three-byte body, matching the length 3 passed to onDownloadStart.
            request.send(200, "application/octet-stream", "apk");
        });
        ContentActivity activity = open(null);
        WebView webView = (WebView) activity.findViewById(R.id.wb_live_web_fragment);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(webView).getDownloadListener().onDownloadStart("http://slow.example/app.apk", "ua", "", "", 3);
        // The screen is torn down while the download still waits on the server.
        controller.pause().stop().destroy();
        // Releasing the latch lets the download end after destroy; notification 1001 must still be
        // removed, or the wait below times out.
        finish.countDown();
        runMainLooperUntil(() -> shadowOf(notifications).getNotification(1001) == null);
    }

    /**
     * Reads the server's whole event log; the \A delimiter makes Scanner return the entire stream
     * as one token. Any failure, including an empty body where next throws, yields an empty
     * string, so a runMainLooperUntil poll keeps waiting instead of throwing.
     */
    private static String events() {
        try (InputStream in = new URL("http://content.example/api/event").openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void downloadOpensTheLiveRoomWhenTheLiveAppIsInstalled() throws Exception {
        // Only the package name is set, which is enough for the package manager shadow to report
        // the app as installed.
        PackageInfo live = new PackageInfo();
        live.packageName = "com.nordenex.hepaiandroid";
        // The fragment is reached through the feed's live item rather than through open.
        ContentActivity activity = openLiveFromFeed();
        shadowOf(activity.getPackageManager()).installPackage(live);
        WebView webView = (WebView) activity.findViewById(R.id.wb_live_web_fragment);
        // With the app installed, the download start launches the room in that app instead of
        // downloading, synchronously, so the assertions need no looper pumping and the progress
        // panel stays GONE.
        shadowOf(webView).getDownloadListener().onDownloadStart(APK, "ua", "", "", 0);

        Intent room = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("nordenex://live/room?room_id=402", room.getDataString());
        assertEquals("com.nordenex.hepaiandroid", room.getComponent().getPackageName());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_download_progress_live_detail).getVisibility());
    }
}
