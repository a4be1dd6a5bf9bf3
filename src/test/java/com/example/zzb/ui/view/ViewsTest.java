/*
 * Exercises custom widgets inside a bare FragmentActivity: ConfirmDialog, ViewPagerTabLayout with
 * LockableViewPager, HSViewTab and ScrollUpdateListView. Each test records callbacks as strings in
 * `events` and compares their order. `idle` advances the main looper's clock so delayed and
 * animated work runs. Setup clears leftover nineoldandroids animations before building the
 * activity.
 */
package com.example.zzb.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.browser.fragment.FragmentTabAdapter;
import com.example.zzb.baseframework.R;
import com.jalvaza.launcher3d.common.DensityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private FragmentActivity activity;
    /**
     * JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations(); // as in ServerTestBase
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Advances the main looper's clock by the given millis and runs every task due in that span.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void confirmDialogShowsTextRunsConfirmAndSlidesOutOnCancel() {
        ConfirmDialog dialog = new ConfirmDialog(activity, "Title", "Body");
        // With the cancel button hidden, its view must be GONE.
        dialog.hideCancelButton();
        dialog.setConfirmButton("Go", v -> events.add("confirm"));
        dialog.show();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Body", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        TextView confirm = dialog.findViewById(R.id.confirm);
        assertEquals("Go", confirm.getText().toString());
        confirm.performClick();
        assertEquals(Arrays.asList("confirm"), events);

        // Cancel starts a slide-out: the dialog is still showing at first and is closed after 400
        // ms.
        dialog.cancel();
        assertTrue(dialog.isShowing());
        idle(400);
        assertFalse(dialog.isShowing());
    }

    /**
     * Places the tabs above an 800 px high pager and sets the two-fragment adapter before the tabs
     * are set up and bound. The 10 ms idle runs work posted during that setup before the tests
     * touch the pager.
     */
    private LockableViewPager pagerWithTabs(ViewPagerTabLayout tabs) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LockableViewPager pager = new LockableViewPager(activity);
        pager.setId(View.generateViewId());
        root.addView(tabs);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 800));
        activity.setContentView(root);
        List<Fragment> pages = Arrays.asList(new Fragment(), new Fragment());
        pager.setAdapter(new FragmentTabAdapter(activity.getSupportFragmentManager(), pages));
        tabs.setupTabs(new String[]{"Favorites", "History"});
        tabs.setViewPager(pager);
        idle(10);
        return pager;
    }

    @Test
    public void tabTapMovesPagerAndTellsListeners() {
        ViewPagerTabLayout tabs = new ViewPagerTabLayout(activity);
        LockableViewPager pager = pagerWithTabs(tabs);
        tabs.addTabSelectListener((position, preferPosition) -> events.add(position + ":" + preferPosition));

        // Child 1 of `tabContainer` is the "History" tab.
        TextView history = (TextView) tabs.tabContainer.getChildAt(1);
        history.performClick();
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        // A tap on tab 1 tells listeners "-1" first and the chosen position 1 second.
        assertEquals(Arrays.asList("-1:1"), events);
        // The selected tab is colored 0xff00c9b1.
        assertEquals(0xff00c9b1, history.getCurrentTextColor());
        // The fragment of page 1 has been resumed by the pager.
        assertTrue(((FragmentTabAdapter) pager.getAdapter()).getItem(1).isResumed());
    }

    @Test
    public void iconTabsTakeAnIndicatorHeight() {
        ViewPagerTabLayout tabs = new ViewPagerTabLayout(activity);
        tabs.setupIcons(new int[]{R.drawable.app_contacts, R.drawable.app_contacts}, Color.RED, Color.GRAY);
        tabs.setIndicatorHeight(3);
        // Child 1 of the layout's second child is the indicator. A height of 3 is stored as 3 dp
        // converted to px.
        View indicator = ((ViewGroup) tabs.getChildAt(1)).getChildAt(1);
        assertEquals(DensityUtils.dpToPx(activity, 3), indicator.getLayoutParams().height);
    }

    /**
     * A 200 px leftward drag with 2 px of vertical movement, which an unlocked pager takes over.
     */
    private boolean intercepts(LockableViewPager pager) {
        long t = SystemClock.uptimeMillis();
        pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        return pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 302, 0));
    }

    @Test
    public void lockedPagerLeavesSwipesToItsChildren() {
        LockableViewPager pager = pagerWithTabs(new ViewPagerTabLayout(activity));
        assertTrue(intercepts(pager));
        // Once locked, the pager leaves the same drag to its children.
        pager.setLock(true);
        assertFalse(intercepts(pager));
    }

    @Test
    public void hsViewTabTapAndDefaultSelectionTellTheListener() {
        HSViewTab tab = new HSViewTab(activity, null);
        tab.setTabs(Arrays.asList("News", "Video", "Games"), 100);
        tab.setOnSelectChangeListener((view, index) -> events.add(((TextView) view).getText() + ":" + index));

        // Each tab's view id is its index, so id 2 is "Games".
        TextView games = tab.findViewById(2);
        games.performClick();
        assertEquals(activity.getResources().getColor(R.color.most_color_title), games.getCurrentTextColor());
        // `setSelect(1)` reaches the listener only once 150 ms have passed. The events then read
        // "Games:2" then "Video:1", and Games goes back to gray.
        tab.setSelect(1);
        idle(150);
        assertEquals(Arrays.asList("Games:2", "Video:1"), events);
        assertEquals(Color.GRAY, games.getCurrentTextColor());

        // New labels replace the old ones, again with ids by index.
        tab.setListData(Arrays.asList("Music", "Books"));
        assertEquals("Music", ((TextView) tab.findViewById(0)).getText().toString());
    }

    @Test
    public void listAsksForDataWhenScrollStopsAtBottom() {
        ScrollUpdateListView list = new ScrollUpdateListView(activity);
        // Twenty null items give a total of 20 for the scroll callbacks.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[20]));
        list.setNeedAddData(new ScrollStateListener() {
            @Override
            public void onScroll(int first, int visible, int total) {
                events.add("scroll");
            }

            @Override
            public void onScrollToEnd() {
                events.add("end");
            }

            @Override
            public void onScrollStop() {
                events.add("stop");
            }
        });
        android.widget.AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Items 0 to 4 of 20 and then idle add "scroll" and "stop". Items 15 to 19 reach 15+5=20,
        // the total, so the idle after them adds "end" before "stop".
        scroll.onScroll(list, 0, 5, 20);
        scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scroll.onScroll(list, 15, 5, 20);
        scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(Arrays.asList("scroll", "stop", "scroll", "end", "stop"), events);
    }
}
