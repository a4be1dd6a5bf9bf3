/*
 * Interface through which list items report which action a user took, on which entry and at which
 * position.
 */
package com.nordenex.quwensdk.ui.listener;

import com.nordenex.quwensdk.model.bean.response.DynamicItem;

/**
 * 列表条目上的操作
 */
public interface ItemActionListener {

    enum ActionType {
        up_action, more, detail, link, vote, vote_list, address, userinfo, share, sub_tag, play_video
    }

    /**
     * @param position 数据中的位置；sub_tag 时为子分类的位置，dynamicItem 为 null
     */
    void onItemAction(ActionType actionType, DynamicItem dynamicItem, int position);
}
