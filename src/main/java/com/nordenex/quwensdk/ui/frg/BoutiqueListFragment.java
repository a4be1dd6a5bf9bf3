/*
 * Shows one category's items as a paged list, fetched from a URL in the fragment arguments and
 * posted with the page number and tag class. onCreate reads the arguments and onContentViewCreated
 * wires the RecyclerView, then asks for page 1. Pull-to-refresh goes back to page 1 and load-more
 * moves to the next page, both through requestData. When the parent DiscoverMainFragment pager is
 * moving or showing another page, a response waits until the pager settles on this fragment's
 * position. handleResponse keeps dataList and the adapter's item list in step and sets the footer
 * and refresh-layout state from has_more.
 */
package com.nordenex.quwensdk.ui.frg;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalvaza.android.utils.CheckUtils;
import com.nordenex.base.fragment.BaseRecyclerAdapter;
import com.nordenex.base.http.JsonCallback;
import com.nordenex.base.log.Logger;
import com.nordenex.hepaiandroid.libpulltorefresh.PullToRefreshLayout;
import com.nordenex.quwensdk.EventTracker;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.model.bean.response.CategoryInfo;
import com.nordenex.quwensdk.model.feed.ListItem;
import com.nordenex.quwensdk.model.response.ListResponse;
import com.nordenex.quwensdk.ui.adapter.BoutiqueAdapter;
import com.nordenex.base.fragment.BaseListFragment;
import com.nordenex.quwensdk.ui.widgets.DividerItemDecoration;
import com.nordenex.quwensdk.ui.widgets.SafeLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BoutiqueListFragment extends BaseListFragment {
    /**
     * Holds the same items as the adapter's list; both are added to together in handleResponse and
     * both are cleared on refresh and in onDestroyView.
     */
    List<ListItem> dataList = new ArrayList<ListItem>();
    private String requestUrl;
    /**
     * Index of this fragment in the parent pager, from the arguments (0 if missing); it is
     * compared with the parent's current page and also sent with the tracking event.
     */
    int position;

    SafeLinearLayoutManager layoutManager;
    CategoryInfo categoryInfo;

    /**
     * 1-based page number sent with each request; it is raised before a load-more and lowered
     * again when that request fails.
     */
    private int page = 1;
    private String tagClass = "";
    private String tagValue = "";

    BoutiqueAdapter adapter;

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // Kept as a field so the scroll listener and handleResponse can call header, footer and
        // tag methods that the base adapter type lacks.
        adapter = new BoutiqueAdapter(getContext());
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        layoutManager = new SafeLinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    protected PullToRefreshLayout.OnRefreshListener createRefreshListener() {
        return new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Once page is back to 1, handleResponse replaces the adapter's items instead of
                // appending to them.
                page = 1;
                if (dataList != null) dataList.clear();
                requestData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Raised before the request so that the next page number goes into the body;
                // onFailure lowers it again, so a retry asks for the same page.
                page++;
                requestData();
            }
        };
    }

    private void setupRecyclerView() {
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                if (adapter != null) {
                    // The layout manager counts the header row as a position, so these values are
                    // shifted below before the adapter sees them.
                    int firstPos = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
                    int lastPos = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findLastVisibleItemPosition();
                    Logger.log("meeting entity --- > " + "headerview " + adapter.hasHeader());
                    // 有头部时位置需减去头部
                    if (adapter.hasHeader()) {
                        // Example: with a header shown and rows 0 to 5 visible, the adapter
                        // receives -1 to 4, and -1 stands for the header itself.
                        firstPos = firstPos - 1;
                        lastPos = lastPos - 1;
                    }
                    adapter.onListScrollStateChanged(state, firstPos, lastPos);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }
        });
        getRecyclerView().addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    }

    /**
     * The body is built before the URL check, so when onCreate found no URL, nothing is sent and
     * the status stays as it was.
     */
    private void requestData() {
        Logger.log("meeting entity --- > " + "request " + requestUrl);
        JSONObject data = new JSONObject();
        try {
            data.put("page", page);
            data.put("tag_class", tagClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestUrl == null) return;
        setStatus(10001);
        getForResult(requestUrl, data.toString(), new JsonCallback<ListResponse>(ListResponse.class) {

            @Override
            public boolean onFailure(int errorCode) {
                Logger.log("meeting entity --- > " + errorCode);
                // Example: a failed load-more for page 3 sets page back to 2, so the next
                // load-more asks for 3 again; a failed page 1 stays at 1.
                if (page > 1) page--;
                setStatus(10005);
                return false;
            }

            @Override
            protected boolean onError(int error, JSONObject errorObject) {
                Logger.log("main city activity --- > " + errorObject);
                return super.onError(error, errorObject);
            }

            @Override
            public boolean onSuccess(final ListResponse response) {
                Logger.log("meeting entity --- > " + response);
                // 页面未停在当前位置时，等翻页停止后再显示数据
                boolean needWait = getParentFragment() != null && getParentFragment() instanceof DiscoverMainFragment;
                if (needWait) {
                    int curPageIndex = ((DiscoverMainFragment) getParentFragment()).getCurPage();
                    // Waiting is needed when the parent pager is still moving or its current page
                    // is not this fragment's position.
                    needWait = ((DiscoverMainFragment) getParentFragment()).isPageScrolling() || position != curPageIndex;
                }
                if (needWait) {
                    ((DiscoverMainFragment) getParentFragment()).addOnPageStopScrollListener(new DiscoverMainFragment.OnPageStopScrollListener() {
                        @Override
                        public boolean onPageStop() {
                            if (((DiscoverMainFragment) getParentFragment()).getCurPage() == position && !((DiscoverMainFragment) getParentFragment()).isPageScrolling()) {
                                BoutiqueListFragment.this.handleResponse(response);
                                return true;
                            }
                            return false;
                        }
                    });
                } else {
                    BoutiqueListFragment.this.handleResponse(response);
                }
                // Reports success whether the response was shown at once or handed to the
                // page-stop listener.
                return true;
            }

        });
    }

    /**
     * An empty response or an empty list sets the same status as a failed request; page is not
     * lowered and the shown items are kept.
     */
    private void handleResponse(ListResponse response) {
        if (CheckUtils.isEmpty(response)) {
            setStatus(10005);
            return;
        }
        if (CheckUtils.isEmpty(response.getList())) {
            setStatus(10005);
            return;
        }
        List<ListItem> list = response.getList();
        EventTracker.getInstance().track(701, tagClass, tagValue, position + "", null);
        // Page 1 replaces both lists and redraws everything; later pages append and report only
        // the inserted range.
        if (page == 1) {
            dataList.clear();
            adapter.getItems().clear();
            adapter.getItems().addAll(list);
            dataList.addAll(response.getList());
            adapter.notifyDataSetChanged();
        } else {
            dataList.addAll(response.getList());
            adapter.getItems().addAll(list);

            if (adapter.hasHeader()) {
                // The insert starts after the old items, plus one for a header. Example: 20 old
                // items and 10 new ones give a size of 30, so the range starts at 20, or 21 with a
                // header, and has 10 rows.
                adapter.notifyItemRangeInserted(adapter.getItems().size() - list.size() + 1, list.size());
            } else {
                adapter.notifyItemRangeInserted(adapter.getItems().size() - list.size(), list.size());
            }

        }
        adapter.setTagClass(tagClass);
        adapter.setTagValue(tagValue);
        setStatus(10006);
        if (CheckUtils.isEmpty(response) || response.getHas_more() == 0) {
            getRefreshLayout().setState(6);
        } else {
            getRefreshLayout().setState(0);
        }
        Logger.log("meeting entity --- > " + "has more " + response.getHas_more());
        // A footer view is added only when no more pages remain and tagClass is "1"; when more
        // pages remain, null is passed to addFooterView instead.
        if (response.getHas_more() == 0) {
            if (TextUtils.equals(tagClass, "1") && adapter != null && CheckUtils.isNotEmpty(getActivity())) {
                adapter.addFooterView(createFooterView());
            }
        } else {
            if (adapter != null && CheckUtils.isNotEmpty(getActivity())) {
                adapter.addFooterView(null);
            }
        }
    }

    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        super.onContentViewCreated(contentView, savedInstanceState);

        setupRecyclerView();
        requestData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The tag value comes from the first subcategory; when there are no subcategories it
            // stays as the empty string.
            position = bundle.getInt("INTEREST_BOUTIQUE_CHOICE_ITEM_POSITION", 0);
            categoryInfo = bundle.getParcelable("INTEREST_BOUTIQUE_CHOICE_CATEGORY_INFO");
            if (CheckUtils.isNotEmpty(categoryInfo)) {
                tagClass = categoryInfo.getTagClass();
                if (CheckUtils.isNotEmpty(categoryInfo.getSubCategories()) && categoryInfo.getSubCategories().size() > 0) {
                    tagValue = categoryInfo.getSubCategories().get(0).getSubClass();
                }
            }
            requestUrl = categoryInfo.getUrl();
        }
    }

    /**
     * Inflates the footer with no parent; a tap on its inner layout only sends tracking event 5.
     */
    private View createFooterView() {
        View view = View.inflate(getActivity(), R.layout.layout_dynamic_footer_view, null);
        View footer = view.findViewById(R.id.lin_dynamic_detail_footer);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(getActivity(), 5);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both lists are emptied when the view goes away, so a recreated view starts empty until a
        // new request returns.
        dataList.clear();
        if (adapter != null) adapter.clear();
    }
}
