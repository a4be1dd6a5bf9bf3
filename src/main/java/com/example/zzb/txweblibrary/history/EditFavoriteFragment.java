/*
 * Dialog that edits a favorite's name and address. The caller hands over a BrowserWebInfo with
 * setWebInfo before showing it, and initData copies its fields into the two text boxes. Confirm
 * writes the typed text back into that same object and queues an update keyed on its id; cancel
 * just dismisses.
 */
package com.example.zzb.txweblibrary.history;

import android.view.View;
import android.widget.EditText;

import com.jalvaza.launcher3d.baseview.BaseDialogFragment;
import com.example.zzb.txweblibrary.BrowserActivity;
import com.example.zzb.txweblibrary.R;
import com.example.zzb.txweblibrary.model.BrowserWebInfo;

public class EditFavoriteFragment extends BaseDialogFragment implements View.OnClickListener {

    EditText nameEdit;
    EditText addressEdit;

    private BrowserWebInfo webInfo;

    @Override
    public void initViews() {
        nameEdit = (EditText) findView(R.id.et_name_fragment_edit_favoirte);
        addressEdit = (EditText) findView(R.id.et_address_fragment_edit_favoirte);
        findView(R.id.tv_cancel_fragment_edit_favorite).setOnClickListener(this);
        findView(R.id.tv_confirm_fragment_edit_favorite).setOnClickListener(this);
    }

    /**
     * Must be set before initData runs for the fields to be prefilled, and confirm writes into
     * this object, so it is required there too.
     */
    public void setWebInfo(BrowserWebInfo webInfo) {
        this.webInfo = webInfo;
    }

    @Override
    public void initData() {
        if (webInfo != null) {
            nameEdit.setText(webInfo.name);
            addressEdit.setText(webInfo.url);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_favorite;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_confirm_fragment_edit_favorite) {
            /* do confirm */
            String name = nameEdit.getText().toString();
            String url = addressEdit.getText().toString();
            // The object is changed in place, so a list holding it shows the new text once its
            // adapter is notified.
            webInfo.name = name;
            webInfo.url = url;
            BrowserActivity.getFavoriteStore().update(webInfo, webInfo.id);
            dismiss();
        } else if (id == R.id.tv_cancel_fragment_edit_favorite) {
            /* cancel */
            dismiss();
        }
    }
}
