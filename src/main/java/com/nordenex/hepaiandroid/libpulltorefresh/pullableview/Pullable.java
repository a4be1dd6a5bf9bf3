package com.nordenex.hepaiandroid.libpulltorefresh.pullableview;

/**
 * 可被 PullToRefreshLayout 拉动的内容视图
 */
public interface Pullable {
    /**
     * 已到顶部，可下拉刷新
     */
    boolean canPullDown();

    /**
     * 已到底部，可上拉加载
     */
    boolean canPullUp();
}
