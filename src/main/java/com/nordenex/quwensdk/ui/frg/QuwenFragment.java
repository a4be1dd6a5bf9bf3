/*
 * Puts the discover list inside this page as a child fragment and passes show and hide changes on
 * to it. After the layout is inflated, the child is added to its container only if the container
 * holds nothing yet. A fragment restored from saved state is therefore not added a second time.
 * When the host hides or shows this page, the same call goes to whatever fragment sits in the
 * container. The simple-mode flag can be read and set; the filter flag starts true and can only be
 * read.
 */
package com.nordenex.quwensdk.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordenex.base.fragment.BaseFragment;
import com.nordenex.quwensdk.R;

/**
 * 趣闻入口：宿主（如浏览器首页）嵌入的 Fragment，内含 DiscoverMainFragment
 */
public class QuwenFragment extends BaseFragment {

    // 简洁模式：列表简化显示，打开详情时不把播放器交给详情页
    private boolean simpleMode;
    // 过滤指定标签的动态
    private boolean filterEnabled = true;

    public boolean isSimpleMode() {
        return simpleMode;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quwen, container, false);
    }

    @Override
    protected void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        // The lookup finds a child the child fragment manager has already restored, so the list is
        // not stacked twice after a configuration change.
        if (getChildFragmentManager().findFragmentById(R.id.frl_quwen_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.frl_quwen_container, new DiscoverMainFragment())
                    .commit();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 隐藏时通知子页面（暂停视频）
        Fragment discover = getChildFragmentManager().findFragmentById(R.id.frl_quwen_container);
        // Hiding a parent does not by itself call onHiddenChanged on its children, so the call is
        // passed down here. A null result means the child has not been added yet.
        if (discover != null) {
            discover.onHiddenChanged(hidden);
        }
    }
}
