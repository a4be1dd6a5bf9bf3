/*
 * Wraps a yes/no AlertDialog in a support DialogFragment. The positive button calls the listener
 * set beforehand, and the negative button only closes the dialog.
 */
package com.nordenex.quwensdk.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.nordenex.quwensdk.R;

/**
 * 确认对话框：确定时回调 OnConfirmListener
 */
public class ConfirmDialog extends DialogFragment {

    public interface OnConfirmListener {
        void onConfirm(DialogInterface dialog);
    }

    private String message;
    private OnConfirmListener onConfirmListener;

    /**
     * The framework needs a public no-arg constructor to recreate the fragment. Through this path
     * the message field stays null.
     */
    public ConfirmDialog() {
    }

    public ConfirmDialog(String message) {
        this.message = message;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(R.string.quwen_cancel, null)
                .setPositiveButton(R.string.quwen_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, confirming only closes the dialog.
                        if (onConfirmListener != null) onConfirmListener.onConfirm(dialog);
                    }
                })
                .create();
    }

    public void show(FragmentManager manager) {
        // Uses the class name as the fragment tag, so every confirm dialog shares one tag.
        show(manager, ConfirmDialog.class.getSimpleName());
    }
}
