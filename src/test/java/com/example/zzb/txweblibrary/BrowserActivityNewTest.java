package com.example.zzb.txweblibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.browser.txweblibrary.view.HomePageLayout;
import com.example.browser.txweblibrary.view.SimpleChooseDialog;
import com.example.txweblibrary.webview.HomeContainerFragment;
import com.example.zzb.txweblibrary.model.FavoriteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.ServerTestBase;

/** BrowserActivityNew, opened on a url as a favorite or history entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityNewTest extends ServerTestBase {

    private BrowserActivityNew activity;

    @Before
    public void start() throws Exception {
        BrowserActivity.favoriteStore = null;
        FavoriteDatabase.instance = null;
        // As on a device: an address no app takes fails to start (the page then opens here).
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Robolectric.buildActivity(BrowserActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivityNew.class);
        intent.setData(Uri.parse("http://news.example/a"));
        activity = Robolectric.buildActivity(BrowserActivityNew.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** The page shown. */
    private HomeContainerFragment page() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeContainerFragment && !fragment.isHidden()) {
                return (HomeContainerFragment) fragment;
            }
        }
        return null;
    }

    private WebView view() {
        return (WebView) ((HomePageLayout) page().getView()).getWebView().getView();
    }

    private ShadowWebView web() {
        return shadowOf(view());
    }

    private String pageCount() {
        return ((TextView) activity.findViewById(R.id.btn_add_new_page)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The pages screen, as the user leaves it: closing the pages at close, then tapping open (-1: add). */
    private void pagesScreen(int close, int open) {
        click(R.id.rl_add_new_page);
        Intent request = shadowOf(activity).getNextStartedActivity();
        AddWebviewActivity pages = Robolectric.buildActivity(AddWebviewActivity.class, request).setup().get();
        ListView list = pages.findViewById(R.id.lv_activity_add_webview);
        if (close >= 0) {
            list.getChildAt(close).findViewById(R.id.tv_close_item_add_webview).performClick();
        }
        if (open < 0) {
            pages.findViewById(R.id.tv_add_activity_add_webview).performClick();
        } else {
            list.performItemClick(list.getChildAt(open), open, open);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(pages).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The scanner's answer, handed back for the request it was started with. */
    private void scanned(Intent scan, String result) {
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", result));
    }

    @Test
    public void opensItsUrlWithTheToolbarMenuAndBackTwiceToExit() throws Exception {
        assertEquals("1", pageCount());
        assertEquals("http://news.example/a", web().getLastLoadedUrl());
        web().pushEntryToHistory("http://news.example/a");
        web().getWebViewClient().onPageStarted(view(), "http://news.example/a", null);
        web().getWebViewClient().onPageFinished(view(), "http://news.example/a");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.btnBack1).isEnabled());

        // More: add favorite, through the one store.
        click(R.id.btnMore);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_add_favorite_menu_more).performClick();
        runMainLooperUntil(() -> FavoriteDatabase.getInstance(activity).queryByType(101).size() == 1);
        assertEquals("http://news.example/a", FavoriteDatabase.getInstance(activity).queryByType(101).get(0).url);

        // Back leaves the page for the home page, forward returns to it, home leaves it again.
        click(R.id.btnBack1);
        assertFalse(page().isWebVisible());
        click(R.id.btnForward1);
        assertTrue(page().isWebVisible());
        click(R.id.btnHome1);
        assertFalse(page().isWebVisible());

        // On the home page back asks once, and a second press soon after exits.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出浏览器", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pagesScreenSettingsAndScanResults() throws Exception {
        HomeContainerFragment first = page();
        pagesScreen(-1, -1);
        assertEquals("2", pageCount());
        assertEquals("home_page_url", page().getCurrentUrl());
        // The page shown closed: the page that moves into its place is shown.
        pagesScreen(-1, -1);
        HomeContainerFragment third = page();
        pagesScreen(-1, 1);
        pagesScreen(1, 1);
        assertEquals(third, page());
        pagesScreen(1, 0);
        assertEquals("1", pageCount());
        assertEquals(first, page());

        // Settings: clearing the caches clears the pages' web caches.
        click(R.id.btnMore);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_settings_menu_more).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        BrowserSettings settings = Robolectric.buildActivity(BrowserSettings.class, request).setup().get();
        settings.findViewById(R.id.tv_clear_cache_activity_browser_settings).performClick();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertTrue(web().wasClearCacheCalled());

        // The scan icon starts the scanner for request 1981; of its answers a 13-character code
        // is looked up, an http address opened, anything else handed on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        page().getView().findViewById(R.id.iv_scan_webview_with_home_page).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.zxing.qr_codescan.MipcaActivityCapture", scan.intent.getComponent().getClassName());
        assertEquals(1981, scan.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        scanned(scan.intent, "6901234567892");
        assertEquals("http://nav.example/dh?name=ewmjump&type=barcode&text=6901234567892", web().getLastLoadedUrl());
        scanned(scan.intent, "http://news.example/scan");
        assertEquals("http://news.example/scan", web().getLastLoadedUrl());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        scanned(scan.intent, "weixin://dl/scan");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/scan", view.getDataString());

        // A file chooser that answers OK with no file hands null to the page.
        Uri[] got = {Uri.EMPTY};
        ((HomePageLayout) page().getView()).getWebView().getWebChromeClient().openFileChooser(value -> got[0] = value, "image/*", null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertNull(got[0]);

        // A link long-pressed on the page opens in a new page here too.
        shadowOf(view()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://b.example/"));
        assertTrue(web().getOnLongClickListener().onLongClick(view()));
        ShadowDialog.getLatestDialog().findViewById(SimpleChooseDialog.idBase).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", pageCount());
    }
}
