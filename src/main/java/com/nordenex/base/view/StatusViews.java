/*
 * Inflates the loading, empty and no-network layouts that a fragment shows in place of its
 * content.
 */
package com.nordenex.base.view;

import android.view.LayoutInflater;
import android.view.View;

import com.nordenex.base.R;

/**
 * Fragment 的状态视图：加载中、空、无网络
 */
public class StatusViews {

  public static View createLoadingView(LayoutInflater inflater) {
    // Inflated without a parent, so the root's layout params are ignored until the caller adds the
    // view to a container.
    return inflater.inflate(R.layout.layout_status_loading, null);
  }

  public static View createEmptyView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.layout_status_empty, null);
  }

  /**
   * 含重试按钮 btn_invalid_network
   */
  public static View createInvalidNetworkView(LayoutInflater inflater) {
    return inflater.inflate(R.layout.layout_status_invalid_network, null);
  }
}
