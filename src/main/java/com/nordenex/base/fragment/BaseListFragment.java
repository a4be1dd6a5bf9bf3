/*
 * Base fragment for a pull-to-refresh list whose content view is inflated from a fixed layout and
 * wired up once that view exists. After BaseFragment calls onContentViewCreated, initViews takes
 * the refresh layout and RecyclerView from subclass overrides or, when those return null, from the
 * layout's own ids. It then applies the layout manager, refresh listener and adapter that the
 * subclass's abstract factory methods supply.
 */
package com.nordenex.base.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.android.utils.EmptyUtils;
import com.nordenex.base.R;
import com.nordenex.base.fragment.mvp.BaseMvpFragment;
import com.nordenex.base.fragment.mvp.Presenter;
import com.nordenex.hepaiandroid.libpulltorefresh.PullToRefreshLayout;
import com.nordenex.hepaiandroid.libpulltorefresh.pullableview.PullableRecycleView;

/**
 * 用于可下拉刷新的列表
 */
public abstract class BaseListFragment<P extends Presenter> extends BaseMvpFragment<P> {
  private PullToRefreshLayout refreshLayout;
  private PullableRecycleView recyclerView;
  private BaseRecyclerAdapter adapter;


  /**
   * Subclass overrides receive null and return their own view; the defaults return that null, so
   * the ids in the inflated layout are used. A null layout manager, listener or adapter is simply
   * not set.
   */
  private void initViews(View rootView) {
    //可以被重写，这种被重写意味着提供factory方法供外界调用。
    PullToRefreshLayout providedRefreshLayout = provideRefreshLayout(null);
    if (EmptyUtils.isNotEmpty(providedRefreshLayout)) {
      refreshLayout = providedRefreshLayout;
    } else {
      refreshLayout = findView(rootView, R.id.ptr_layout);
    }
    PullableRecycleView providedRecycleView = provideRecyclerView(null);
    if (EmptyUtils.isNotEmpty(providedRecycleView)) {
      recyclerView = providedRecycleView;
    } else {
      recyclerView = findView(rootView, R.id.ptr_rcv);
    }
    RecyclerView.LayoutManager layoutManager = createLayoutManager();
    if (EmptyUtils.isNotEmpty(layoutManager)) {
      recyclerView.setLayoutManager(layoutManager);
    }
    PullToRefreshLayout.OnRefreshListener listener = createRefreshListener();
    if (EmptyUtils.isNotEmpty(listener)) {
      refreshLayout.setOnRefreshListener(listener);
    }
    // Applied on every path, whether or not a custom RecyclerView was supplied.
    recyclerView.setHasFixedSize(true);
    adapter = createAdapter();
    if (EmptyUtils.isNotEmpty(adapter))
      recyclerView.setAdapter(adapter);
  }

  /**
   * 引进你自己的refreshLayout
   *
   * @param providedRefreshLayout 子类提供的refreshLayout
   * @return
   */
  protected PullToRefreshLayout provideRefreshLayout(PullToRefreshLayout providedRefreshLayout) {
    return providedRefreshLayout;
  }

  /**
   * Null until onContentViewCreated has run.
   */
  protected PullableRecycleView getRecyclerView() {
    return recyclerView;
  }

  /**
   * 引进你自己的recyclerView
   *
   * @param providedRecyclerView
   * @return
   */
  protected PullableRecycleView provideRecyclerView(PullableRecycleView providedRecyclerView) {
    return providedRecyclerView;
  }

  /**
   * 设置recyclerView 的 layoutmanger
   *
   * @return
   */
  protected abstract RecyclerView.LayoutManager createLayoutManager();

  /**
   * 设置列表适配器
   *
   * @return
   */
  protected abstract BaseRecyclerAdapter createAdapter();

  /**
   * 刷新后的动作
   *
   * @return
   */
  protected abstract PullToRefreshLayout.OnRefreshListener createRefreshListener();


  protected PullToRefreshLayout getRefreshLayout() {
    return refreshLayout;
  }


  @Override
  public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because BaseFragment adds this view to its own container; container
    // only supplies layout params.
    return inflater.inflate(R.layout.fragment_base_app_pull_to_refresh_list, container, false);
  }

  @Override
  public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
    initViews(contentView);
  }

}
