/*
 * Lists saved favorites (rows of type 101, newest first) and serves as one editable page of the
 * favorites/history screen. The list webInfos is loaded once in initData and shared with the
 * adapter, so removals are applied to it before the adapter is notified. The adapter's mode
 * switches between normal (0) and edit (1). In normal mode a tap opens the page in
 * BrowserActivityNew. In edit mode a tap opens EditFavoriteFragment, and checked items can be
 * deleted.
 */
package com.example.zzb.txweblibrary.history;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvaza.launcher3d.baseview.BaseFragment;
import com.example.zzb.txweblibrary.BrowserActivityNew;
import com.example.zzb.txweblibrary.R;
import com.example.browser.txweblibrary.adapter.FavoriteHistoryAdapter;
import com.example.zzb.txweblibrary.callback.EditablePage;
import com.example.zzb.txweblibrary.model.BrowserWebInfo;
import com.example.zzb.txweblibrary.model.FavoriteDatabase;

import java.util.List;

public class FavoriteFragment extends BaseFragment implements AdapterView.OnItemClickListener, EditablePage {

    ListView listView;

    FavoriteHistoryAdapter adapter;

    List<BrowserWebInfo> webInfos;

    AdapterView.OnItemLongClickListener longClickListener;

    @Override
    protected void initViews() {
        listView = (ListView) findView(R.id.lv_fragment_favorite);
    }

    /**
     * Takes effect only if called before initData, which is where the listener is attached; always
     * returns true.
     */
    public boolean setLongClickListener(AdapterView.OnItemLongClickListener listener) {
        longClickListener = listener;
        return true;
    }

    @Override
    protected void initData() {
        webInfos = FavoriteDatabase.getInstance(getContext()).queryByType(101);
        adapter = new FavoriteHistoryAdapter(getActivity(), webInfos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        if (longClickListener != null) {
            listView.setOnItemLongClickListener(longClickListener);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorite;
    }

    @Override
    public void deleteChecked() {
        // The shown list is updated first so the UI changes at once; the database deletes are then
        // posted and run later on the store's background thread.
        List<BrowserWebInfo> checkedWebInfos = adapter.getCheckedItems();
        webInfos.removeAll(checkedWebInfos);
        adapter.notifyDataSetChanged();
        for (BrowserWebInfo webInfo : checkedWebInfos) {
            /* do delete */
            FavoriteDatabase.getInstance(getContext()).delete(webInfo);
        }
    }

    @Override
    public void deleteAll() {

    }

    @Override
    public void startEditMode() {
        if (adapter != null) {
            adapter.setMode(1);
        }
    }

    @Override
    public boolean leaveEditMode() {
        // Returns true only when the page was in edit mode and has now left it, which the activity
        // uses to decide whether Back should close the screen.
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
        BrowserWebInfo info = webInfos.get(position);
        // In check mode a tapped favorite is chosen for editing its name and address.
        if (adapter.getMode() == 1) {
            EditFavoriteFragment editFragment = new EditFavoriteFragment();
            editFragment.setWebInfo(info);
            // The edit dialog changes the same info object in place, so redrawing the list on
            // dismiss is enough to show the new name and address.
            editFragment.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    adapter.notifyDataSetChanged();
                }
            });
            editFragment.show(getFragmentManager(), "edit_favorite");
            return;
        }
        /** 启动浏览器去加载网页 */
        // position indexes webInfos. The url is passed as stored, and Uri.parse does not validate
        // it.
        Intent intent = new Intent(getActivity(), BrowserActivityNew.class);
        intent.setData(Uri.parse(info.url));
        getActivity().startActivity(intent);
    }
}
