/*
 * Drives the favorites-and-history screen through Robolectric, reached the way a user reaches it.
 * Setup seeds one shared store with two history rows (type 100) and two favorites (type 101),
 * opens the browser's more-menu popup, and builds the screen from the intent that the browser
 * started. The tests click, long-press and switch tabs on the real list views, then check both the
 * adapters and the stored rows. `rows` re-queries the store through `runMainLooperUntil` until a
 * type holds the expected count, so checks wait until the writes show up.
 */
package com.example.zzb.txweblibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zzb.txweblibrary.history.FavoriteHistoryActivity;
import com.example.zzb.txweblibrary.model.BrowserWebInfo;
import com.example.zzb.txweblibrary.model.FavoriteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import server.ServerTestBase;

/** Favorites and history, reached from BrowserActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteHistoryActivityTest extends ServerTestBase {

    /**
     * Built afresh in `open` before each test from the intent the browser started; `favorites` is
     * its favorites list view.
     */
    private FavoriteHistoryActivity screen;
    private ListView favorites;

    private static BrowserWebInfo info(int type, String url, long date) {
        BrowserWebInfo webInfo = new BrowserWebInfo();
        webInfo.type = type;
        webInfo.url = url;
        webInfo.name = url.substring(url.lastIndexOf('/') + 1);
        webInfo.date = date;
        return webInfo;
    }

    /**
     * Waits until `queryByType` returns exactly `count` rows, then queries once more and returns
     * that list. It doubles as a check, for example `rows(100, 0)` waits for the history to be
     * gone.
     */
    private static List<BrowserWebInfo> rows(int type, int count) throws InterruptedException {
        runMainLooperUntil(() -> FavoriteDatabase.instance.queryByType(type).size() == count);
        return FavoriteDatabase.instance.queryByType(type);
    }

    @Before
    public void open() throws Exception {
        // Both statics are cleared so stores held from an earlier test are not reused by this one.
        BrowserActivity.favoriteStore = null;
        FavoriteDatabase.instance = null;
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // History as the pages write it (BrowserActivity's store), favorites as BrowserActivityNew
        // adds them (getInstance): one store, so the ids do not collide.
        long now = System.currentTimeMillis();
        // The old history row is 86400000 ms (24 hours) older than the new one. Favorite a is 1000
        // ms older than b. So the newest row of each type is expected at position 0.
        BrowserActivity.getFavoriteStore().insert(info(100, "http://news.example/old", now - 86400000L));
        FavoriteDatabase.getInstance(browser).insert(info(101, "http://fav.example/a", now - 1000));
        BrowserActivity.getFavoriteStore().insert(info(100, "http://news.example/new", now));
        FavoriteDatabase.getInstance(browser).insert(info(101, "http://fav.example/b", now));
        // Both types must reach two rows before the screen is opened and reads them.
        rows(101, 2);
        rows(100, 2);

        // The more button shows a popup window. Its favorite-history item starts the activity
        // whose intent builds the screen.
        browser.findViewById(R.id.btnMore).performClick();
        shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_favorite_history_menu_more).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        screen = Robolectric.buildActivity(FavoriteHistoryActivity.class, intent).setup().get();
        favorites = screen.findViewById(R.id.lv_fragment_favorite);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private boolean visible(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Whether a sideways drag would turn the page. */
    private boolean pagerSwipes() {
        ViewPager pager = screen.findViewById(R.id.vp_activity_favorite_history);
        // A down at x=200 followed 20 ms later by a move to x=60 on the same y is a 140 px
        // leftward drag. An unlocked pager intercepts it.
        long t = SystemClock.uptimeMillis();
        pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        return pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 100, 0));
    }

    /**
     * Calls the list's long-click listener directly with id 0, then idles the main looper so work
     * posted by the listener runs.
     */
    private void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsOpensChecksDeletesAndEmptiesHistory() throws Exception {
        // Two favorites, with b, the newer one, first.
        assertEquals(2, favorites.getCount());
        assertEquals("http://fav.example/b", ((BrowserWebInfo) favorites.getItemAtPosition(0)).url);
        assertFalse(visible(R.id.tv_delete_all_activity_favorite_history));

        // Outside check mode, a click on row 1 (favorite a) opens BrowserActivityNew with the url
        // as the intent data.
        favorites.performItemClick(favorites.getChildAt(1), 1, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals("http://fav.example/a", open.getDataString());

        // A long press: check mode, the pager locked; the checked row goes from list and store.
        assertTrue(pagerSwipes());
        longPress(favorites, 0);
        assertTrue(visible(R.id.tv_delete_activity_favorite_history));
        assertFalse(visible(R.id.tv_edit_activity_favorite_history));
        assertFalse(pagerSwipes());
        // Row 1 is favorite a, so after the delete only b is left in both the adapter and the
        // store.
        favorites.getChildAt(1).findViewById(R.id.cb_item_favorite_history).performClick();
        screen.findViewById(R.id.tv_delete_activity_favorite_history).performClick();
        assertEquals(1, favorites.getCount());
        assertEquals("http://fav.example/b", rows(101, 1).get(0).url);
        // Complete leaves check mode, which hides delete and unlocks the pager again.
        screen.findViewById(R.id.tv_complete_edit_activity_favorite_history).performClick();
        assertFalse(visible(R.id.tv_delete_activity_favorite_history));
        assertTrue(pagerSwipes());

        // The history tab, newest first: Delete all empties it and keeps the favorites.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tab_activity_favorite_history)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ListView history = screen.findViewById(R.id.lv_fragment_history);
        assertEquals(screen.getString(R.string.history), ((TextView) screen.findViewById(R.id.tv_title_activity_favorite_history)).getText());
        assertEquals("http://news.example/new", ((BrowserWebInfo) history.getItemAtPosition(0)).url);
        // Delete all is shown only in check mode, so Edit is pressed first.
        screen.findViewById(R.id.tv_edit_activity_favorite_history).performClick();
        screen.findViewById(R.id.tv_delete_all_activity_favorite_history).performClick();
        assertEquals(0, history.getCount());
        // The history rows must disappear from the store while the one remaining favorite stays.
        rows(100, 0);
        assertEquals(1, rows(101, 1).size());

        // Back leaves check mode first, then the screen.
        screen.onBackPressed();
        assertFalse(visible(R.id.tv_delete_activity_favorite_history));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFavoriteChosenInCheckModeIsEdited() throws Exception {
        // Edit enters check mode without a long press. In that mode a row click opens the edit
        // dialog instead of a browser.
        screen.findViewById(R.id.tv_edit_activity_favorite_history).performClick();
        ShadowLooper.idleMainLooper();
        favorites.performItemClick(favorites.getChildAt(1), 1, 0);
        ShadowLooper.idleMainLooper();
        // No activity is started for a click in check mode.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        DialogFragment edit = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("edit_favorite");
        TextView name = edit.getDialog().findViewById(R.id.et_name_fragment_edit_favoirte);
        TextView address = edit.getDialog().findViewById(R.id.et_address_fragment_edit_favoirte);
        // The dialog is filled from favorite a's row: the name "a" comes from `info`, plus its
        // url.
        assertEquals("a", name.getText().toString());
        assertEquals("http://fav.example/a", address.getText().toString());
        name.setText("Fav A");
        address.setText("http://fav.example/a2");
        edit.getDialog().findViewById(R.id.tv_confirm_fragment_edit_favorite).performClick();
        ShadowLooper.idleMainLooper();
        // Index 1 is still favorite a because b is newer. The loop waits until the store shows the
        // new name.
        runMainLooperUntil(() -> "Fav A".equals(FavoriteDatabase.instance.queryByType(101).get(1).name));
        BrowserWebInfo saved = FavoriteDatabase.instance.queryByType(101).get(1);
        assertEquals("http://fav.example/a2", saved.url);
        // The same id as the list's row: the favorite is updated in place, not inserted as a new
        // one.
        assertEquals(((BrowserWebInfo) favorites.getItemAtPosition(1)).id, saved.id);
        assertTrue(edit.getDialog() == null || !edit.getDialog().isShowing());
        // The visible row is redrawn with the edited name and url.
        View row = favorites.getChildAt(1);
        assertEquals("Fav A", ((TextView) row.findViewById(R.id.tv_name_item_favorite_history)).getText().toString());
        assertEquals("http://fav.example/a2", ((TextView) row.findViewById(R.id.tv_url_item_favorite_history)).getText().toString());
    }
}
