/*
 * Exercises QuwenFragment, the DiscoverMainFragment pager inside it and its per-category list
 * pages, against a local test server reached through the HTTP proxy that ServerTestBase sets. Most
 * tests host QuwenFragment alone in a ContentActivity through open, while one uses the copy on
 * BrowserActivity's home page. The helpers locate a page by its
 * INTEREST_BOUTIQUE_CHOICE_ITEM_POSITION argument, read the items behind its RecyclerView and
 * simulate drags, taps on views found by text and dialog confirmations, idling the main looper
 * between steps. Effects on the server, such as praise counts, votes and events, are checked by
 * fetching its JSON again until it contains the expected text.
 */
package com.nordenex.quwensdk.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.zzb.txweblibrary.BrowserActivity;
import com.example.zzb.txweblibrary.model.FavoriteDatabase;
import com.nordenex.base.fragment.BaseRecyclerAdapter;
import com.nordenex.base.http.JsonUtils;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.model.bean.response.CategoryInfo;
import com.nordenex.quwensdk.model.bean.response.DynamicItem;
import com.nordenex.quwensdk.model.feed.ListItem;
import com.nordenex.quwensdk.ui.act.ContentActivity;
import com.nordenex.quwensdk.ui.act.FullScreenVideoActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.ServerTestBase;

/**
 * The feed against the stand-in server: the item detail runs in BrowserActivity, whose home page
 * embeds QuwenFragment; the other cases run QuwenFragment alone in a ContentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class QuwenFragmentTest extends ServerTestBase {

    /**
     * Set only by open; openInBrowser leaves it pointing at the previous screen, if any.
     */
    private ActivityController<ContentActivity> controller;
    /**
     * Set by both open and openInBrowser; discover and page navigate from it.
     */
    private QuwenFragment quwen;

    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        intent.putExtra("FRG_NAME", QuwenFragment.class.getName());
        // visible attaches the window so lists lay out rows that row and ids can read.
        controller = Robolectric.buildActivity(ContentActivity.class, intent).setup().visible();
        quwen = (QuwenFragment) controller.get().getSupportFragmentManager().findFragmentByTag(QuwenFragment.class.getName());
        loaded();
    }

    /** The feed on the browser's home page. */
    private BrowserActivity openInBrowser() throws Exception {
        // Resets both static holders to null, so the new BrowserActivity does not start with
        // objects a previous test left in them.
        ReflectionHelpers.setStaticField(BrowserActivity.class, "favoriteStore", null);
        FavoriteDatabase.instance = null;
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().visible().get();
        // Waits until a QuwenFragment has been added, since it is not guaranteed to be there as
        // soon as setup returns.
        runMainLooperUntil(() -> browser.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof QuwenFragment && f.isAdded()));
        quwen = (QuwenFragment) browser.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof QuwenFragment).findFirst().get();
        loaded();
        return browser;
    }

    /**
     * Waits for page 0's view; rows are awaited only while a network is active, because an offline
     * first load shows the retry button instead of rows.
     */
    private void loaded() throws Exception {
        runMainLooperUntil(() -> page(0) != null && page(0).getView() != null);
        if (network() != null) runMainLooperUntil(() -> ids(0).size() > 0);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo network() {
        return connectivity().getActiveNetworkInfo();
    }

    private DiscoverMainFragment discover() {
        return (DiscoverMainFragment) quwen.getChildFragmentManager().findFragmentById(R.id.frl_quwen_container);
    }

    /**
     * Returns null when no created page has that position; the tests use the same number for the
     * pager index and this argument.
     */
    private Fragment page(int position) {
        for (Fragment f : discover().getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("INTEREST_BOUTIQUE_CHOICE_ITEM_POSITION") == position) return f;
        }
        return null;
    }

    private RecyclerView list(int position) {
        Fragment page = page(position);
        // Null when the page or its view is missing, so ids returns an empty list and waits on it
        // keep polling.
        return page == null || page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.ptr_rcv);
    }

    /** The ids (or titles) of a page's rows. */
    private List<String> ids(int position) {
        List<String> ids = new ArrayList<>();
        RecyclerView list = list(position);
        if (list == null) return ids;
        for (Object item : ((BaseRecyclerAdapter<?>) list.getAdapter()).getItems()) {
            ids.add(item instanceof DynamicItem ? ((DynamicItem) item).getId() : ((ListItem) item).getId());
        }
        return ids;
    }

    /**
     * Sends down, two moves to the midpoint and the end, then up, 10 ms apart at x 50; drag(v,
     * 100, 600) moves the finger 500 pixels down the view.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** Pulls a page's list down from its top (refresh) or up from its end (next page). */
    private void pull(int position, boolean down) {
        RecyclerView list = list(position);
        // Scrolls to the first row for a refresh or the last row for the next page, then idles so
        // the layout settles before the gesture.
        list.scrollToPosition(down ? 0 : list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Dispatched to the list's parent, so the gesture goes through the view that wraps the
        // list; down drags from 100 to 600, up from 600 to 100.
        drag((View) list.getParent(), down ? 100 : 600, down ? 600 : 100);
    }

    /**
     * Reads the whole body as UTF-8; connection and HTTP errors surface as exceptions, which
     * runUntilServer counts as not yet.
     */
    private static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * Scrolls first so the holder is bound; it can still be null if that position has not been
     * laid out.
     */
    private RecyclerView.ViewHolder row(int position, int adapterPosition) {
        RecyclerView list = list(position);
        list.scrollToPosition(adapterPosition);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(adapterPosition);
    }

    /** The texts shown in a view and its children. */
    private static List<String> texts(View view) {
        // Collects depth first, a view's own text before its children's.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the player button named text in the row's video frame. */
    private static void tapPlayer(View row, String text) {
        clickText(row.findViewById(R.id.frl_video), text);
    }

    /**
     * Returns at the first matching TextView whose performClick reports a handled click; a match
     * with no listener returns false and the search goes on.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private void confirmDialog(String tag) {
        // Idles first so the dialog fragment has been added, then again so the positive button's
        // effects have run.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page(0).getChildFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewPager pager() {
        return (ViewPager) discover().getView().findViewById(R.id.vp_discover_main);
    }

    private void plays(View row, boolean playing) {
        // A row counts as playing when its video frame shows the text 播放中.
        assertEquals(playing, texts(row.findViewById(R.id.frl_video)).contains("播放中"));
    }

    /** The item count that a list's change notices add up to. */
    private static class Notices extends RecyclerView.AdapterDataObserver {
        final RecyclerView.Adapter<?> adapter;
        int count;

        Notices(RecyclerView list) {
            adapter = list.getAdapter();
            count = adapter.getItemCount();
            adapter.registerAdapterDataObserver(this);
        }

        @Override
        public void onChanged() {
            count = adapter.getItemCount();
        }

        @Override
        public void onItemRangeInserted(int start, int n) {
            count += n;
        }

        @Override
        public void onItemRangeRemoved(int start, int n) {
            count -= n;
        }

        void check() {
            assertEquals(adapter.getItemCount(), count);
        }
    }

    /**
     * Fetches the URL between single looper tasks until the body contains text; failed fetches
     * count as not yet, and the wait fails after ten seconds.
     */
    private void runUntilServer(String url, String text) throws Exception {
        runMainLooperUntil(() -> {
            try {
                return fetch(url).contains(text);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void firstPageNextPageRefreshOfflineAndRetry() throws Exception {
        // Keeps the active network to restore later; setting null makes the app see no connection.
        NetworkInfo network = network();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        open();
        // The offline first load left the retry button on screen.
        View retry = page(0).getView().findViewById(R.id.btn_invalid_network);
        assertTrue(retry.isShown());
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        retry.performClick();
        // the item tagged 天生尤物 is filtered out
        runMainLooperUntil(() -> ids(0).equals(List.of("101", "102", "103", "104")));
        assertFalse(retry.isShown());

        // offline, the next page adds nothing and can be asked again
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        // Asked for the next page while offline, the list keeps its four rows.
        pull(0, false);
        assertEquals(List.of("101", "102", "103", "104"), ids(0));
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Attached after the network returns, so only the next page's notices are counted.
        Notices notices = new Notices(list(0));
        pull(0, false);
        runMainLooperUntil(() -> ids(0).size() > 4);
        // The second page appends two ids, and check confirms the insert notices add up to the six
        // rows.
        assertEquals(List.of("101", "102", "103", "104", "106", "107"), ids(0));
        notices.check();
        // Pulling down from the top reloads the first page, replacing the appended rows.
        pull(0, true);
        runMainLooperUntil(() -> ids(0).size() == 4);

        // offline again: a new screen shows page 1 from the cache
        controller.pause().stop().destroy();
        // With no network, loaded waits only for the view, so the cached rows must already be
        // there when the assertion runs.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        open();
        assertEquals(List.of("101", "102", "103", "104"), ids(0));
    }

    @Test
    public void nextPageWithoutSubCategories() throws Exception {
        Bundle args = new Bundle();
        // The fragment is hosted directly, with a category that lists no sub-categories.
        args.putParcelable("INTEREST_BOUTIQUE_CHOICE_CATEGORY_INFO", JsonUtils.fromJson("{\"name\":\"推荐\",\"tag_class\":\"2\"}", CategoryInfo.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("FRG_NAME", InterestBoutiqueChoiceFragment.class.getName()).putExtra("FRG_BUNDLE", args);
        RecyclerView list = Robolectric.buildActivity(ContentActivity.class, intent).setup().visible().get().findViewById(R.id.ptr_rcv);
        runMainLooperUntil(() -> list.getAdapter().getItemCount() == 5);
        Notices notices = new Notices(list);
        // Scrolls to the last of the five rows before dragging up for the next page, which brings
        // the count to 9.
        list.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        drag((View) list.getParent(), 600, 100);
        runMainLooperUntil(() -> list.getAdapter().getItemCount() == 9);
        notices.check();
    }

    /** The sub-category strip, once the list has laid out its header. */
    private RecyclerView strip() {
        return (RecyclerView) page(0).getView().findViewById(R.id.rcv_interest_boutique_header);
    }

    @Test
    public void subCategoryReloadsTheList() throws Exception {
        open();
        // Waits for more than one child so the strip's second entry exists to tap.
        runMainLooperUntil(() -> strip() != null && strip().getChildCount() > 1);
        // scrolled down, a move back up pins the strip above the list
        list(0).scrollBy(0, 300);
        list(0).scrollBy(0, -50);
        assertTrue(strip().isShown());
        // Tapping the second entry reloads the list with that sub-category's two rows.
        strip().getChildAt(1).performClick();
        runMainLooperUntil(() -> ids(0).equals(List.of("201", "202")));
    }

    @Test
    public void thumbUpAndVoteChangeTheServerCounts() throws Exception {
        open();
        // The query the list itself uses for this category, fetched directly to read the server's
        // state.
        String items = "http://content.example/api/boutique?tag_class=2&sub_class=21";
        // Praising row 1 must show up on the server as status 1 with count 13 for that item.
        row(0, 1).itemView.findViewById(R.id.txv_boutique_praise).performClick();
        runUntilServer(items, "\"title\":\"一只猫学会了开门\",\"praise\":{\"status\":1,\"count\":13}");
        // Row 4 holds the vote options; the first is voted on, and its server count must reach 9.
        ViewGroup options = (ViewGroup) row(0, 4).itemView.findViewById(R.id.lin_boutique_vote);
        options.getChildAt(0).performClick();
        runUntilServer(items, "{\"id\":\"1\",\"text\":\"豆浆油条\",\"count\":9}");
        // The holder is fetched again, because the row is rebound after the vote.
        assertEquals("豆浆油条（9票）", ((TextView) ((ViewGroup) row(0, 4).itemView.findViewById(R.id.lin_boutique_vote)).getChildAt(0)).getText().toString());
    }

    @Test
    public void linkIsCheckedFirst() throws Exception {
        open();
        ContentActivity activity = controller.get();
        // Row 2's link opens LiveWebFragment with the URL asserted below, only after some looper
        // tasks have run.
        row(0, 2).itemView.findViewById(R.id.txv_boutique_link).performClick();
        runMainLooperUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveWebFragment.class.getName(), web.getStringExtra("FRG_NAME"));
        assertEquals("http://content.example/page/moved", web.getBundleExtra("FRG_BUNDLE").getString("WEB_PAGE_URL"));

        row(0, 3).itemView.findViewById(R.id.txv_boutique_link).performClick();
        // Row 3's link shows MessageDialog in page 0's child manager instead, and nothing is
        // started.
        runMainLooperUntil(() -> page(0).getChildFragmentManager().findFragmentByTag("MessageDialog") != null);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playAsksFirstPausesOnPageChangeAndHideKeepsOnFullScreen() throws Exception {
        open();
        View row = row(0, 1).itemView;
        // Tapping the video background does not play yet; ConfirmDialog must be confirmed first,
        // and then the background is hidden.
        row.findViewById(R.id.rel_video_bg).performClick();
        plays(row, false);
        confirmDialog("ConfirmDialog");
        plays(row, true);
        assertEquals(View.GONE, row.findViewById(R.id.rel_video_bg).getVisibility());

        // Switching pages pauses the player, and back on page 0 the 播放 button resumes it.
        pager().setCurrentItem(1, false);
        plays(row, false);
        pager().setCurrentItem(0, false);
        tapPlayer(row, "播放");
        plays(row, true);
        // Hiding QuwenFragment pauses as well; commitNow applies the change before the check.
        controller.get().getSupportFragmentManager().beginTransaction().hide(quwen).commitNow();
        plays(row, false);
        controller.get().getSupportFragmentManager().beginTransaction().show(quwen).commitNow();

        tapPlayer(row, "播放");
        // Full screen starts FullScreenVideoActivityNew, and the row's video frame is left empty.
        tapPlayer(row, "全屏");
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FullScreenVideoActivityNew.class.getName(), intent.getComponent().getClassName());
        ActivityController<FullScreenVideoActivityNew> full = Robolectric.buildActivity(FullScreenVideoActivityNew.class, intent).setup();
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.frl_video)).getChildCount());
        // Back then pause on the full-screen activity, then an idle, bring the player back to the
        // row still playing.
        full.get().onBackPressed();
        full.pause();
        shadowOf(Looper.getMainLooper()).idle();
        plays(row, true);
    }

    @Test
    public void detailTakesTheVideoAndReturnsUnder1998() throws Exception {
        BrowserActivity browser = openInBrowser();
        View row = row(0, 1).itemView;
        // Plays row 1 after confirming, so the detail intent carries EXTRA_IS_PLAYING true.
        row.findViewById(R.id.rel_video_bg).performClick();
        confirmDialog("ConfirmDialog");
        row.findViewById(R.id.txv_boutique_title).performClick();
        Intent detail = shadowOf(browser).getNextStartedActivity();
        assertEquals(DynamicDetailFragment.class.getName(), detail.getStringExtra("FRG_NAME"));
        assertEquals("101", detail.getBundleExtra("FRG_BUNDLE").getString("DYNAMIC_ID"));
        assertTrue(detail.getBundleExtra("FRG_BUNDLE").getBoolean("EXTRA_IS_PLAYING"));
        // A RESULT_OK return with no data leaves the row not playing.
        shadowOf(browser).receiveResult(detail, android.app.Activity.RESULT_OK, null);
        plays(row, false);
    }

    @Test
    public void ownListPagesAndShowsItsEndFooter() throws Exception {
        open();
        // The page at position 4 loads its own list of five ids.
        pager().setCurrentItem(4, false);
        runMainLooperUntil(() -> ids(4).size() == 5);
        assertEquals(List.of("601", "602", "603", "604", "605"), ids(4));
        // a failed next page leaves the page count as it was: coming back, the list loads page 1
        String port = System.getProperty("http.proxyPort");
        // Port 1 takes the proxy away from the test server, so the next page request fails; the
        // saved port is restored once the list has been hidden.
        System.setProperty("http.proxyPort", "1");
        pull(4, false);
        runMainLooperUntil(() -> !list(4).isShown());
        System.setProperty("http.proxyPort", port);
        pager().setCurrentItem(0, false);
        // Leaving the page and coming back loads the first five ids again, then the next page adds
        // two for seven.
        pager().setCurrentItem(4, false);
        runMainLooperUntil(() -> ids(4).size() == 5);
        Notices notices = new Notices(list(4));
        pull(4, false);
        runMainLooperUntil(() -> ids(4).size() == 7);
        notices.check();
        RecyclerView list = list(4);
        // At the end of the list the footer row is present.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.findViewById(R.id.lin_dynamic_detail_footer) != null);
        // swipes down and up after the end rebind the rows, not the shared footer
        for (int i = 0; i < 3; i++) {
            // Drags go to the list itself here, not to its parent.
            drag(list, 300, 400);
            shadowOf(Looper.getMainLooper()).idle();
            drag(list, 400, 100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.findViewById(R.id.lin_dynamic_detail_footer) != null);
    }

    @Test
    public void eventsReachTheServer() throws Exception {
        open();
        String events = "http://content.example/api/event";
        // Opening the feed posts event 701 with the category 2 and sub-category 21 among its
        // params.
        runUntilServer(events, "{\"code\":701,\"params\":[\"2\",\"21\",\"0\",\"\"]}");
        // Sharing row 1 must post event 9 naming ContentActivity and item 101.
        row(0, 1).itemView.findViewById(R.id.txv_boutique_share).performClick();
        runUntilServer(events, "{\"code\":9,\"page\":\"ContentActivity\",\"params\":[\"101\",\"u101\"]}");
    }
}
