/*
 * Binds a category's feed rows and the ads mixed in among them. Ad items are told apart by being
 * keys of adPositions, and they get a bare FrameLayout holder that binding skips. Feed rows wire
 * each tap to ItemActionListener with the row's DynamicItem and position. Praise and vote taps
 * first change the item's counts in place, then rebind the row. The scroll callbacks store the
 * visible range, and refreshVisibleItems later rebinds that range.
 */
package com.nordenex.quwensdk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.ExoVideoController;
import com.nordenex.base.fragment.BaseRecyclerAdapter;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.model.bean.response.DynamicItem;
import com.nordenex.quwensdk.ui.listener.ItemActionListener;
import com.nordenex.quwensdk.ui.listener.ItemActionListener.ActionType;

import java.util.HashMap;
import java.util.Map;

/**
 * 分类精选列表：动态条目（标题、视频、投票、外链、点赞、分享），其间插入广告
 */
public class InterestBoutiqueAdapter extends BaseRecyclerAdapter<Object> {

    private static final int TYPE_AD = 2;

    private final ItemActionListener listener;
    private ExoVideoController videoController;
    /**
     * Keys are the ad objects themselves, matched against list items with Map.containsKey, so an
     * ad must be added with the same instance that is used as its key.
     */
    private Map<?, Integer> adPositions = new HashMap<>();
    private String tagClass;
    private String subClass;
    private int from;
    private boolean simpleMode;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private int firstVisible = -1;
    private int lastVisible = -1;

    public InterestBoutiqueAdapter(Context context, ItemActionListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setVideoController(ExoVideoController videoController) {
        this.videoController = videoController;
    }

    /**
     * 广告及其所在的数据位置
     */
    public void setAdPositions(Map<?, Integer> adPositions) {
        this.adPositions = adPositions;
    }

    public void addAdItem(Object ad, int position) {
        addItem(ad, position);
    }

    public void setTagClass(String tagClass) {
        this.tagClass = tagClass;
    }

    public void setSubClass(String subClass) {
        this.subClass = subClass;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * 简洁模式不显示点赞、分享
     */
    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    /**
     * 记下滚动状态和可见的数据位置
     */
    public void onScrollStateChanged(int state, int first, int last) {
        scrollState = state;
        firstVisible = first;
        lastVisible = last;
    }

    /**
     * 停止滚动后重新绑定可见的条目（点赞、投票数等）
     */
    public void refreshVisibleItems() {
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE || firstVisible < 0 || lastVisible < firstVisible) return;
        // Does nothing while scrolling or before a valid range has been recorded. When a header is
        // present, data positions are shifted by one to get adapter positions.
        notifyItemRangeChanged(hasHeader() ? firstVisible + 1 : firstVisible, lastVisible - firstVisible + 1);
    }

    public void releaseResources() {
        videoController = null;
    }

    @Override
    public int getItemType(int position) {
        // Rows are typed by the item object, not by index, so ads keep their type when rows before
        // them are inserted or removed.
        return adPositions.containsKey(getItems().get(position)) ? TYPE_AD : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The ad holder starts empty. This adapter never binds content into it.
        if (viewType == TYPE_AD) {
            return new RecyclerView.ViewHolder(new FrameLayout(getContext())) {
            };
        }
        return new ItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_interest_boutique, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Ad holders are not bound here, so only feed rows go past this point.
        if (!(holder instanceof ItemHolder)) return;
        final ItemHolder h = (ItemHolder) holder;
        final DynamicItem item = (DynamicItem) getItems().get(position);
        h.title.setText(item.getTitle());
        h.title.setOnClickListener(action(ActionType.detail, item, position));

        // The area shows when any one of the three media sources described in hasVideo holds at
        // least one entry.
        h.videoArea.setVisibility(hasVideo(item) ? View.VISIBLE : View.GONE);
        h.videoBg.setOnClickListener(action(ActionType.play_video, item, position));

        bindVote(h, item, position);

        // Only the first link is shown, and its tap reports ActionType.link with the whole item.
        boolean hasLink = item.getLinks() != null && !item.getLinks().isEmpty();
        h.link.setVisibility(hasLink ? View.VISIBLE : View.GONE);
        if (hasLink) {
            h.link.setText(item.getLinks().get(0).getTitle());
            h.link.setOnClickListener(action(ActionType.link, item, position));
        }

        // Simple mode hides the whole praise-and-share bar. The praise view inside it is still
        // bound.
        h.actions.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
        final DynamicItem.Praise praise = item.getPraise();
        h.praise.setVisibility(praise == null ? View.GONE : View.VISIBLE);
        if (praise != null) {
            h.praise.setText(getContext().getString(praise.getStatus() == 1 ? R.string.quwen_praised : R.string.quwen_praise, praise.getCount()));
            h.praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips between 1 and 0. Praise.setStatus moves the count by one, and
                    // notifyItemChanged rebinds the row to show the new text before the listener
                    // hears of it.
                    praise.setStatus(praise.getStatus() == 1 ? 0 : 1);
                    // Uses the holder's current adapter position, because the bound position may
                    // be stale if rows moved after binding.
                    notifyItemChanged(h.getAdapterPosition());
                    listener.onItemAction(ActionType.up_action, item, position);
                    listener.onItemAction(ActionType.vote, item, position);
                }
            });
        }
        h.share.setOnClickListener(action(ActionType.share, item, position));
    }

    private void bindVote(final ItemHolder h, final DynamicItem item, final int position) {
        // Holders are recycled, so option views left over from an earlier item are cleared before
        // new ones are added.
        h.vote.removeAllViews();
        final DynamicItem.Vote vote = item.getVote();
        if (vote == null || vote.getOptions() == null) {
            h.vote.setVisibility(View.GONE);
            return;
        }
        h.vote.setVisibility(View.VISIBLE);
        for (final DynamicItem.Option option : vote.getOptions()) {
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_interest_boutique_vote, h.vote, false);
            // An option is shown as selected when its id is in the vote's selected list.
            boolean selected = vote.getSelectedOptions().contains(option.getId());
            view.setText(getContext().getString(R.string.quwen_vote_option, option.getText(), option.getCount()));
            view.setSelected(selected);
            // 每个投票只投一次
            if (vote.getSelectedOptions().isEmpty()) {
                // A click listener is attached only while nothing is selected. After one vote the
                // rebind leaves every option without a listener.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the choice and bumps the option's count locally, then rebinds so
                        // the row shows the selection and stops taking taps.
                        vote.getSelectedOptions().add(option.getId());
                        option.addVote();
                        notifyItemChanged(h.getAdapterPosition());
                        listener.onItemAction(ActionType.vote_list, item, position);
                    }
                });
            }
            h.vote.addView(view);
        }
    }

    private boolean hasVideo(DynamicItem item) {
        // True when the top-level media list is non-empty, or type 7 has media in its content, or
        // type 8 has streams in its live part. A type 7 item with media only in its live part
        // counts as no video.
        return (item.getMediaList() != null && !item.getMediaList().isEmpty())
                || (item.getType() == 7 && item.getContent() != null && item.getContent().getMediaList() != null && !item.getContent().getMediaList().isEmpty())
                || (item.getType() == 8 && item.getLive() != null && item.getLive().getMediaList() != null && !item.getLive().getMediaList().isEmpty());
    }

    /**
     * Every listener made here reports the item and the position captured when the row was bound.
     */
    private View.OnClickListener action(final ActionType type, final DynamicItem item, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(type, item, position);
            }
        };
    }

    /**
     * Caches the row's views once per holder so binding does not look them up each time.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView title, link, praise, share;
        View videoArea, videoBg, actions;
        LinearLayout vote;

        ItemHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txv_boutique_title);
            videoArea = view.findViewById(R.id.frl_video_area);
            videoBg = view.findViewById(R.id.rel_video_bg);
            vote = (LinearLayout) view.findViewById(R.id.lin_boutique_vote);
            link = (TextView) view.findViewById(R.id.txv_boutique_link);
            actions = view.findViewById(R.id.lin_boutique_actions);
            praise = (TextView) view.findViewById(R.id.txv_boutique_praise);
            share = (TextView) view.findViewById(R.id.txv_boutique_share);
        }
    }
}
