/*
 * Lists browsing history from the favorites table and serves as the history page of the
 * favorites/history screen. webInfos, loaded once in initData, is the list the adapter shows.
 * Deletes therefore change it first, clear the adapter's date cache and notify, while row deletes
 * go through BrowserActivity.getFavoriteStore(). Edit mode is the adapter's mode 1; a tap opens
 * the stored url in BrowserActivityNew whatever the mode.
 */
package com.example.zzb.txweblibrary.history;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvaza.launcher3d.baseview.BaseFragment;
import com.example.zzb.txweblibrary.BrowserActivity;
import com.example.zzb.txweblibrary.BrowserActivityNew;
import com.example.zzb.txweblibrary.R;
import com.example.browser.txweblibrary.adapter.FavoriteHistoryAdapter;
import com.example.zzb.txweblibrary.callback.EditablePage;
import com.example.zzb.txweblibrary.model.BrowserWebInfo;
import com.example.zzb.txweblibrary.model.FavoriteDatabase;

import java.util.List;

/**
 * Shows history entries (type 100), newest first. Unlike favorites, deleteAll() here deletes
 * every entry.
 */
public class HistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener, EditablePage {

    ListView listView;

    FavoriteHistoryAdapter adapter;

    List<BrowserWebInfo> webInfos;

    AdapterView.OnItemLongClickListener longClickListener;

    @Override
    protected void initViews() {
        listView = (ListView) findView(R.id.lv_fragment_history);
    }

    /**
     * Takes effect only if set before initData attaches it to the list; always returns true.
     */
    public boolean setLongClickListener(AdapterView.OnItemLongClickListener listener) {
        longClickListener = listener;
        return true;
    }

    @Override
    protected void initData() {
        webInfos = FavoriteDatabase.getInstance(getContext()).queryByType(100);
        adapter = new FavoriteHistoryAdapter(getActivity(), webInfos);
        // If the list view is missing, the data is still loaded but nothing is bound to it.
        if (listView != null) {
            listView.setAdapter(adapter);
            if (longClickListener != null) {
                listView.setOnItemLongClickListener(longClickListener);
            }
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    public void deleteChecked() {
        List<BrowserWebInfo> checkedWebInfos = adapter.getCheckedItems();
        webInfos.removeAll(checkedWebInfos);
        // The date cache is cleared whenever entries are removed, before the adapter is notified,
        // as in deleteAll().
        adapter.clearDateCache();
        adapter.notifyDataSetChanged();
        for (BrowserWebInfo webInfo : checkedWebInfos) {
            /* do delete */
            BrowserActivity.getFavoriteStore().delete(webInfo);
        }
    }

    @Override
    public void deleteAll() {
        // Each row gets its own delete call before the in-memory list is cleared, so every shown
        // entry is removed from the store.
        for (BrowserWebInfo webInfo : webInfos) {
            BrowserActivity.getFavoriteStore().delete(webInfo);
        }
        webInfos.clear();
        adapter.clearDateCache();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void startEditMode() {
        if (adapter != null) {
            adapter.setMode(1);
        }
    }

    @Override
    public boolean leaveEditMode() {
        // Returns true only when edit mode was active and has been left; false tells the activity
        // to handle Back normally.
        boolean handled = true;
        if (adapter.getMode() == 1) {
            adapter.setMode(0);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /** 启动浏览器去加载网页 */
        BrowserWebInfo info = webInfos.get(position);
        Intent intent = new Intent(getActivity(), BrowserActivityNew.class);
        // position indexes webInfos, the same list the adapter shows.
        intent.setData(Uri.parse(info.url));
        getActivity().startActivity(intent);
    }
}
