/*
 * Hosts the favorites and history lists as two pager tabs (index 0 favorites, 1 history) and
 * drives a shared edit mode through the EditablePage interface. currentFragment tracks the visible
 * tab and receives every toolbar action. Edit, or a long press on a list item, puts it in edit
 * mode, locks the pager and swaps the toolbar buttons; complete or Back leaves edit mode and
 * unlocks. Delete removes checked items, and delete-all clears history. Locking the pager keeps
 * currentFragment pointing at the page that is in edit mode.
 */
package com.example.zzb.txweblibrary.history;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvaza.launcher3d.baseview.BaseActivity;
import com.jalvaza.launcher3d.common.Logger;
import com.example.browser.fragment.FragmentTabAdapter;
import com.example.zzb.txweblibrary.R;
import com.example.zzb.txweblibrary.callback.EditablePage;
import com.example.zzb.ui.view.LockableViewPager;
import com.example.zzb.ui.view.ViewPagerTabLayout;

import java.util.ArrayList;
import java.util.List;

public class FavoriteHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, ViewPagerTabLayout.OnTabSelectListener {

    TextView completeEditButton;
    TextView deleteButton;
    TextView titleView;
    TextView editButton;
    TextView deleteAllButton;

    List<Fragment> fragments;

    FragmentTabAdapter pagerAdapter;

    LockableViewPager viewPager;

    HistoryFragment historyFragment;

    ViewPagerTabLayout tabLayout;

    FavoriteFragment favoriteFragment;

    /**
     * Page that toolbar actions go to; starts as favoriteFragment to match setCurrentItem(0) and
     * is switched in onTabSelected.
     */
    EditablePage currentFragment;

    /**
     * Icons in tab order, matching the fragments list: favorites first, then history.
     */
    int[] tabIcons = new int[]{R.drawable.selector_favorite_icon, R.drawable.selector_history_icon};


    private void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Edit mode shows complete and delete and hides edit; INVISIBLE rather than GONE keeps the
     * toolbar layout from shifting.
     */
    private void setEditMode(boolean editMode) {
        setViewVisible(completeEditButton, editMode);
        setViewVisible(deleteButton, editMode);
        setViewVisible(editButton, !editMode);
    }

    @Override
    protected void initViews() {
        deleteAllButton = (TextView) findView(R.id.tv_delete_all_activity_favorite_history);
        deleteAllButton.setOnClickListener(this);
        titleView = (TextView) findView(R.id.tv_title_activity_favorite_history);
        findView(R.id.iv_back_activity_favorite_history).setOnClickListener(this);
        editButton = (TextView) findView(R.id.tv_edit_activity_favorite_history);
        editButton.setOnClickListener(this);
        completeEditButton = (TextView) findView(R.id.tv_complete_edit_activity_favorite_history);
        completeEditButton.setOnClickListener(this);
        deleteButton = (TextView) findView(R.id.tv_delete_activity_favorite_history);
        deleteButton.setOnClickListener(this);
        viewPager = (LockableViewPager) findView(R.id.vp_activity_favorite_history);
        tabLayout = (ViewPagerTabLayout) findView(R.id.tab_activity_favorite_history);
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        historyFragment = new HistoryFragment();
        favoriteFragment = new FavoriteFragment();
        // Adding order sets the tab indices: onTabSelected treats index 0 as favorites and any
        // other index as history.
        fragments.add(favoriteFragment);
        fragments.add(historyFragment);
        currentFragment = favoriteFragment;
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupIcons(tabIcons, getResources().getColor(R.color.light_blue_history_indicator),
                getResources().getColor(R.color.gray));
        tabLayout.setViewPager(viewPager);
        tabLayout.addTabSelectListener(this);
        viewPager.setCurrentItem(0);
        // Long presses in either list come back to onItemLongClick, which starts edit mode on the
        // current page.
        historyFragment.setLongClickListener(this);
        favoriteFragment.setLongClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_favorite_history;
    }

    @Override
    public void onTabSelected(int position, int currentItem) {
        Logger.logInfo("on page selected --- > " + currentItem);
        // The callback arguments are not used; the pager's current item decides the page. With 2
        // pages, item 0 gives 0 % 2 = 0 (favorites) and item 1 gives 1 (history).
        if (viewPager.getCurrentItem() % pagerAdapter.getCount() == 0) {
            currentFragment = favoriteFragment;
            titleView.setText(R.string.favorites);
            // Delete-all is offered only on the history tab, because FavoriteFragment.deleteAll
            // does nothing.
            deleteAllButton.setVisibility(View.INVISIBLE);
        } else {
            currentFragment = historyFragment;
            titleView.setText(R.string.history);
            deleteAllButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // leaveEditMode both reports edit mode and leaves it. True means this press was used to
        // exit edit mode, so the pager is unlocked and the activity stays open.
        if (currentFragment != null && currentFragment.leaveEditMode()) {
            setEditMode(false);
            viewPager.setLock(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but each view has a single id, so at most one branch acts
        // per click.
        int id = v.getId();
        if (v.getId() == R.id.iv_back_activity_favorite_history) {
            finish();
        }
        if (id == R.id.tv_delete_all_activity_favorite_history && currentFragment != null) {
            currentFragment.deleteAll();
        }
        // The toolbar is reset only when leaveEditMode reports the page was actually in edit mode.
        if (id == R.id.tv_complete_edit_activity_favorite_history && currentFragment != null &&
                currentFragment.leaveEditMode()) {
            setEditMode(false);
            viewPager.setLock(false);
        }
        if (id == R.id.tv_edit_activity_favorite_history && currentFragment != null) {
            // startEditMode puts the fragment's adapter into mode 1, which is what edit mode means
            // here.
            currentFragment.startEditMode();
            setEditMode(true);
            viewPager.setLock(true);
        }
        // Removes the items checked in the current page's adapter; edit mode stays on afterwards.
        if (id == R.id.tv_delete_activity_favorite_history && currentFragment != null) {
            currentFragment.deleteChecked();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.logInfo("on item long click --- >" + position);
        if (currentFragment != null) {
            currentFragment.startEditMode();
            setEditMode(true);
            viewPager.setLock(true);
        }
        // Returning true consumes the long press, so the list does not also deliver an item click
        // for it.
        return true;
    }

}
