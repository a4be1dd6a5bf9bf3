/*
 * Base screen setup: onCreate inflates the layout given by getLayoutId, prepares a loading dialog,
 * then calls initViews and initData in that order, so subclasses can look up views before loading
 * data. Every touch event is logged before normal dispatch.
 */
package com.example.zzb.txweblibrary.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.jalvaza.launcher3d.common.Logger;
import com.example.zzb.txweblibrary.R;

public abstract class BaseActivity extends com.nordenex.base.fragment.BaseActivity {

    private Dialog loadingDialog;

    /**
     * Runs before initViews, so findView lookups in subclasses see the inflated layout; the dialog
     * is only built here, not shown.
     */
    private void initContentView() {
        setContentView(getLayoutInflater().inflate(getLayoutId(), null));
        loadingDialog = new Dialog(this, R.style.DownloadAppDialog);
        loadingDialog.setContentView(R.layout.layout_loading_dialog);
    }

    protected <T extends View> T findView(int viewId) {
        return findViewById(viewId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        /** 初始化view */
        initViews();

        /** 初始化数据 */
        initData();
    }

    /**
     * 初始化view，可在此方法实现实例化view，添加事件等响应
     */
    protected abstract void initViews();

    /**
     * 初始化数据，可在此方法中实现数据加载
     */
    protected abstract void initData();

    protected abstract int getLayoutId();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.logInfo("on touch activity --- > " + ev.getAction());
        return super.dispatchTouchEvent(ev);
    }
}
