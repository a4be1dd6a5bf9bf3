/*
 * Settings screen with a back action and a cache-clearing action; only clearing sets a result, so
 * leaving by back returns no "from_setting" extra.
 */
package com.example.zzb.txweblibrary;

import android.content.Intent;
import android.view.View;

import com.jalvaza.launcher3d.baseview.BaseActivity;

import java.io.File;

/**
 * The browser's settings screen. Clearing the cache deletes the cached files (page thumbnails
 * among them) and answers "from_setting" 2, on which the browser clears its pages' web caches.
 */
public class BrowserSettings extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser_settings;
    }

    @Override
    protected void initViews() {
        findView(R.id.tv_back_activity_browser_settings).setOnClickListener(this);
        findView(R.id.tv_clear_cache_activity_browser_settings).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    private void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read, so there is
        // nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first because File.delete only removes empty
                // directories; the cache directory itself is kept.
                deleteFiles(file);
            }
            file.delete();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back_activity_browser_settings) {
            finish();
        } else if (id == R.id.tv_clear_cache_activity_browser_settings) {
            deleteFiles(getCacheDir());
            setResult(RESULT_OK, new Intent().putExtra("from_setting", 2));
            finish();
        }
    }
}
