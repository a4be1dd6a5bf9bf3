/*
 * A dialog pinned to the bottom of the screen that slides its window up when shown and back down
 * when cancelled. Its title, content, confirm and cancel text views come from a layout. show()
 * stretches the window to full width at the bottom before calling super.show(), then animates the
 * decor view up from one full height below. cancel() goes through slideOut, which animates the
 * decor view back down and dismisses only on the final frame. The cancelled flag is reset by each
 * show() and stops a second slide-out from starting while one is running.
 */
package com.example.zzb.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.example.zzb.baseframework.R;

public class ConfirmDialog extends Dialog {

    private Context context;

    /**
     * Only slideOut reads this listener, after the dialog has been dismissed; when it is null,
     * nothing is notified.
     */
    DialogInterface.OnCancelListener cancelListener;

    private TextView cancelView, confirmView, titleView, contentView;

    public ConfirmDialog(Context context) {
        this(context, R.style.DownloadAppDialog);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        // The content view must be set before bindViews, because findViewById searches this
        // content; in the reverse order all four fields would be null.
        setContentView(R.layout.text_dialog_layout);
        bindViews();
        this.context = context;
        // A touch outside the window calls cancel(), so it uses the slide-out below instead of
        // closing at once.
        setCanceledOnTouchOutside(true);
    }

    /**
     * 新建对话框
     */
    public ConfirmDialog(Context context, String title, String content) {
        // Delegating first inflates the layout and binds the views, so titleView and contentView
        // are already set here.
        this(context);
        titleView.setText(title);
        contentView.setText(content);
    }

    /**
     * Each id must exist in text_dialog_layout; findViewById returns null for an id it cannot
     * find.
     */
    protected void bindViews() {
        cancelView = (TextView) findViewById(R.id.cancel);
        confirmView = (TextView) findViewById(R.id.confirm);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content_text);
    }

    public void slideIn(final View view) {
        // The value runs from 0 to 1 over 300 ms. The offset is (1 - v) * measured height, so for
        // a 400 px window it goes 400 → 200 (at 0.5) → 0, which brings the window up from below.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    view.setTranslationY((1f - (Float) animation.getAnimatedValue())
                            * view.getMeasuredHeight());
                } else {
                    // ViewHelper from NineOldAndroids sets the same translation when the platform
                    // check fails.
                    ViewHelper.setTranslationY(view,
                            (1f - (Float) animation.getAnimatedValue())
                                    * view.getMeasuredHeight());
                }
            }
        });
        animator.start();
    }

    /**
     * 设置确定按钮，和被点击的监听器
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        // A null text keeps the label from the layout. The listener replaces any earlier click
        // listener on the confirm view.
        if (text != null) {
            confirmView.setText(text);
        }
        confirmView.setOnClickListener(listener);
    }

    public void slideOut(final boolean cancelled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dismiss();
        }
        final View decorView = getWindow().getDecorView();
        // This is the reverse of slideIn: the offset is v * measured height, so for a 400 px
        // window it goes 0 → 200 → 400, moving the window off the bottom.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    decorView.setTranslationY(((float) animation.getAnimatedValue())
                            * decorView.getMeasuredHeight());
                } else {
                    ViewHelper.setTranslationY(decorView, ((float) animation
                            .getAnimatedValue())
                            * decorView.getMeasuredHeight());
                }
                // The steps below run only on the final frame, when the value reaches 1. They hide
                // the decor view, then dismiss, then notify cancelListener.
                if (((float) animation.getAnimatedValue()) >= 1.0f) {
                    System.out.println(" 1111 animation -- >"
                            + ((float) animation.getAnimatedValue()));
                    decorView.setVisibility(View.INVISIBLE);
                    dismiss();
                    if (cancelListener != null) {
                        cancelListener.onCancel(ConfirmDialog.this);
                    }
                }
            }
        });
        animator.start();
    }

    public void hideCancelButton() {
        cancelView.setVisibility(View.GONE);
    }

    /**
     * super.cancel() is never called, so the dialog closes only through slideOut's dismiss().
     */
    @Override
    public void cancel() {
        // A cancel during the slide-out already running is ignored.
        if (cancelled) {
            return;
        }
        cancelled = true;
        slideOut(cancelled);
    }

    /**
     * Set by cancel() and cleared by show(), so each showing can start only one slide-out.
     */
    private boolean cancelled;

    @Override
    public void show() {
        // Cleared here so that a dialog shown again after a cancel can be cancelled again.
        cancelled = false;
        Window window = getWindow();
        // Zero decor padding, MATCH_PARENT width and BOTTOM gravity make the window span the full
        // width along the bottom edge. The attributes are applied before super.show().
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        super.show();
        // Below this API level the window appears in place, without sliding in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            slideIn(window.getDecorView());
        }

    }

}
