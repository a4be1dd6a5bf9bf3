/*
 * Lists the pages passed in by the caller, lets the user pick one, add a new one or close pages,
 * and turns those actions into a result. positions maps each row still listed to its original
 * index, and removed collects the original indexes of closed rows. Both change together with
 * webInfos in closePage. Each exit in this class goes through finishWith, so the caller gets both
 * extras.
 */
package com.example.zzb.txweblibrary;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.launcher3d.baseview.BaseActivity;
import com.example.zzb.txweblibrary.model.BrowserWebInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The pages screen. It receives the open pages ("loaded_url", in page order, thumbnails cached as
 * url hash + ".png") and the current one ("cur_index"), and answers RESULT_OK with the original
 * positions of the closed pages ("need_remove_webview") and the position, among the pages left,
 * of the page to show ("need_open_webview"; -1 asks for a new blank page).
 */
public class AddWebviewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ArrayList<BrowserWebInfo> webInfos;
    /** Original position of each page still listed. */
    private ArrayList<Integer> positions = new ArrayList<>();
    /**
     * Original indexes of closed pages, in the order they were closed.
     */
    private ArrayList<Integer> removed = new ArrayList<>();
    /**
     * Original index of the page that was current when the screen opened; defaults to 0.
     */
    private int currentIndex;

    private ListView listView;
    private PageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_webview;
    }

    @Override
    protected void initViews() {
        listView = findView(R.id.lv_activity_add_webview);
        findView(R.id.tv_add_activity_add_webview).setOnClickListener(this);
        findView(R.id.tv_back_activity_add_webview).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing extra becomes an empty list, so the screen opens with no rows rather than
        // failing.
        webInfos = (ArrayList<BrowserWebInfo>) getIntent().getSerializableExtra("loaded_url");
        if (webInfos == null) {
            webInfos = new ArrayList<>();
        }
        for (int i = 0; i < webInfos.size(); i++) {
            positions.add(i);
        }
        currentIndex = getIntent().getIntExtra("cur_index", 0);
        adapter = new PageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void finishWith(int openIndex) {
        Intent data = new Intent();
        data.putIntegerArrayListExtra("need_remove_webview", removed);
        data.putExtra("need_open_webview", openIndex);
        setResult(RESULT_OK, data);
        finish();
    }

    private void closePage(int position) {
        // The Integer returned by positions.remove(int) is the closed row's original index.
        // Example: with pages 0, 1 and 2, closing page 1 leaves positions [0, 2] and removed [1].
        removed.add(positions.remove(position));
        webInfos.remove(position);
        if (webInfos.isEmpty()) {
            // Closing the last page leaves nothing to show, so the screen ends at once and asks
            // for a blank page.
            finishWith(-1);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts only the rows still listed, which is the index the caller expects after
        // it removes the closed pages.
        finishWith(position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_add_activity_add_webview) {
            finishWith(-1);
        } else if (id == R.id.tv_back_activity_add_webview) {
            onBackPressed();
        }
    }

    /**
     * Back keeps the current page, found among the pages left; when it was closed, the first page
     * left is shown.
     */
    @Override
    public void onBackPressed() {
        // Continuing the example with current page 2, indexOf finds it at 1, so 1 is returned. Had
        // page 2 been closed, indexOf would give -1 and 0 would be returned.
        int index = positions.indexOf(currentIndex);
        finishWith(index < 0 ? 0 : index);
    }

    class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return webInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return webInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AddWebviewActivity.this).inflate(R.layout.item_add_webview, parent, false);
            }
            BrowserWebInfo webInfo = webInfos.get(position);
            ((TextView) convertView.findViewById(R.id.tv_title_item_add_webview)).setText(webInfo.name);
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail_item_add_webview);
            // A null url looks for 0.png; a missing file falls back to the placeholder drawable.
            File thumbnailFile = new File(getCacheDir(), (webInfo.url == null ? 0 : webInfo.url.hashCode()) + ".png");
            if (thumbnailFile.exists()) {
                thumbnail.setImageBitmap(BitmapFactory.decodeFile(thumbnailFile.getPath()));
            } else {
                thumbnail.setImageResource(R.drawable.ic_page_thumbnail);
            }
            convertView.findViewById(R.id.tv_close_item_add_webview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time; after each close notifyDataSetChanged
                    // rebinds the rows, so every close button gets its current position again.
                    closePage(position);
                }
            });
            return convertView;
        }
    }
}
