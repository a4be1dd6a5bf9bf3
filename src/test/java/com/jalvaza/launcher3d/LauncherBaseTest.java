/*
 * Exercises the launcher's base view helpers under Robolectric: view animations, toasts, adding,
 * hiding, showing and removing a fragment, and a dialog fragment that slides out when cancelled.
 * Two small fragment subclasses record their hooks into the shared events list, and tests assert
 * both which entries appear and in what order. The main looper is driven by idle, so posted work,
 * fragment commits and animation ends are only checked after such a call.
 */
package com.jalvaza.launcher3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.zzb.baseframework.R;
import com.jalvaza.launcher3d.baseview.BaseDialogFragment;
import com.jalvaza.launcher3d.baseview.BaseFragment;
import com.jalvaza.launcher3d.baseview.FragmentUtils;
import com.jalvaza.launcher3d.common.Toaster;
import com.jalvaza.launcher3d.common.ViewAnimations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherBaseTest {

    /**
     * Static so the static nested fragment classes can append to it; setUp clears it, so each test
     * sees only the entries its own steps produced.
     */
    static final List<String> events = new ArrayList<>();

    /**
     * Its initViews must run before initData, as the add test asserts the order "views" then
     * "data".
     */
    public static class ContactRowFragment extends BaseFragment {
        TextView name;

        @Override
        protected void initViews() {
            // The add test later checks this view is attached to the window, so the lookup must
            // find it inside the inflated row layout.
            name = findView(R.id.tv_name_item_pick_contacts);
            events.add("views");
        }

        @Override
        protected void initData() {
            events.add("data");
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_pick_contacts;
        }
    }

    /**
     * Its title text is read back from the dialog, and initData leaves "sheet data" as the only
     * entry the sheet test expects.
     */
    public static class SheetFragment extends BaseDialogFragment {
        @Override
        public void initViews() {
            ((TextView) findView(R.id.title)).setText("Sheet");
        }

        @Override
        public int getLayoutId() {
            return R.layout.text_dialog_layout;
        }

        @Override
        public void initData() {
            events.add("sheet data");
        }
    }

    private FragmentActivity activity;

    @Before
    public void setUp() {
        events.clear();
        // A fresh activity per test; setup() takes it through create, start and resume so its
        // fragment manager accepts commits and dialogs can show.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due; idle(0) runs
     * only what is already due, such as posted fragment transactions.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void fadeAndSlideAnimationsEndInPlaceThenRunTheirAction() {
        View view = new View(activity);
        // An exact 100 by 80 measure gives the view a measured height of 80, the translationY the
        // slide-out is expected to end at; unmeasured, the height would be 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        ViewAnimations.fadeVisibility(view, false, () -> events.add("faded"));
        ViewAnimations.slideAnimate(view, false, () -> events.add("slid"));
        // The test relies on 300 ms covering both animations, so each reaches its end state and
        // runs its action.
        idle(300);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(0f, view.getAlpha(), 0.001f);
        assertEquals(80f, view.getTranslationY(), 0.001f);
        // Both end actions ran, listed in the order the animations were started.
        assertEquals(Arrays.asList("faded", "slid"), events);
    }

    @Test
    public void toastsShowOnlyForAnActivity() {
        Toaster.showToast(activity, R.string.confirm);
        idle(0);
        assertEquals(activity.getString(R.string.confirm), ShadowToast.getTextOfLatestToast());
        // Given the Application rather than an activity, no toast appears, so the count stays at
        // the single toast from the first call.
        Toaster.showToast(RuntimeEnvironment.getApplication(), "not shown");
        idle(0);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void fragmentUtilsAddHideShowAndRemoveABaseFragment() {
        FrameLayout container = new FrameLayout(activity);
        // addFragment takes a container id, so the container needs one; setting it as content view
        // attaches it, which the isAttachedToWindow check needs.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        ContactRowFragment fragment = new ContactRowFragment();
        FragmentUtils.addFragment(activity.getSupportFragmentManager(), fragment, container.getId());
        idle(0);
        assertTrue(fragment.isAdded());
        assertEquals(Arrays.asList("views", "data"), events);
        assertTrue(fragment.name.isAttachedToWindow());

        // Each call below is followed by idle(0) so that a commit posted to the main looper is
        // carried out before the state is checked.
        FragmentUtils.hideFragment(activity.getSupportFragmentManager(), fragment);
        idle(0);
        assertTrue(fragment.isHidden());
        FragmentUtils.showFragment(activity.getSupportFragmentManager(), fragment);
        idle(0);
        assertFalse(fragment.isHidden());
        FragmentUtils.removeFragment(activity.getSupportFragmentManager(), fragment);
        idle(0);
        assertFalse(fragment.isAdded());
    }

    @Test
    public void bottomSheetDialogFragmentShowsAndSlidesOutOnCancel() {
        SheetFragment sheet = new SheetFragment();
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        idle(300);
        assertTrue(sheet.getDialog().isShowing());
        assertEquals("Sheet", ((TextView) sheet.getDialog().findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("sheet data"), events);

        // Cancelling does not remove the fragment at once; it is still added right after, and only
        // after 300 ms of slide-out is it gone and its "sheet" tag no longer found.
        sheet.getDialog().cancel();
        assertTrue(sheet.isAdded());
        idle(300);
        assertFalse(sheet.isAdded());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sheet"));
    }
}
