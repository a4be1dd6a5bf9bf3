/*
 * Hosts one fragment, chosen by class name from the intent, below a toolbar in the content
 * container.
 */
package com.nordenex.quwensdk.ui.act;

import android.os.Bundle;

import com.nordenex.base.fragment.BaseActivity;
import com.nordenex.quwensdk.R;

/**
 * 内容页：在 toolbar 下显示 extra "FRG_NAME" 指定的 Fragment，参数为 extra "FRG_BUNDLE"
 */
public class ContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initToolbar(findViewById(R.id.rel_content_toolbar));
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(getIntent().getStringExtra("FRG_NAME"), getIntent().getBundleExtra("FRG_BUNDLE"));
        }
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.frl_content_container;
    }
}
