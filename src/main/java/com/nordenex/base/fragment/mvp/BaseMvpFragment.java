package com.nordenex.base.fragment.mvp;

import com.nordenex.base.fragment.BaseFragment;

/**
 * 带 Presenter 的 Fragment 基类
 */
public abstract class BaseMvpFragment<P extends Presenter> extends BaseFragment {
}
