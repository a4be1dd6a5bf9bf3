/*
 * Base dialog fragment whose dialog slides its content out before dismissing when it is cancelled.
 * onCreateView strips the window title and background and, while bottomSheet is true (the
 * default), pins the window full-width at the bottom of the screen. It then inflates the subclass
 * layout, runs initViews and initData, and slides the content in. A dismiss listener set from
 * outside is called after the normal dismiss handling.
 */
package com.jalvaza.launcher3d.baseview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalvaza.launcher3d.common.ViewAnimations;

public abstract class BaseDialogFragment extends DialogFragment {

    private View contentView;

    protected  <T extends View> T findView(int id){
        return (T) contentView.findViewById(id);
    }

    public abstract void initViews();

    public abstract int getLayoutId();

    /**
     * Must be set before onCreateView runs to take effect, since both the window layout and the
     * slide-in are decided there.
     */
    private boolean bottomSheet = true;

    public void setBottomSheet(boolean bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Overriding cancel means the back key or an outside tap plays the slide-out first;
        // dismiss runs only in the animation's end callback.
        return new Dialog(getActivity()) {
            @Override
            public void cancel() {

                ViewAnimations.slideAnimate(contentView, false, new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        };
    }

    private DialogInterface.OnDismissListener dismissListener;

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Window window = getDialog().getWindow();
        // requestFeature has to come before any content is added to the window, which is why it
        // runs first in onCreateView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        if (bottomSheet) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            wlp.gravity = Gravity.BOTTOM;

            window.setAttributes(wlp);
        }

        contentView = inflater.inflate(getLayoutId(), null);

        initViews();
        initData();

        if (bottomSheet) {
            //animate in
            ViewAnimations.slideAnimate(contentView, true, null);
        }

        return contentView;

    }

    public abstract void initData();


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
