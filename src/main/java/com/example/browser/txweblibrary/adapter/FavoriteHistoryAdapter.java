/*
 * Binds a list of BrowserWebInfo rows into item_favorite_history views and groups them under a day
 * label. The label is shown only where a row's formatted day differs from the row above it.
 * Formatted days are memoised per position in dateCache, so they stay tied to positions until
 * clearDateCache is called. In mode 1 each row's check box adds or removes that row's item in
 * checkedItems, which getCheckedItems reads back in list order.
 */
package com.example.browser.txweblibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.zzb.txweblibrary.R;
import com.example.zzb.txweblibrary.model.BrowserWebInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of favorites or history, newest first, with the day shown above the first row of each
 * day. Mode 0 lists them; mode 1 shows a check box on each row. The day labels are cached by
 * position, so the cache must be cleared when rows are removed.
 */
public class FavoriteHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<BrowserWebInfo> webInfos;
    private int mode;
    private List<BrowserWebInfo> checkedItems = new ArrayList<>();
    private HashMap<Integer, String> dateCache = new HashMap<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public FavoriteHistoryAdapter(Context context, List<BrowserWebInfo> webInfos) {
        this.context = context;
        this.webInfos = webInfos;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Leaving mode 1 unchecks every row.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode != 1) {
            checkedItems.clear();
        }
        notifyDataSetChanged();
    }

    public List<BrowserWebInfo> getCheckedItems() {
        List<BrowserWebInfo> items = new ArrayList<>();
        // Walks webInfos rather than checkedItems, so the result follows list order and drops
        // checked items that are no longer in the list.
        for (BrowserWebInfo webInfo : webInfos) {
            if (checkedItems.contains(webInfo)) {
                items.add(webInfo);
            }
        }
        return items;
    }

    public void clearDateCache() {
        dateCache.clear();
    }

    private String getDate(int position) {
        String date = dateCache.get(position);
        if (date == null) {
            // Only the day part of the item's date is kept, so two rows share a label whenever
            // they fall on the same calendar day.
            date = dateFormat.format(webInfos.get(position).date);
            dateCache.put(position, date);
        }
        return date;
    }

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
        // Returns the item's id field rather than its position.
        return webInfos.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite_history, parent, false);
        }
        final BrowserWebInfo webInfo = webInfos.get(position);
        TextView dateText = (TextView) convertView.findViewById(R.id.tv_date_item_favorite_history);
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_name_item_favorite_history);
        TextView urlText = (TextView) convertView.findViewById(R.id.tv_url_item_favorite_history);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_item_favorite_history);

        String date = getDate(position);
        // Example: rows 0 and 1 on one day and row 2 on an earlier day give labels shown, hidden,
        // shown; row 0 always shows its label.
        boolean firstOfDay = position == 0 || !date.equals(getDate(position - 1));
        dateText.setVisibility(firstOfDay ? View.VISIBLE : View.GONE);
        dateText.setText(date);
        nameText.setText(webInfo.name);
        urlText.setText(webInfo.url);

        // The listener is detached first because the view may be recycled; otherwise setChecked
        // would fire the previous row's listener and add or remove the wrong item.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checkedItems.contains(webInfo));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedItems.add(webInfo);
                } else {
                    checkedItems.remove(webInfo);
                }
            }
        });
        return convertView;
    }
}
