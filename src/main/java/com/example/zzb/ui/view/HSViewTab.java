/*
 * A horizontally scrolling row of text tabs with an underline indicator under the selected tab.
 * setTabs, or setListData with the default width, rebuilds all content: a RelativeLayout holds a
 * LinearLayout of TextViews, each using its index as its view id, plus the indicator aligned to
 * the bottom. It then selects the first tab. A click goes to onClick, which animates the indicator
 * from currentOffset to the tab's x position, recolours the text, scrolls the row and notifies the
 * listener. setSelect replays such a click after 100 ms.
 */
package com.example.zzb.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zzb.baseframework.R;

import java.util.List;

public class HSViewTab extends HorizontalScrollView implements View.OnClickListener {

    /**
     * The handler is bound to the looper of the thread that constructs this view, and setSelect's
     * runnable runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * The x position in pixels where the indicator was last moved, used as the start of the next
     * TranslateAnimation. Only onClick updates it, so the first selection starts from 0.
     */
    int currentOffset;
    private Context context;
    /**
     * tab标签
     */
    private List<String> tabTitles;
    /**
     * tab宽度，为0时使用默认尺寸
     */
    private int tabWidth;
    /**
     * 标签行
     */
    private LinearLayout tabContainer;
    /**
     * 指示器
     */
    private ImageView indicator;
    /**
     * 选中的View，为TextView
     */
    private TextView selectedView;
    private OnSelectChangeListener selectListener;

    /**
     * Only the inflation constructor exists. No child views are built until setTabs runs, so
     * indicator and tabContainer are null before that call.
     */
    public HSViewTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void initViews(Context context) {
        // A scroll view holds one child, so a second setTabs replaces the row it built before.
        removeAllViews();
        RelativeLayout container = new RelativeLayout(context);
        addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.addView(tabContainer, params);

        TextView tv;
        for (int i = 0; i < tabTitles.size(); i++) {
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setText(tabTitles.get(i));
            tv.setOnClickListener(this);
            tv.setTextColor(Color.GRAY);
            // The id equals the tab's index; onClick reads it back as the index, so tab ids run
            // from 0 to n-1.
            tv.setId(i);
            // A tabWidth of 0 falls back to the R.dimen.tv dimension; any other value is used as
            // pixels. The indicator below uses the same width, so it spans exactly one tab.
            FrameLayout.LayoutParams pm = new FrameLayout.LayoutParams(tabWidth == 0 ? (int) context.getResources()
                    .getDimension(R.dimen.tv) : tabWidth,
                    LayoutParams.MATCH_PARENT);
            tabContainer.addView(tv, pm);
        }

        indicator = new ImageView(context);
        indicator.setImageResource(R.color.dark_black);
        indicator.setPadding(30, 0, 30, 0);// 指示条略窄于控件
        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(tabWidth == 0 ? (int) context.getResources()
                .getDimension(R.dimen.tv) : tabWidth, 5);
        pm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(indicator, pm);
        // 初始化选中的view为第一个tab的view
        View selectView = tabContainer.getChildAt(0);
        // With an empty title list, getChildAt(0) is null and selectTab returns without doing
        // anything.
        selectTab(selectView, 0);
    }

    private void selectTab(View view, int index) {
        if (view == null) {
            return;
        }
        AnimationSet as = new AnimationSet(true);
        // The indicator moves from currentOffset to width × index. For example, with 200 px tabs,
        // going from tab 1 to tab 3 runs from 200 to 600 in 100 ms. setFillAfter keeps the drawn
        // position at 600, because a view animation does not move the view's layout.
        TranslateAnimation ta = new TranslateAnimation(currentOffset, view.getWidth() * index, 0, 0);
        as.addAnimation(ta);
        as.setFillBefore(false);
        as.setFillAfter(true);
        as.setDuration(100);
        indicator.startAnimation(as);
        // 更改选中的tab颜色
        if (selectedView != null) {
            selectedView.setTextColor(Color.GRAY);
        }
        // This cast requires that the view is one of the TextViews built in initViews.
        selectedView = (TextView) view;
        selectedView.setTextColor(getResources().getColor(R.color.most_color_title));
    }

    /**
     * 设置水平的Tab以及tab项的宽度
     */
    public void setTabs(List<String> tabTitles, int tabWidth) {
        this.tabTitles = tabTitles;
        this.tabWidth = tabWidth;
        initViews(context);
    }

    @Override
    public void onClick(View v) {
        int index = v.getId();
        // After the animation, currentOffset is updated to this tab's x position. The row then
        // scrolls so that this tab's left edge sits one default tab width from the left. For
        // example, with 200 px tabs and a 150 px dimension, tapping tab 3 scrolls to 450.
        // HorizontalScrollView clamps targets that fall outside its range.
        selectTab(v, index);
        // 指示器根据view滑动的位置
        currentOffset = v.getWidth() * index;
        // horizontalScrollView移动到中间位置
        smoothScrollTo(v.getWidth() * index - (int) context.getResources().getDimension(R.dimen.tv), 0);
        // 透出view变化
        if (selectListener != null) {
            selectListener.onSelectChange(v, index);
        }
    }

    /**
     * 设置指示器颜色
     */
    public void setCursorColor(int color) {
        // The indicator also holds an image drawable inset by 30 px on each side, so this
        // background colour shows only in those side strips.
        indicator.setBackgroundColor(color);
    }

    /**
     * 更新tab内容
     */
    public void setListData(List<String> tabTitles) {
        // The tab width resets to the default dimension.
        setTabs(tabTitles, 0);
    }

    /**
     * 设置选择的view角标监听器
     */
    public void setOnSelectChangeListener(OnSelectChangeListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * 设置默认位置设置
     */
    public void setSelect(final int position) {
        // The selection runs through onClick, so it animates, scrolls and fires the listener just
        // as a tap would. A position with no child does nothing. tabContainer is read only when
        // the runnable runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabContainer.getChildAt(position) != null) {
                    onClick(tabContainer.getChildAt(position));
                }
            }
        }, 100);
    }

    /**
     * 选择tab的listener
     */
    public static interface OnSelectChangeListener {
        void onSelectChange(View seletedView, int selectIndex);
    }
}
