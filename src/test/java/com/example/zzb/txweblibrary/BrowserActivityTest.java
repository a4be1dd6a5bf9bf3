/*
 * Exercises BrowserActivity against the test server that ServerTestBase provides: the configured
 * home page, address bar suggestions, searches and typed addresses, history rows, links of other
 * schemes, and back, forward, home, refresh and stop. Each test starts from a fresh activity after
 * the static favorite store and the database singleton are cleared, so rows from earlier tests
 * cannot leak in. type fills the address bar as a user would, load replays the engine callbacks of
 * one finished page, and history polls the store, because rows are written off the main thread.
 */
package com.example.zzb.txweblibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.browser.txweblibrary.utils.BrowserPrefs;
import com.example.browser.txweblibrary.view.HomePageLayout;
import com.nordenex.quwensdk.ui.frg.QuwenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import server.BrowserApiHost;
import server.ServerTestBase;

/** The start, the address bar and page loading, navigation: from BrowserActivity as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest extends ServerTestBase {

    /**
     * Search words are appended URL-encoded with spaces as "+", so "weather today" gives this
     * prefix followed by "weather+today".
     */
    static final String SEARCH = "http://nav.example/dh?name=smsearch&from=home&text=";

    private BrowserActivity activity;
    private HomePageLayout page;

    @Before
    public void start() throws Exception {
        // Both statics are reset before the activity is built, so the activity opens a new store
        // instead of reusing one from an earlier test.
        BrowserActivity.favoriteStore = null;
        com.example.zzb.txweblibrary.model.FavoriteDatabase.instance = null;
        // As on a device: an address no app takes fails to start (the page then opens here).
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // webView1 holds one HomePageLayout per page, and the first is added asynchronously, hence
        // the wait before reading child 0.
        ViewGroup pages = activity.findViewById(R.id.webView1);
        runMainLooperUntil(() -> pages.getChildCount() > 0);
        page = (HomePageLayout) pages.getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private ShadowWebView web() {
        return shadowOf((android.webkit.WebView) page.getWebView().getView());
    }

    /** The address bar as the user fills it: tapped, then typed into. */
    private void type(String words) {
        // Focus is requested before the text is set, as a tap on the field would give it.
        page.findViewById(R.id.et_url_webview_with_home_page).requestFocus();
        ((TextView) page.findViewById(R.id.et_url_webview_with_home_page)).setText(words);
    }

    /** The engine's events for a page that loads, and its entry in the page's history. */
    private void load(String url, String title) {
        // Callbacks run in the order of a real load: history entry, start, title, then finish.
        android.webkit.WebView view = (android.webkit.WebView) page.getWebView().getView();
        web().pushEntryToHistory(url);
        web().getWebViewClient().onPageStarted(view, url, null);
        web().getWebChromeClient().onReceivedTitle(view, title);
        web().getWebViewClient().onPageFinished(view, url);
        // If handling the finished page emptied the history, the url is pushed again so the page
        // shown is still the current entry.
        if (view.copyBackForwardList().getSize() == 0) {
            web().pushEntryToHistory(url); // the engine's clearHistory keeps the page shown
        }
        // Work posted by the callbacks runs here, so history writes and the title report have been
        // started before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The urls of the history rows, once there are count of them (written on the database's thread). */
    private static List<String> history(int count) throws InterruptedException {
        // Polls until at least count rows of type 100 exist, and returns their urls in the store's
        // order, which the test expects newest first.
        runMainLooperUntil(() -> BrowserActivity.getFavoriteStore().queryByType(100).size() >= count);
        return BrowserActivity.getFavoriteStore().queryByType(100).stream().map(info -> info.url).collect(Collectors.toList());
    }

    @Test
    public void startShowsTheConfiguredHomePage() throws Exception {
        // The second icon row, the weather, the banner and the nav icon all arrive asynchronously
        // from the server, so the test waits for all of them together.
        ViewGroup grid2 = page.findViewById(R.id.ll_icon_web_2_header_include_home_page);
        ViewGroup banner = page.findViewById(R.id.rl_banner_header_include_home_page);
        ImageView navIcon = page.findViewById(R.id.iv_ad_header_include_home_page);
        runMainLooperUntil(() -> grid2.getChildCount() == 5 && text(R.id.tv_city_header_include_home_page).length() > 0
                && banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && navIcon.getDrawable() instanceof BitmapDrawable);

        // The search url saved in prefs from the config must equal SEARCH.
        assertEquals(SEARCH, BrowserPrefs.getSearchUrl(activity));
        ViewGroup grid1 = page.findViewById(R.id.ll_icon_web_1_header_include_home_page);
        assertEquals(5, grid1.getChildCount());
        assertEquals("新闻", ((TextView) grid1.getChildAt(0).findViewById(R.id.tv_item_icon_web_header_home_page)).getText());
        assertEquals("地图", ((TextView) grid2.getChildAt(4).findViewById(R.id.tv_item_icon_web_header_home_page)).getText());
        // The weather line is rebuilt as city, temperature without its degree sign, and quality,
        // joined by tabs, to match a line of weather.tsv.
        String weather = text(R.id.tv_city_header_include_home_page) + "\t" + text(R.id.tv_temp_header_include_home_page).replace("°", "")
                + "\t" + text(R.id.tv_quality_header_include_home_page);
        // The line itself is the failure message, so a mismatch shows what the page displayed.
        assertTrue(weather, Files.readAllLines(DATA.toPath().resolve("browser/weather.tsv")).contains(weather));
        // The home page also holds an added QuwenFragment.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof QuwenFragment && f.isAdded()));
    }

    @Test
    public void addressBarSuggestsSearchesOpensAndKeepsHistory() throws Exception {
        // Tapping the home page's search area brings up the address bar.
        page.findViewById(R.id.rl_search_header_include_home_page).performClick();
        type("wea");
        // Suggestions come back from the server, so the popup appears only after the main looper
        // has run.
        runMainLooperUntil(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_popup_auto_complete_search);
        assertTrue(popup.isShowing());
        // Three suggestions are expected for "wea", the second being "weather today".
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("weather today", list.getAdapter().getItem(1));

        // A suggestion searches with the config's search url.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(SEARCH + "weather+today", web().getLastLoadedUrl());
        assertFalse(popup.isShowing());

        // The keyboard's action key searches the words typed.
        type("weather now");
        TextView field = page.findViewById(R.id.et_url_webview_with_home_page);
        // The field's own IME action, masked to its action bits, is what the keyboard's action key
        // would send.
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertEquals(SEARCH + "weather+now", web().getLastLoadedUrl());

        // An address typed in is opened as one.
        type("news.example/today");
        // An input that looks like an address turns the right-hand button into go.
        assertEquals(activity.getString(R.string.go), text(R.id.tv_search_refresh_webview_with_home_page));
        page.findViewById(R.id.tv_search_refresh_webview_with_home_page).performClick();
        // The typed address gains an http scheme before it is loaded.
        String url = "http://news.example/today";
        assertEquals(url, web().getLastLoadedUrl());

        // A finished page: its title reported, one history row per url a day.
        load(url, "Today");
        history(1);
        load(url, "Today");
        // Titles are reported to the test server, and the store row takes the page title "Today".
        runMainLooperUntil(() -> BrowserApiHost.titleReports.contains(url));
        assertEquals("Today", BrowserActivity.getFavoriteStore().queryByType(100).get(0).name);
        // The private page loads with no-history mode on, so it is absent from the rows checked
        // below.
        BrowserPrefs.setNoHistoryMode(activity, true);
        load("http://news.example/private", "Private");
        BrowserPrefs.setNoHistoryMode(activity, false);
        // A page that failed once does not keep later pages out of the history.
        web().getWebViewClient().onReceivedError((android.webkit.WebView) page.getWebView().getView(), -2, "offline", "http://news.example/down");
        load("http://news.example/later", "Later");
        assertEquals(Arrays.asList("http://news.example/later", url), history(2));

        // A link of another scheme goes to the app that takes it.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        // The dialer activity and a tel filter with the default category let the package manager
        // resolve the tel link.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter tel = new IntentFilter(Intent.ACTION_VIEW);
        tel.addDataScheme("tel");
        tel.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(dialer, tel);
        // True means the web view does not load the link itself, and the activity started with the
        // tel data instead.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) page.getWebView().getView(), "tel:10086"));
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backForwardHomeRefreshStopAndTheBackKey() throws Exception {
        page.findViewById(R.id.rl_search_header_include_home_page).performClick();
        type("news.example/a");
        page.findViewById(R.id.tv_search_refresh_webview_with_home_page).performClick();
        load("http://news.example/a", "A");
        // A link on the page: the engine loads it in the same view.
        android.webkit.WebView view = (android.webkit.WebView) page.getWebView().getView();
        // False for an http link lets the engine load it in the same view.
        assertFalse(web().getWebViewClient().shouldOverrideUrlLoading(view, "http://news.example/b"));
        web().getWebViewClient().onPageStarted(view, "http://news.example/b", null);
        // While a page is loading the button shows stop, and tapping it loads nothing new, so the
        // last loaded url stays on a.
        assertEquals(activity.getString(R.string.stop), text(R.id.tv_search_refresh_webview_with_home_page));
        page.findViewById(R.id.tv_search_refresh_webview_with_home_page).performClick();
        assertEquals("http://news.example/a", web().getLastLoadedUrl());
        load("http://news.example/b", "B");
        assertTrue(page.isWebShowing());

        activity.findViewById(R.id.btnBack1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://news.example/a", page.getWebView().getUrl());
        // Once back has returned to a finished page the button shows refresh.
        assertEquals(activity.getString(R.string.refresh), text(R.id.tv_search_refresh_webview_with_home_page));
        page.findViewById(R.id.tv_search_refresh_webview_with_home_page).performClick();
        assertEquals("http://news.example/a", web().getLastLoadedUrl());

        // With no earlier web entry, the back key leaves the web view for the home page layout.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(page.isWebShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_new_home_page).getVisibility());

        // The first forward brings the web view back, and the second moves on to b.
        activity.findViewById(R.id.btnForward1).performClick();
        assertTrue(page.isWebShowing());
        activity.findViewById(R.id.btnForward1).performClick();
        assertEquals("http://news.example/b", page.getWebView().getUrl());

        activity.findViewById(R.id.btnHome1).performClick();
        assertFalse(page.isWebShowing());
    }
}
