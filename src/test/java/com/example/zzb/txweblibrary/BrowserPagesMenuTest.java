/*
 * Covers several pages and the more menu of BrowserActivity: a link opened in a new page, the
 * pages screen switching, closing and adding pages with a cap of ten, sharing, favorites, exit,
 * no-image and no-history modes, full screen with its floating button, clearing caches,
 * long-pressed images and the page's file chooser. launch resets the static store and waits for
 * the first page. current returns the first visible page, longPress sets the shadow hit test
 * result and picks a menu item, and menu opens the more popup before tapping an item.
 */
package com.example.zzb.txweblibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.browser.txweblibrary.view.HomePageLayout;
import com.example.browser.txweblibrary.view.SimpleChooseDialog;
import com.example.zzb.txweblibrary.model.BrowserWebInfo;
import com.tencent.smtt.sdk.ValueCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import server.ServerTestBase;

/** From BrowserActivity: several pages, the more menu, a long-pressed image, a page's file chooser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserPagesMenuTest extends ServerTestBase {

    private BrowserActivity activity;
    private ViewGroup pages;

    @Before
    public void launch() throws Exception {
        BrowserActivity.favoriteStore = null;
        com.example.zzb.txweblibrary.model.FavoriteDatabase.instance = null;
        // An http url that no other app takes opens in the page, as on a device.
        checkActivities(true);
        // Pages are children of webView1, and the first is added asynchronously, so the wait is
        // for exactly one.
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        pages = activity.findViewById(R.id.webView1);
        runMainLooperUntil(() -> pages.getChildCount() == 1);
    }

    /**
     * Tests that only need to capture a started intent, such as share or the file chooser, turn
     * this check off.
     */
    private static void checkActivities(boolean check) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(check);
    }

    private HomePageLayout page(int i) {
        return (HomePageLayout) pages.getChildAt(i);
    }

    /**
     * Returns null when no page is visible.
     */
    private HomePageLayout current() {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                return page(i);
            }
        }
        return null;
    }

    /** Long-presses what the engine hit at the current page, and picks a choice of the menu. */
    private void longPress(int type, String extra, int choice) {
        android.webkit.WebView view = (android.webkit.WebView) current().getWebView().getView();
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // True means the long click was consumed and the menu dialog was shown.
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(SimpleChooseDialog.idBase + choice).performClick();
    }

    private String pageCount() {
        return ((TextView) activity.findViewById(R.id.btn_add_new_page)).getText().toString();
    }

    @Test
    public void linkOpensInANewPageAndThePagesScreenSwitchesClosesAndAdds() throws Exception {
        current().openUrl("http://a.example/");
        longPress(android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://b.example/", 0);
        HomePageLayout second = current();
        assertEquals(2, pages.getChildCount());
        assertEquals("http://b.example/", current().getHomePageUrl());
        assertEquals("2", pageCount());

        activity.findViewById(R.id.rl_add_new_page).performClick();
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        // The pages screen is started for result with request code 10086, and its result is handed
        // back with that intent below.
        assertEquals(10086, shown.requestCode);
        AddWebviewActivity screen = Robolectric.buildActivity(AddWebviewActivity.class, shown.intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_activity_add_webview);
        // populateItems lays out the list's rows, so getChildAt and getItemAtPosition work.
        shadowOf(list).populateItems();
        assertEquals("http://a.example/", ((BrowserWebInfo) list.getItemAtPosition(0)).url);
        // Closing row 1 removes the second page, and tapping row 0 returns to the first.
        list.getChildAt(1).findViewById(R.id.tv_close_item_add_webview).performClick();
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(1, pages.getChildCount());
        // The closed page's web view must have been destroyed.
        assertTrue(shadowOf((android.webkit.WebView) second.getWebView().getView()).wasDestroyCalled());
        assertEquals("http://a.example/", current().getHomePageUrl());
        assertEquals("1", pageCount());

        activity.findViewById(R.id.rl_add_new_page).performClick();
        shown = shadowOf(activity).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(AddWebviewActivity.class, shown.intent).setup().get();
        // The add button returns a result that adds a blank page showing home_page_url.
        screen.findViewById(R.id.tv_add_activity_add_webview).performClick();
        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(2, pages.getChildCount());
        assertEquals("home_page_url", current().getHomePageUrl());
        assertEquals("2", pageCount());

        // Ten pages is the cap: one more call leaves ten and shows the max page toast.
        while (pages.getChildCount() < 10) {
            activity.addBlankPage();
        }
        activity.addBlankPage();
        assertEquals(10, pages.getChildCount());
        assertEquals(activity.getString(R.string.has_added_max_page), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Asserts the popup is showing before its item is tapped.
     */
    private void menu(int item) {
        activity.findViewById(R.id.btnMore).performClick();
        assertTrue(activity.moreMenu.isShowing());
        activity.moreMenu.getContentView().findViewById(item).performClick();
    }

    @Test
    public void menuSharesAddsAFavoriteAndExits() throws Exception {
        current().openUrl("http://a.example/");
        // With the check off, the chooser start is recorded rather than refused, and the share
        // intent sits inside it as EXTRA_INTENT.
        checkActivities(false);
        menu(R.id.iv_share_menu_more);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://a.example/", share.getStringExtra(Intent.EXTRA_TEXT));

        menu(R.id.iv_add_favorite_menu_more);
        // Type 101 rows are favorites, and type 100 rows are history.
        runMainLooperUntil(() -> BrowserActivity.getFavoriteStore().queryByType(101).size() == 1);
        assertEquals("http://a.example/", BrowserActivity.getFavoriteStore().queryByType(101).get(0).url);

        menu(R.id.iv_exit_menu_more);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void noImageModeStopsImagesOnEveryPageAndNoHistoryModeKeepsNoHistory() throws Exception {
        activity.addBlankPage();
        menu(R.id.iv_no_image_mode_menu_more);
        // No-image mode applies to both pages, including one added before it was switched on.
        assertFalse(page(0).getWebView().getSettings().getLoadsImagesAutomatically());
        assertFalse(page(1).getWebView().getSettings().getLoadsImagesAutomatically());

        // The first toggle turns no-history on, so a is not recorded; the second turns it off, so
        // only b is.
        menu(R.id.iv_no_history_menu_more);
        current().openUrl("http://a.example/");
        current().getWebView().getWebViewClient().onPageFinished(current().getWebView(), "http://a.example/");
        menu(R.id.iv_no_history_menu_more);
        current().openUrl("http://b.example/");
        current().getWebView().getWebViewClient().onPageFinished(current().getWebView(), "http://b.example/");
        // The rows are written in turn on one thread: once b's is there, a's would be too.
        runMainLooperUntil(() -> BrowserActivity.getFavoriteStore().queryByType(100).stream().anyMatch(row -> row.url.equals("http://b.example/")));
        assertEquals(1, BrowserActivity.getFavoriteStore().queryByType(100).size());
    }

    @Test
    public void fullScreenModeHidesTheToolbarAndItsFloatingButtonShowsItAndMoves() throws Exception {
        View toolbar = activity.findViewById(R.id.toolbar1);
        // Full screen hides the toolbar and adds activity.floatButton through floatParams.
        menu(R.id.iv_fullscreen_mode_menu_more);
        assertEquals(View.GONE, toolbar.getVisibility());
        View button = activity.floatButton;
        // Idling the main looper lets the button attach to its window.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isAttachedToWindow());
        int x = activity.floatParams.x;
        int y = activity.floatParams.y;
        // A move from (100,100) to (90,150) shifts the params by -10 in x and +50 in y.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 150, 0));
        assertEquals(x - 10, activity.floatParams.x);
        assertEquals(y + 50, activity.floatParams.y);
        // After the finger lifts, x is back at its start value; y is not checked.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 150, 0));
        assertEquals(x, activity.floatParams.x);

        // Tapping the button shows the toolbar again.
        button.performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void settingsClearingTheCacheClearsEveryPagesCache() throws Exception {
        activity.addBlankPage();
        page(0).getWebView();
        menu(R.id.iv_settings_menu_more);
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen is started for result with request code 10088.
        assertEquals(10088, shown.requestCode);
        BrowserSettings settings = Robolectric.buildActivity(BrowserSettings.class, shown.intent).setup().get();
        settings.findViewById(R.id.tv_clear_cache_activity_browser_settings).performClick();
        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        // Clearing the cache reaches both pages' web views.
        for (int i = 0; i < 2; i++) {
            assertTrue(shadowOf((android.webkit.WebView) page(i).getWebView().getView()).wasClearCacheCalled());
        }
    }

    @Test
    public void longPressedImageIsSavedToDownloadsOrItsUrlCopied() throws Exception {
        String image = "http://api.example/icons/ad.png";
        current().openUrl("http://a.example/");
        longPress(android.webkit.WebView.HitTestResult.IMAGE_TYPE, image, 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Choice 1 copies the image url to the clipboard.
        assertEquals(image, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(android.webkit.WebView.HitTestResult.IMAGE_TYPE, image, 0);
        String saved = activity.getString(R.string.save_image_to);
        // String.valueOf copes with no toast text yet, and the toast text is the save_image_to
        // prefix followed by the saved file path.
        runMainLooperUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved));
        File file = new File(ShadowToast.getTextOfLatestToast().substring(saved.length()));
        // The image is saved in the Download folder of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download"), file.getParentFile());
        assertArrayEquals(Files.readAllBytes(new File(DATA, "files/api.example/icons/ad.png").toPath()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void fileChooserHandsTheChosenFileOrNullBackToThePage() throws Exception {
        // With the check off, the chooser start is recorded and its inner intent carries the
        // requested mime type.
        checkActivities(false);
        Uri[] got = new Uri[1];
        ValueCallback<Uri> page = value -> got[0] = value;
        Uri file = Uri.parse("content://files/photo.png");
        current().getWebView().getWebChromeClient().openFileChooser(page, "image/*", null);
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", ((Intent) shown.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_OK, new Intent().setData(file));
        // The uri returned with OK reaches the page's callback unchanged.
        assertSame(file, got[0]);

        current().getWebView().getWebChromeClient().openFileChooser(page, "image/*", null);
        shown = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_CANCELED, null);
        // A cancelled chooser hands null to the page.
        assertNull(got[0]);

        // A chooser that answers OK with no file hands null too.
        current().getWebView().getWebChromeClient().openFileChooser(page, "image/*", null);
        // got is set to a file first, so the null that follows proves a fresh delivery.
        got[0] = file;
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertNull(got[0]);
    }
}
