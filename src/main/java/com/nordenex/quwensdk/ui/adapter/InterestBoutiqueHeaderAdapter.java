/*
 * Binds a horizontal strip of sub-categories and tracks the selected one by its sub_class value. A
 * tap changes the selection, redraws every chip, and reports the tapped position.
 */
package com.nordenex.quwensdk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenex.base.fragment.BaseRecyclerAdapter;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.model.bean.response.CategoryItem;
import com.nordenex.quwensdk.ui.listener.ItemActionListener;

/**
 * 子分类横条：点击一个子分类时选中它，并以 sub_tag 和它的位置通知
 */
public class InterestBoutiqueHeaderAdapter extends BaseRecyclerAdapter<CategoryItem> {

    private final ItemActionListener listener;
    private String selectedSubClass;

    public InterestBoutiqueHeaderAdapter(Context context, ItemActionListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setSelectedSubClass(String subClass) {
        this.selectedSubClass = subClass;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_interest_boutique_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CategoryItem item = getItems().get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(item.getName());
        // TextUtils.equals treats two nulls as equal, so a chip with no sub_class shows as
        // selected while nothing has been chosen.
        view.setSelected(TextUtils.equals(item.getSubClass(), selectedSubClass));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSubClass = item.getSubClass();
                // Rebinds the whole strip, because the chip that was selected before must also
                // lose its selected state.
                notifyDataSetChanged();
                // No item is passed, so the listener must look up the sub-category by position.
                listener.onItemAction(ItemActionListener.ActionType.sub_tag, null, position);
            }
        });
    }
}
