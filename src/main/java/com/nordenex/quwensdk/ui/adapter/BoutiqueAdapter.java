package com.nordenex.quwensdk.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenex.base.fragment.BaseRecyclerAdapter;
import com.nordenex.quwensdk.EventTracker;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.model.feed.ListItem;
import com.nordenex.quwensdk.ui.act.ContentActivity;
import com.nordenex.quwensdk.ui.frg.LiveWebFragment;

/**
 * 分类自带列表：点击条目在 ContentActivity 里打开它的页面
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
     * 停止滚动时重新绑定可见的条目
     */
    public void onListScrollStateChanged(int state, int first, int last) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && first >= 0 && last >= first) {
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
        final ListItem item = getItems().get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(item.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(801, item.getId(), tagClass, tagValue);
                Intent intent = new Intent(getContext(), ContentActivity.class);
                intent.putExtra("FRG_NAME", LiveWebFragment.class.getName());
                Bundle bundle = new Bundle();
                bundle.putString("WEB_PAGE_URL", item.getUrl());
                bundle.putString("WEB_PAGE_TITLE", item.getTitle());
                intent.putExtra("FRG_BUNDLE", bundle);
                getContext().startActivity(intent);
            }
        });
    }
}
