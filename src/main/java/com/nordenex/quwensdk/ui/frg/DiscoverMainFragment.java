/*
 * Loads the category list from a bundled JSON asset and builds one ViewPager page per category. A
 * category with a list URL gets BoutiqueListFragment, and any other gets
 * InterestBoutiqueChoiceFragment. It tracks the pager's scroll state, and when paging settles it
 * calls the registered page-stop listeners, dropping each one that returns true. Changes to the
 * hidden state are passed on to every child page.
 */
package com.nordenex.quwensdk.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordenex.base.fragment.BaseFragment;
import com.nordenex.base.http.JsonUtils;
import com.nordenex.base.log.Logger;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.model.bean.response.CategoryInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * 发现页：每个分类一页。带列表地址的分类用 BoutiqueListFragment，其他用 InterestBoutiqueChoiceFragment
 */
public class DiscoverMainFragment extends BaseFragment {

    /**
     * 翻页停止时回调；返回 true 表示已处理完，不再回调
     */
    public interface OnPageStopScrollListener {
        boolean onPageStop();
    }

    private ViewPager viewPager;
    private List<CategoryInfo> categories = new ArrayList<>();
    private List<OnPageStopScrollListener> pageStopListeners = new ArrayList<>();
    /**
     * Starts idle so that isPageScrolling is false before the pager reports anything.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public int getCurPage() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    public boolean isPageScrolling() {
        return scrollState != ViewPager.SCROLL_STATE_IDLE;
    }

    public void addOnPageStopScrollListener(OnPageStopScrollListener listener) {
        pageStopListeners.add(listener);
    }

    private void notifyPageStop() {
        // Loops over a copy so listeners can be removed, and can register others, while the loop
        // runs. Each listener that returns true is called once and then dropped.
        for (OnPageStopScrollListener listener : new ArrayList<>(pageStopListeners)) {
            if (listener.onPageStop()) {
                pageStopListeners.remove(listener);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream in = getResources().getAssets().open("quwen_categories.json");
            // The \A delimiter matches only the start of input, so next() returns the whole file
            // as one token. An empty file throws, and the catch below handles it.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            // On any failure above, categories stays the empty list it started as, so the pager
            // shows no pages. Arrays.asList gives a fixed-size list, so categories must not be
            // added to later.
            categories = Arrays.asList(JsonUtils.fromJson(json, CategoryInfo[].class));
        } catch (Exception e) {
            Logger.d("load categories failed --- > " + e);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_main, container, false);
    }

    @Override
    protected void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        viewPager = findView(contentView, R.id.vp_discover_main);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its category, its index, and a source value of 1 in its
                // arguments.
                CategoryInfo info = categories.get(position);
                Bundle args = new Bundle();
                args.putInt("INTEREST_BOUTIQUE_CHOICE_ITEM_POSITION", position);
                args.putParcelable("INTEREST_BOUTIQUE_CHOICE_CATEGORY_INFO", info);
                args.putInt("INTEREST_BOUTIQUE_CHOICE_FROM", 1);
                args.putInt("INTEREST_BOUTIQUE_CHOICE_POSITION", position);
                args.putBoolean("INTEREST_BOUTIQUE_CHOICE_FROM_DISCOVER", false);
                // An empty or null URL picks the choice fragment, and any other value picks the
                // list fragment.
                String name = TextUtils.isEmpty(info.getUrl()) ? InterestBoutiqueChoiceFragment.class.getName()
                        : BoutiqueListFragment.class.getName();
                return Fragment.instantiate(getActivity(), name, args);
            }

            @Override
            public int getCount() {
                return categories.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A programmatic jump can select a page without a drag. In that case no scroll is
                // in progress, so the listeners are told at once.
                if (!isPageScrolling()) notifyPageStop();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // A drag or fling ends at IDLE, which is when listeners waiting for the page to
                // settle get called.
                if (state == ViewPager.SCROLL_STATE_IDLE) notifyPageStop();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Child pages are not told of the parent's hide or show by themselves, so each page gets
        // the call here. The null check skips empty slots in the list of fragments.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page != null) page.onHiddenChanged(hidden);
        }
    }
}
