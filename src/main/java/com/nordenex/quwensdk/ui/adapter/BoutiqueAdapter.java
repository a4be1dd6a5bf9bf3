/*
 * Shows a category's own list of entries, one title per row, on top of the shared recycler base
 * adapter.
 */
package com.nordenex.quwensdk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenex.base.fragment.BaseRecyclerAdapter;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.model.feed.ListItem;

/**
 * 分类自带列表：每行显示条目的标题
 */
public class BoutiqueAdapter extends BaseRecyclerAdapter<ListItem> {

    private String tagClass;
    private String tagValue;

    public BoutiqueAdapter(Context context) {
        super(context);
    }

    public void setTagClass(String tagClass) {
        this.tagClass = tagClass;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    /**
     * 停止滚动时重新绑定可见的条目（只含数据行，不含共用的页脚）
     */
    public void onListScrollStateChanged(int state, int first, int last) {
        // Clamps the last visible position to the last data row. With 10 items, first 7 and last
        // 10 (the footer), last becomes 9, so 3 rows starting at 7 are rebound.
        last = Math.min(last, getItems().size() - 1);
        if (state == RecyclerView.SCROLL_STATE_IDLE && first >= 0 && last >= first) {
            // Adapter positions are one higher than data positions when the base class reports a
            // header, so the range start shifts by one.
            notifyItemRangeChanged(hasHeader() ? first + 1 : first, last - first + 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_boutique, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = getItems().get(position);
        ((TextView) holder.itemView).setText(item.getTitle());
    }
}
