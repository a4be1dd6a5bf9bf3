/*
 * Drives SimpleWebViewActivity under Robolectric through one session. Started with a "url" extra,
 * it loads that url. After a second page is recorded in the shadow history, the back key makes its
 * web view go back once. A download reported by its download listener then raises a dialog whose
 * positive button starts BrowserDownloadService with the file url as "down_url". The shadow web
 * view keeps no history of its own, so entries are pushed by hand before back is pressed.
 */
package com.example.browser.txweblibrary.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.example.zzb.txweblibrary.BrowserDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {

    @Test
    public void opensTheUrlWalksBackThroughItsHistoryAndAsksBeforeADownload() {
        // The "url" extra is the key the activity reads for its first page, as the assertion on
        // the last loaded url shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class)
                .putExtra("url", "http://news.example/2018/n001.html");
        // setup() runs the lifecycle through resume, so the first load has been requested when
        // get() returns.
        SimpleWebViewActivity activity = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        // activity.webView wraps a platform WebView reached through getView(), and its shadow
        // records loads and goBack calls.
        ShadowWebView page = shadowOf((WebView) activity.webView.getView());
        assertEquals("http://news.example/2018/n001.html", page.getLastLoadedUrl());

        // the engine keeps each page it loads in the history
        page.pushEntryToHistory("http://news.example/2018/n001.html");
        activity.webView.loadUrl("http://news.example/2018/n002.html");
        // With two entries the web view can go back, so the back key goes back a page rather than
        // leaving the activity.
        page.pushEntryToHistory("http://news.example/2018/n002.html");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Exactly one goBack is expected from one back key press.
        assertEquals(1, page.getGoBackInvocations());
        assertEquals("http://news.example/2018/n001.html", activity.webView.getUrl());

        // Arguments are url, user agent, an empty content disposition, mime type and a length of
        // 120.
        activity.downloadListener.onDownloadStart("http://dl.example/manual.txt", "ua", "", "text/plain", 120);
        // The dialog is shown by work posted to the main looper, so the looper is idled before the
        // latest dialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again runs anything the click posted, so the service start is recorded before it
        // is read.
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BrowserDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://dl.example/manual.txt", service.getStringExtra("down_url"));
    }
}
