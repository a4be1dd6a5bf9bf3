/*
 * Drives the base framework through ContentActivity, which shows the fragment class named in the
 * "FRG_NAME" extra with the "FRG_BUNDLE" arguments and tags it by class name. start and find are
 * the shared helpers for opening the activity and fetching that fragment, and BaseFragmentHttpTest
 * uses them too. The tests cover the back stack and back handling, the toolbar title, press-twice
 * exit, result delivery to fragments and children, status views and pull to refresh.
 */
package com.nordenex.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenex.base.R;
import com.nordenex.hepaiandroid.libpulltorefresh.PullToRefreshLayout;
import com.nordenex.quwensdk.ui.act.ContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The base framework through ContentActivity: fragments by name, back, toolbar, results, status views, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

  /**
   * consumeBack decides what onBackPressed returns and backAsked counts its calls, which the back
   * tests check.
   */
  public static class PageFragment extends BaseFragment {
    boolean consumeBack;
    int backAsked;
    int resultCode = -1;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return new TextView(inflater.getContext());
    }

    @Override
    protected void onContentViewCreated(View contentView, Bundle savedInstanceState) {
    }

    @Override
    public boolean onBackPressed() {
      backAsked++;
      return consumeBack;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Records the request code, which the tests compare with the code they started the activity
      // with.
      this.resultCode = requestCode;
    }
  }

  /**
   * A distinct class, so it gets its own class-name tag and its own back stack entry.
   */
  public static class SecondFragment extends PageFragment {
  }

  /**
   * Counts deliveries, showing that a result reaches the child once per request.
   */
  public static class ChildFragment extends Fragment {
    int resultCode = -1;
    int results;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      this.resultCode = requestCode;
      results++;
    }
  }

  /**
   * Its adapter starts with two items, so the list shows two rows; refreshes and loads count the
   * pull callbacks.
   */
  public static class ListFragment extends BaseListFragment {
    int refreshes;
    int loads;

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
      return new LinearLayoutManager(getActivity());
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
      BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(getActivity()) {
        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
          ((TextView) holder.itemView).setText(getItems().get(position));
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
          return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
          };
        }
      };
      adapter.getItems().add("a");
      adapter.getItems().add("b");
      return adapter;
    }

    @Override
    protected PullToRefreshLayout.OnRefreshListener createRefreshListener() {
      return new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout layout) {
          refreshes++;
        }

        @Override
        public void onLoadMore(PullToRefreshLayout layout) {
          loads++;
        }
      };
    }
  }

  /**
   * Turns on double-back exit and finishes on the second press.
   */
  public static class ExitActivity extends ContentActivity {
    @Override
    protected boolean isDoubleBackToExit() {
      return true;
    }

    @Override
    protected void onRepeatBackPressed() {
      finish();
    }
  }

  /**
   * setup() takes the activity to resumed, and idling runs the pending fragment commit so find can
   * see the fragment.
   */
  static <A extends ContentActivity> A start(Class<A> type, Class<? extends Fragment> frg, Bundle args) {
    Intent intent = new Intent().putExtra("FRG_NAME", frg.getName()).putExtra("FRG_BUNDLE", args);
    A activity = Robolectric.buildActivity(type, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /**
   * The fragment is looked up by its class name tag and cast to the class asked for.
   */
  static <F extends Fragment> F find(ContentActivity activity, Class<F> frg) {
    return frg.cast(activity.getSupportFragmentManager().findFragmentByTag(frg.getName()));
  }

  @Test
  public void showsFragmentByNameAndWalksBack() {
    Bundle args = new Bundle();
    args.putString("k", "v");
    ContentActivity activity = start(ContentActivity.class, PageFragment.class, args);
    PageFragment first = find(activity, PageFragment.class);
    assertEquals("v", first.getArguments().getString("k"));
    // The fragment's view sits directly in the content container.
    assertSame(activity.findViewById(R.id.frl_content_container), first.getView().getParent());

    first.getToolbarAction().setTitle("Feed");
    assertEquals("Feed", ((TextView) activity.findViewById(R.id.txv_toolbar_title)).getText().toString());

    activity.showFragment(SecondFragment.class.getName(), null);
    shadowOf(Looper.getMainLooper()).idle();
    SecondFragment second = find(activity, SecondFragment.class);
    // Two entries after showing the second fragment, so the first fragment is on the back stack as
    // well.
    assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());

    second.consumeBack = true;
    // The second fragment consumes back, so it is asked once and the stack stays at 2.
    activity.onBackPressed();
    assertEquals(1, second.backAsked);
    assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());

    second.consumeBack = false;
    // The toolbar's left button acts as back: the second fragment, no longer consuming, is popped
    // and the first is visible.
    activity.findViewById(R.id.imb_toolbar_left).performClick();
    assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    assertTrue(first.isVisible());
    assertFalse(activity.isFinishing());

    // With one entry left, back asks the first fragment and then finishes the activity.
    activity.onBackPressed();
    assertEquals(1, first.backAsked);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void pressTwiceToExit() {
    ExitActivity activity = start(ExitActivity.class, PageFragment.class, null);
    // The first press only shows the exit toast, and the second within the same run finishes.
    activity.onBackPressed();
    assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void resultsReachEveryFragmentAndChild() {
    ContentActivity activity = start(ContentActivity.class, PageFragment.class, null);
    PageFragment page = find(activity, PageFragment.class);
    ChildFragment child = new ChildFragment();
    // commitNow attaches the child before the request, so it exists when the result comes back.
    page.getChildFragmentManager().beginTransaction().add(child, "child").commitNow();

    // The request started by the page comes back as 1998 to both the page and its child.
    page.startActivityForResult(new Intent("pick"), 1998);
    Intent started = shadowOf(activity).getNextStartedActivity();
    shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent());
    assertEquals(1998, page.resultCode);
    assertEquals(1998, child.resultCode);

    // a request the child started itself comes back to it once
    child.startActivityForResult(new Intent("pick"), 7);
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
    assertEquals(7, child.resultCode);
    // Two deliveries in all: the forwarded 1998 and its own 7, so the child's own request is not
    // delivered twice.
    assertEquals(2, child.results);
  }

  @Test
  public void statusViews() {
    ContentActivity activity = start(ContentActivity.class, PageFragment.class, null);
    PageFragment page = find(activity, PageFragment.class);
    ViewGroup main = page.getmViewMain();
    View content = main.getChildAt(0);

    // setStatus(10001) shows the loading view at index 1 while the content stays visible.
    page.setStatus(10001);
    View loading = main.getChildAt(1);
    assertEquals(View.VISIBLE, loading.getVisibility());
    assertEquals(View.VISIBLE, content.getVisibility());

    // setStatus(10005) hides loading, shows the empty view at index 2 and makes the content
    // invisible.
    page.setStatus(10005);
    View empty = main.getChildAt(2);
    assertEquals(View.GONE, loading.getVisibility());
    assertEquals(View.VISIBLE, empty.getVisibility());
    assertEquals(View.INVISIBLE, content.getVisibility());

    // setStatus(10004) hides the empty view and shows the no-network view at index 3 with its
    // button shown.
    page.setStatus(10004);
    View noNetwork = main.getChildAt(3);
    assertEquals(View.GONE, empty.getVisibility());
    assertEquals(View.VISIBLE, noNetwork.getVisibility());
    assertTrue(noNetwork.findViewById(R.id.btn_invalid_network).isShown());

    page.setStatus(10006);
    assertEquals(View.VISIBLE, content.getVisibility());
    assertEquals(View.GONE, noNetwork.getVisibility());
    // After 10006 the content is back and the child count is 4, so each status view sits in the
    // main view once after the content.
    assertEquals(4, main.getChildCount());
  }

  /**
   * One gesture at x = 50: down, a move halfway, a move to toY and up, then idle so the layout's
   * posted work runs.
   */
  static void drag(View view, float fromY, float toY) {
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void pullDownRefreshesAndPullUpLoadsUntilNoMore() {
    ContentActivity activity = start(ContentActivity.class, ListFragment.class, null);
    ListFragment list = find(activity, ListFragment.class);
    PullToRefreshLayout layout = list.getRefreshLayout();
    assertEquals(2, list.getRecyclerView().getChildCount());

    // A 40 px pull does not refresh, a 380 px pull does and shifts the list down; setState(6)
    // returns its translation to 0.
    drag(layout, 20, 60);
    assertEquals(0, list.refreshes);
    drag(layout, 20, 400);
    assertEquals(1, list.refreshes);
    assertTrue(list.getRecyclerView().getTranslationY() > 0);
    layout.setState(6);
    assertEquals(0f, list.getRecyclerView().getTranslationY(), 0f);

    // An upward drag right after that does not load; after setState(0) the same drag loads once.
    drag(layout, 400, 20);
    assertEquals(0, list.loads);
    layout.setState(0);
    drag(layout, 400, 20);
    assertEquals(1, list.loads);
  }
}
