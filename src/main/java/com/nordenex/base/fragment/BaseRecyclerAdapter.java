/*
 * RecyclerView adapter base that keeps a list of data items and can add one header above and one
 * footer below them. Adapter positions are mapped to data indexes by subtracting one when a header
 * exists, both in getItemViewType and onBindViewHolder, so subclasses only ever see data indexes.
 * Header and footer content sits in wrapper LinearLayouts that onCreateViewHolder hands out under
 * their own view types; subclasses create and bind every other type.
 */
package com.nordenex.base.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvaza.android.utils.EmptyUtils;

import java.util.ArrayList;

/**
 * desc: RecyclerView 适配器基类
 */

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    /**
     * getItemType must not return any of these three values for data items, or onCreateViewHolder
     * and onBindViewHolder treat that item as a header or footer.
     */
    protected static final int TYPE_FOOT = 0x11000002;
    protected static final int TYPE_HEADER = 0x11000003;
    protected static final int TYPE_NORMAL = 0x11000001;
    private Context context;
    private ArrayList<T> items = new ArrayList<>();
    private LinearLayout headerView = null;
    private LinearLayout footerView = null;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only one header exists: a later call replaces the wrapper's content, and null removes the
     * wrapper.
     */
    public void addHeaderView(View header) {
        if (EmptyUtils.isNotEmpty(header)) {
            header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (EmptyUtils.isEmpty(headerView)) {
                headerView = new LinearLayout(getContext());
                RecyclerView.LayoutParams layParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                headerView.setLayoutParams(layParams);
            } else {
                headerView.removeAllViews();
            }
            headerView.addView(header);
        } else {
            headerView = null;
        }
    }

    public void addFooterView(View footer) {
        if (EmptyUtils.isNotEmpty(footer)) {
            footer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (EmptyUtils.isEmpty(footerView)) {
                footerView = new LinearLayout(getContext());
                RecyclerView.LayoutParams layParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                footerView.setLayoutParams(layParams);
                // footerView is already set, so getItemCount includes the footer and this is its
                // last position. Example: 5 items and no header give count 6, inserted at 5.
                notifyItemInserted(getItemCount() - 1);
            } else {
                footerView.removeAllViews();
            }
            footerView.addView(footer);
        } else if (EmptyUtils.isNotEmpty(footerView)) {
            footerView = null;
            // footerView is cleared first, so getItemCount now equals the footer's old position.
            // Example: with 5 items the count drops to 5 and position 5 is removed.
            notifyItemRemoved(getItemCount());
        }
    }

    public void addItem(T item, int location) {
        if (EmptyUtils.isNotEmpty(item)) {
            // location indexes the data list; add throws IndexOutOfBoundsException outside 0 to
            // size.
            items.add(location, item);
            notifyItemInserted(location);
        }
    }

    /**
     * 插入多个item 数据
     *
     * @param items
     */
    public void addItems(ArrayList<T> items) {
        if (EmptyUtils.isNotEmpty(items)) {
            synchronized (this) {
                this.items.addAll(items);
                // The parameter shadows the field. New items start at adapter position old size
                // plus one if a header exists. Example: 3 items with a header, add 2, size 5, so
                // the range starts at 5 - 2 + 1 = 4 for 2 items.
                int insertedCount = items.size();
                if (hasHeader()) {
                    notifyItemRangeInserted(this.items.size() - insertedCount + 1, insertedCount);
                } else {
                    notifyItemRangeInserted(this.items.size() - insertedCount, insertedCount);
                }
            }
        }
    }

    /**
     * 清除适配器中所有数据并刷新
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        // Returns the backing list itself, so direct changes send no notification.
        return items;
    }


    public boolean hasHeader() {
        return EmptyUtils.isNotEmpty(headerView);
    }

    public boolean hasFooter() {
        return EmptyUtils.isNotEmpty(footerView);
    }

    @Override
    public int getItemCount() {
        // Example: header, 4 items and footer give 6; header and footer alone give 2.
        int count = 0;
        if (hasFooter()) {
            count++;
        }
        if (hasHeader()) {
            count++;
        }
        count += items.size();
        return count;
    }

    public int getItemType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public int getItemViewType(int position) {
        // Header wins at position 0 and footer at the last position; any other position goes to
        // getItemType as a data index. Example: header, 4 items, footer: position 5 is the footer
        // and position 3 becomes index 2.
        if (position == 0 && hasHeader()) {
            return TYPE_HEADER;//最头上
        } else if (hasFooter() && (position + 1 == getItemCount())) {//最底部
            return TYPE_FOOT;
        } else {
          return getItemType(hasHeader() ? position - 1 : position);//中间部分
        }
    }

    /**
     * 处理onHolder 的
     *
     * @param holder
     * @param position
     */
    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * 对于非头部和底部，提供给子类创建对应的ViewHolder
     * @param parent
     * @param viewType
     * @return
     */
    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public Context getContext() {
        return context;
    }

    protected <T> T findView(View target, int viewId) {
        return (T) target.findViewById(viewId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer content comes from addHeaderView and addFooterView, so only data rows
        // are bound.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        if (getItemViewType(position) == TYPE_FOOT) {
            return;
        }
        bindItemViewHolder(holder, hasHeader() ? position - 1 : position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_FOOT:
                // A View can have only one parent, so the shared wrapper is detached from any
                // parent it still has before being wrapped in a new holder.
                if (EmptyUtils.isNotEmpty(footerView.getParent()))
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                holder = new FooterViewHolder(footerView);
                break;
            case TYPE_HEADER:
                if (EmptyUtils.isNotEmpty(headerView.getParent()))
                    ((ViewGroup) headerView.getParent()).removeView(headerView);
                holder = new HeaderViewHolder(headerView);
                break;
            default:
                holder = createItemViewHolder(parent, viewType);
                break;
        }
        return holder;
    }
/**
 * =====================Head and Footer VIEW===========
 */

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public FooterViewHolder(View v) {
            super(v);
            view = v;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public HeaderViewHolder(View v) {
            super(v);
            view = v;
        }
    }

}
