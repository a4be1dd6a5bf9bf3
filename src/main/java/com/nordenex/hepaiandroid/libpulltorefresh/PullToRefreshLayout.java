/*
 * Moves a PullableRecycleView child with translationY as the finger drags, uncovering a header
 * hint above it or a footer hint below it. dispatchTouchEvent sees each touch before the children
 * do. It takes over a downward drag at the top of the list or an upward drag at its bottom, and
 * passes other gestures through. On lift, release either calls the OnRefreshListener and holds the
 * content open at the hint's height, or springs the content back. The state field carries the
 * phase between these calls, and noMore remembers that loading has run out.
 */
package com.nordenex.hepaiandroid.libpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenex.base.R;
import com.nordenex.hepaiandroid.libpulltorefresh.pullableview.PullableRecycleView;

/**
 * 下拉刷新、上拉加载更多的布局，内容视图（PullableRecycleView）是它的子 View。
 * 状态：0 空闲；1 下拉中；2 刷新中；3 上拉中；4 加载中；6 没有更多（不再上拉加载）。
 * 刷新或加载结束后由使用者调用 setState(0) 或 setState(6)。
 */
public class PullToRefreshLayout extends RelativeLayout {
    /**
     * Drag resistance: the content moves half the distance the finger does, so a 200 px drag
     * shifts it 100 px.
     */
    private static final float RATIO = 2f;

    private int state = 0;
    private OnRefreshListener onRefreshListener;
    private PullableRecycleView content;
    private TextView headerView;
    private TextView footerView;
    /**
     * Y of the last ACTION_DOWN. Offsets are measured from it, not from the previous move.
     */
    private float downY;
    /**
     * True once this gesture has been taken from the content; it decides whether UP and CANCEL are
     * handled here.
     */
    private boolean pulling;
    /**
     * Set only by setState, so that release falls back to 6 instead of 0 and upward pulls stay
     * blocked.
     */
    private boolean noMore;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setState(int state) {
        this.state = state;
        // Any other state is stored without moving the content, so setState(2) does not open the
        // header.
        if (state == 0 || state == 6) {
            noMore = state == 6;
            moveContent(0);
            footerView.setText(noMore ? R.string.ptr_no_more : R.string.ptr_load_more);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If several children are PullableRecycleView, the last one is used. With none, content
        // stays null and touches pass straight through.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PullableRecycleView) content = (PullableRecycleView) getChildAt(i);
        }
        // The hints are inserted at index 0, beneath the content in drawing order, so they stay
        // hidden until the content slides away.
        headerView = addHint(R.string.ptr_refresh, ALIGN_PARENT_TOP);
        footerView = addHint(R.string.ptr_load_more, ALIGN_PARENT_BOTTOM);
    }

    private TextView addHint(int text, int align) {
        TextView hint = new TextView(getContext());
        hint.setText(text);
        hint.setGravity(Gravity.CENTER);
        // 48 dp tall. At density 3 that is 144 px, which is also the shift a pull must reach to
        // trigger, meaning a 288 px finger drag.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.addRule(align);
        addView(hint, 0, params);
        return hint;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (content == null) return super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float offset = (ev.getY() - downY) / RATIO;
                // A downward pull is allowed from idle, from no-more, or while already pulling
                // down, and only when the list is at its top.
                boolean down = offset > 0 && (state == 0 || state == 6 || state == 1) && content.canPullDown();
                // An upward pull needs idle or pulling up, so no-more and an ongoing refresh or
                // load both block it.
                boolean up = offset < 0 && (state == 0 || state == 3) && content.canPullUp();
                if (down || up) {
                    // The cancel goes out once, at the first move that starts a pull, so the list
                    // can end its own scroll or press before the layout takes over.
                    if (!pulling) {
                        // 内容视图不再收到这次触摸
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    pulling = true;
                    state = down ? 1 : 3;
                    moveContent(offset);
                    // Consumed here, so the content sees none of the moves in a pull. A move that
                    // fits neither case falls through to the children.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // release chooses the final state from how far the content was moved.
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 拉过提示的高度时开始刷新或加载，否则回弹
     */
    private void release() {
        // The current translation, which the last move set to the scaled drag.
        float offset = content.getTranslationY();
        // With a 144 px header, a 150 px shift (a 300 px drag) starts a refresh, while a 100 px
        // shift springs back.
        if (state == 1 && offset >= headerView.getHeight()) {
            state = 2;
            // The content stays open by the hint height until the owner calls setState(0) or
            // setState(6).
            moveContent(headerView.getHeight());
            if (onRefreshListener != null) onRefreshListener.onRefresh(this);
        } else if (state == 3 && -offset >= footerView.getHeight()) {
            state = 4;
            moveContent(-footerView.getHeight());
            if (onRefreshListener != null) onRefreshListener.onLoadMore(this);
        } else {
            // A short pull goes back to idle, or to no-more if loading had run out.
            state = noMore ? 6 : 0;
            moveContent(0);
        }
    }

    private void moveContent(float offset) {
        if (content != null) content.setTranslationY(offset);
    }

    public interface OnRefreshListener {
        /**
         * 下拉刷新
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /**
         * 上拉加载更多
         */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
