package com.example.browser.txweblibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zzb.txweblibrary.R;

import java.util.List;

/**
 * Rows of search suggestions. Both the text and the arrow of a row carry the suggestion as their
 * tag and hand their clicks to the listener: the text opens it, the arrow copies it to the input.
 */
public class SearchSuggestAdapter extends BaseAdapter {

    private Context context;
    private List<String> suggestions;
    private View.OnClickListener listener;

    public SearchSuggestAdapter(Context context, List<String> suggestions, View.OnClickListener listener) {
        this.context = context;
        this.suggestions = suggestions;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_complete_search, parent, false);
        }
        String suggestion = suggestions.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_item_auto_complete_search);
        View fillView = convertView.findViewById(R.id.iv_item_auto_complete_search);
        textView.setText(suggestion);
        textView.setTag(suggestion);
        fillView.setTag(suggestion);
        textView.setOnClickListener(listener);
        fillView.setOnClickListener(listener);
        return convertView;
    }
}
