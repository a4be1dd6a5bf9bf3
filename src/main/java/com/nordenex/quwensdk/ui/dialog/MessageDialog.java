/*
 * Shows a message with a single button, which closes the dialog.
 */
package com.nordenex.quwensdk.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.nordenex.quwensdk.R;

/**
 * 提示对话框：一段文字和一个确定按钮
 */
public class MessageDialog extends DialogFragment {

    private String message;

    /**
     * The framework needs a public no-arg constructor to recreate the fragment. Through this path
     * the message field stays null.
     */
    public MessageDialog() {
    }

    public MessageDialog(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.quwen_ok, null)
                .create();
    }

    /**
     * Uses the class name as the fragment tag.
     */
    public void show(FragmentManager manager) {
        show(manager, MessageDialog.class.getSimpleName());
    }
}
