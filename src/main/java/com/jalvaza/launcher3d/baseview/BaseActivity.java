/*
 * Base activity that builds its screen in a fixed order: onCreate inflates the subclass's layout,
 * sets it as content and prepares a loading dialog, then calls initViews and then initData.
 * Subclasses supply the layout id and the two init hooks, and use showLoading and hideLoading for
 * the shared dialog. Every touch event is logged before normal dispatch.
 */
package com.jalvaza.launcher3d.baseview;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.jalvaza.launcher3d.common.Logger;
import com.example.zzb.baseframework.R;

public abstract class BaseActivity extends FragmentActivity {

    private void initLayout() {
        int layoutId = getLayoutId();

        View contentView = getLayoutInflater().inflate(layoutId, null);

        setContentView(contentView);

        // loadingDialog is only created here, so showLoading and hideLoading work only after
        // onCreate has run initLayout.
        loadingDialog = new Dialog(this, R.style.DownloadAppDialog);
        loadingDialog.setContentView(R.layout.layout_loading_dialog);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }


    private Dialog loadingDialog;

    protected void showLoading() {
        loadingDialog.show();
    }

    protected void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.logInfo("on touch activity --- > " + ev.getAction());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout();
        initViews();
        initData();
    }
}
