/*
 * Robolectric tests of the browser home page, HomePageLayout, inside a started BrowserActivity,
 * fed by the shared server data or an edited copy of it. start() builds the activity and runs the
 * main looper until the page is in the view tree and has loaded its config. The tests then work
 * through the page's fields directly. They cover a download started by a page, the daily update
 * prompt, paging of the news list, header tabs from the content API and header click targets. They
 * also check collapsing the header by dragging and reopening it with back.
 */
package com.example.browser.txweblibrary.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.example.zzb.txweblibrary.BrowserActivity;
import com.example.zzb.txweblibrary.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import server.ServerTestBase;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageLayoutTest extends ServerTestBase {

    /**
     * Each test gets a new folder that is deleted after it, used for the edited copy of the server
     * data.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private BrowserActivity activity;

    /** BrowserActivity started, its home page given its config. */
    private HomePageLayout start() throws Exception {
        // Each call builds a new activity and replaces the field, so a test that calls start twice
        // simulates a second launch.
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // With activity checks on, starting an intent that no activity handles throws, so a wrong
        // intent fails the test.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The lambda cannot assign a local variable, so a one-element array carries the page it
        // finds.
        HomePageLayout[] page = new HomePageLayout[1];
        // The search is repeated on each poll because the page may be inflated only after some
        // looper work, and configLoaded must also be set.
        runMainLooperUntil(() -> (page[0] = find(activity.getWindow().getDecorView())) != null && page[0].configLoaded);
        return page[0];
    }

    /**
     * Depth-first search returning the first HomePageLayout in the tree, or null. A view that is
     * not a group fails the instanceof test and ends the loop at once.
     */
    private static HomePageLayout find(View view) {
        if (view instanceof HomePageLayout) {
            return (HomePageLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            HomePageLayout page = find(((ViewGroup) view).getChildAt(i));
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    private static String loaded(HomePageLayout page) {
        // The page's web view wrapper exposes an android WebView through getView. Its shadow
        // remembers the last url passed to loadUrl.
        return shadowOf((android.webkit.WebView) page.getWebView().getView()).getLastLoadedUrl();
    }

    @Test
    public void pageDownloadAsksThenFetchesTheFileUnderTheNameGiven() throws Exception {
        HomePageLayout page = start();
        // Checks are turned off so the install intent at the end is recorded even though no
        // installer activity is registered.
        shadowOf(activity.getApplication()).checkActivities(false);
        // No content disposition is passed, so the file name has to come from the url. The
        // remaining arguments are the user agent, the mime type and a length of 2048.
        page.downloadListener.onDownloadStart("http://www.update-server.example/download/browser.apk?from=page", "ua", "",
                "application/octet-stream", 2048);
        // Runs the posted work so the download dialog fragment is committed and can be found by
        // its tag.
        ShadowLooper.idleMainLooper();
        DownloadDialog dialog = (DownloadDialog) activity.getSupportFragmentManager().findFragmentByTag("download");
        EditText name = dialog.getDialog().findViewById(R.id.et_filename_download_dialogfragment);
        // The suggested name is the last path segment with the query ?from=page removed.
        assertEquals("browser.apk", name.getText().toString());
        name.setText("mine.apk");
        // Confirming starts the download under the edited name instead of the suggested one.
        dialog.getDialog().findViewById(R.id.tv_confirm_download_dialogfragment).performClick();

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        byte[] served = Files.readAllBytes(new File(DATA, "files/www.update-server.example/download/browser.apk").toPath());
        // The file is expected in the public downloads folder under the name typed into the
        // dialog.
        File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/mine.apk");
        String[] title = {null};
        // the progress notification until the install is asked
        runMainLooperUntil(() -> {
            // Each poll keeps the title of the last listed notification, and polling stops once
            // any activity, the install prompt, has been started.
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                title[0] = n.extras.getString(Notification.EXTRA_TITLE);
            }
            return shadowOf(activity.getApplication()).getNextStartedActivity() != null;
        });
        // The progress notification is titled with the renamed file.
        assertEquals("mine.apk", title[0]);
        // Byte-for-byte equality with the served file shows the whole body was written.
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void updatePromptShowsOncePerDayAndTwiceInAll() throws Exception {
        // One slot per simulated day, holding the cancel-button label of that day's prompt, or
        // null when none appeared.
        String[] cancels = new String[4];
        for (int day = 0; day < 4; day++) {
            start();
            ShadowLooper.idleMainLooper();
            UpdateDialog dialog = (UpdateDialog) activity.getSupportFragmentManager().findFragmentByTag("update dailog");
            cancels[day] = dialog == null ? null : ((android.widget.TextView) dialog.getDialog().findViewById(R.id.tv_cancel_update_browser)).getText().toString();
            // A second launch on the same day must show no prompt, because the first launch stored
            // the prompted day.
            start();
            ShadowLooper.idleMainLooper();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("update dailog"));
            // the next day
            activity.getSharedPreferences("browser", Context.MODE_PRIVATE).edit().remove("update_prompted_day").commit();
        }
        // The first prompt offers a later reminder and the second offers no further reminders. On
        // days three and four there is no prompt, because removing only the day key keeps the
        // count of past prompts.
        assertArrayEquals(new String[]{"稍后提示", "不再提示", null, null}, cancels);
    }

    @Test
    public void newsPagesFollowByRowkeyAtTheListsEndAndATapOpensTheArticle() throws Exception {
        // a config without a news web view: the home page shows the news list
        File data = temp.newFolder("data");
        // Files.walk visits a directory before its entries, so each directory is created before
        // the files copied into it.
        try (Stream<Path> files = Files.walk(DATA.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                // Relativizing against DATA and resolving the result under the copy keeps each
                // file at the same relative place.
                Path to = data.toPath().resolve(DATA.toPath().relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to); else Files.copy(from, to);
            }
        }
        Path config = data.toPath().resolve("browser/config.json");
        // A plain text replacement of every quoted newswebview in config.json, with no JSON
        // parsing.
        Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8)
                .replace("\"newswebview\"", "\"other\"").getBytes(StandardCharsets.UTF_8));
        // This server, not the shared one, answers every host from the copy. The proxy port sends
        // requests to it, and it is stopped in finally.
        StandInServer server = StandInServer.forAllHosts(data);
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
        try {
            HomePageLayout page = start();
            // the first page on start, shown below the home header
            runMainLooperUntil(() -> page.newsItems.size() == 10);
            ShadowLooper.idleMainLooper();
            assertTrue(page.newsListView.getChildCount() > 0);
            // The list must start at or below the header's bottom edge, so nothing is hidden under
            // the header.
            assertTrue(page.newsListView.getTop() >= page.headerView.getBottom());
            // at the list's end the next page after the last rowkey, and nothing past the data's end
            AbsListView.OnScrollListener list = ReflectionHelpers.getField(page.newsListView, "mOnScrollListener");
            // Totals after each load: ten more items, then the last five, then no change once the
            // data has run out.
            for (int expected : new int[]{20, 25, 25}) {
                int count = page.newsItems.size();
                // Reports the last five of count items as visible, which is the end of the list;
                // the idle state that follows triggers the next request.
                list.onScroll(page.newsListView, count - 5, 5, count);
                list.onScrollStateChanged(page.newsListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                // The request carries the last loaded rowkey, n0 followed by the count, so after
                // 10 items it asks for rowkey=n010 and after 25 for n025.
                assertEquals("http://api.example/themes/default/news/?rowkey=n0" + count,
                        ReflectionHelpers.getField(ReflectionHelpers.getField(page, "newsRequest"), "url"));
                // newsLoading clears once the answer has been handled, whether or not it added
                // items.
                runMainLooperUntil(() -> !page.newsLoading);
                ShadowLooper.idleMainLooper();
                assertEquals(expected, page.newsItems.size());
            }
            // Index 10 is the first item of the second page.
            assertEquals("n011", page.newsItems.get(10).rowKey);
            // ListView positions count header rows too, so the header count is added to reach data
            // item 10.
            page.newsListView.performItemClick(null, 10 + page.newsListView.getHeaderViewsCount(), 10);
            // Tapping an item loads its article url into the page's web view.
            assertEquals("http://news.example/2018/n011.html", loaded(page));
        } finally {
            server.stop();
        }
    }

    @Test
    public void headerTabsComeFromTheContentApiEachAWebPage() throws Exception {
        HomePageLayout page = start();
        // Waits until the pager adapter holds the four tabs that came from the content API.
        runMainLooperUntil(() -> page.headerPager.getAdapter().getCount() == 4);
        ShadowLooper.idleMainLooper();
        WebPageFragment first = (WebPageFragment) ((com.example.browser.fragment.FragmentTabAdapter) page.headerPager.getAdapter()).getItem(0);
        // The first tab's own fragment has loaded its own url.
        assertEquals("http://news.example/tab/recommend", shadowOf((android.webkit.WebView) first.webView.getView()).getLastLoadedUrl());
        // a tapped tab's page on screen, the feed below it
        ((ViewGroup) ((ViewGroup) page.tabBar.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        // Runs one second of looper time so the pager's scroll to the tapped tab can finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, page.headerPager.getCurrentItem());
        WebPageFragment hot = (WebPageFragment) ((com.example.browser.fragment.FragmentTabAdapter) page.headerPager.getAdapter()).getItem(1);
        assertEquals("http://news.example/tab/hot", shadowOf((android.webkit.WebView) hot.webView.getView()).getLastLoadedUrl());
        // The tab page and the feed fragment below it must both be laid out with a height and be
        // shown.
        assertTrue(hot.webView.isShown() && hot.webView.getHeight() > 0);
        assertTrue(page.fragmentContainer.getHeight() > 0 && page.quwenFragment.getView().isShown());
        // a link of another scheme on a tab's page goes to the app that takes it
        shadowOf(activity.getApplication()).checkActivities(false);
        android.webkit.WebView view = (android.webkit.WebView) hot.webView.getView();
        // Calling the client directly simulates the tab page following a tel link.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086");
        // The link reaches the started intent unchanged as its data.
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void navIconAdBannerSitesAndWeatherOpenTheirPages() throws Exception {
        HomePageLayout page = start();
        ShadowLooper.idleMainLooper();
        // Each click must load its configured url into the page's web view; the expected urls come
        // from the served config.
        page.adIcon.performClick();
        assertEquals("http://nav.example/dh?name=smsearch&text=example", loaded(page));
        page.adBannerLayout.performClick();
        assertEquals("http://shop.example/sale", loaded(page));
        page.leftIconRow.getChildAt(1).performClick();
        assertEquals("http://video.example/", loaded(page));
        page.cityText.performClick();
        assertEquals("http://nav.example/dh?name=smsearch&from=home&text=%E5%A4%A9%E6%B0%94", loaded(page));
    }

    @Test
    public void draggingTheHeaderUpCollapsesItAndBackRestoresIt() throws Exception {
        HomePageLayout page = start();
        // Three seconds of looper time let the header finish laying out and loading, so its height
        // is final.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // The header height is the collapse distance, so a fully collapsed page has scrollY equal
        // to it.
        int limit = page.headerView.getHeight();
        // Dragged past the header and back a little: released inside, it still settles.
        drag(300, 250, 300 - limit - 50, 300 - limit - 100, 300 - limit / 2f - 20, 300 - limit / 2f - 30, 300 - limit / 2f - 40);
        // Ending just past half the height, the layout must settle fully collapsed.
        assertEquals(limit, page.scrollLayout.getScrollY());
        // Back with the header collapsed scrolls the header open instead of leaving the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, page.scrollLayout.getScrollY());
        assertTrue(page.isHeaderAtTop());

        // Home, pressed while back's collapse still runs, has no handler left to hand it to.
        drag(300, 250, 100, 50);
        assertEquals(limit, page.scrollLayout.getScrollY());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Home is clicked before the looper has run any of back's reopening.
        activity.findViewById(R.id.btnHome1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The header ends fully open once the looper has run.
        assertEquals(0, page.scrollLayout.getScrollY());
    }

    /** A finger put down, moved through ys and lifted; then the page settles. */
    private void drag(float... ys) {
        // All events share one down time and are 10 ms apart at x 100. The first is a down, the
        // last an up and the rest are moves.
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Dispatching from the decor view lets every parent on the way intercept, as with a
            // real touch.
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, action, 100, ys[i], 0));
        }
        // One second of looper time lets the release animation finish before the caller checks
        // scrollY.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
