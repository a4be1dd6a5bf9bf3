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
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.model.live.LiveInfo;
import com.nordenex.quwensdk.ui.act.ContentActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class LiveWebFragmentTest {

    private static final String PAGE = "http://live.example/room/7";
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Opens the page in ContentActivity, as the feed opens a link. */
    private ContentActivity open(String title, String liveJson) {
        Bundle args = new Bundle();
        args.putString("WEB_PAGE_URL", PAGE);
        args.putString("WEB_PAGE_TITLE", title);
        if (liveJson != null) args.putSerializable("EXTRA_LIVE_INFO", new Gson().fromJson(liveJson, LiveInfo.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        intent.putExtra("FRG_NAME", LiveWebFragment.class.getName());
        intent.putExtra("FRG_BUNDLE", args);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    @Test
    public void loadsPageShowsTitleAndProgressAndHandsOtherSchemesOn() {
        ContentActivity activity = open("直播间", null);
        WebView webView = (WebView) activity.findViewById(R.id.wb_live_web_fragment);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(PAGE, shadow.getLastLoadedUrl());

        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progress_bar_web);
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        shadow.getWebViewClient().onPageFinished(webView, PAGE);
        View page = activity.findViewById(R.id.frl_content_container);
        assertEquals("直播间", ((TextView) page.findViewById(R.id.txv_toolbar_title)).getText().toString());

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://live.example/next"));
        assertEquals("https://live.example/next", shadow.getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://dl/chat"));
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("weixin://dl/chat", other.getDataString());
    }

    @Test
    public void downloadFetchesTheApkWithNotificationThenInstalls() throws Exception {
        final byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        System.setProperty("http.nonProxyHosts", "");

        ContentActivity activity = open(null, null);
        WebView webView = (WebView) activity.findViewById(R.id.wb_live_web_fragment);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(webView).getDownloadListener().onDownloadStart("http://apps.example/live.apk", "ua", "", "application/vnd.android.package-archive", apk.length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_download_progress_live_detail).getVisibility());

        Intent install = null;
        for (int i = 0; i < 400 && (install == null || shadowOf(notifications).getNotification(1001) != null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            if (install == null) install = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith(".apk"));
        assertEquals(apk.length, new java.io.File(install.getData().getPath()).length());
        assertNull(shadowOf(notifications).getNotification(1001));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_download_progress_live_detail).getVisibility());
    }

    @Test
    public void downloadOpensTheLiveRoomWhenTheLiveAppIsInstalled() {
        PackageInfo live = new PackageInfo();
        live.packageName = "com.nordenex.hepaiandroid";
        ContentActivity activity = open(null, "{\"id\":\"88\"}");
        shadowOf(activity.getPackageManager()).installPackage(live);
        WebView webView = (WebView) activity.findViewById(R.id.wb_live_web_fragment);
        shadowOf(webView).getDownloadListener().onDownloadStart("http://apps.example/live.apk", "ua", "", "", 0);

        Intent room = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("nordenex://live/room?room_id=88", room.getDataString());
        assertEquals("com.nordenex.hepaiandroid", room.getComponent().getPackageName());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_download_progress_live_detail).getVisibility());
    }
}
