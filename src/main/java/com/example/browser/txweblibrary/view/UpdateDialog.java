/*
 * A dialog fragment that offers an app update described by an UpdateInfo, whose texts fill the
 * title, body and both buttons. setUpdateInfo must be called before the dialog shows, because both
 * initData and onClick read it. On confirm, when jumpMarket is the string "true", it opens the
 * app's details page in the first installed store from a fixed list. If no store is installed,
 * launching fails, or jumpMarket is anything else, it starts BrowserDownloadService to fetch the
 * APK from downloadUrl. Either button dismisses the dialog.
 */
package com.example.browser.txweblibrary.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.jalvaza.launcher3d.baseview.BaseDialogFragment;
import com.example.zzb.txweblibrary.BrowserDownloadService;
import com.example.zzb.txweblibrary.R;
import com.example.zzb.txweblibrary.model.UpdateInfo;
import com.example.browser.txweblibrary.utils.AppUtils;

public class UpdateDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView confirmView;
    private TextView cancelView;
    private TextView aboutView;
    private TextView titleView;
    UpdateInfo updateInfo;

    public UpdateDialog() {

    }

    private void downloadApk() {
        Intent intent = new Intent(getActivity(), BrowserDownloadService.class);
        // The package MIME type is fixed, since this path always downloads an APK, and only the
        // URL comes from the update info.
        intent.putExtra("file_type", "application/vnd.android.package-archive");
        intent.putExtra("down_url", this.updateInfo.downloadUrl);
        getActivity().startService(intent);
    }

    @Override
    public void initViews() {
        aboutView = ((TextView) findView(R.id.tv_about_update_browser));
        titleView = ((TextView) findView(R.id.tv_title_update_browser));
        cancelView = ((TextView) findView(R.id.tv_cancel_update_browser));
        cancelView.setOnClickListener(this);
        confirmView = ((TextView) findView(R.id.tv_confirm_update_browser));
        confirmView.setOnClickListener(this);
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Override
    public void initData() {
        // Without update info, the layout's default texts stay in place.
        if (updateInfo != null) {
            aboutView.setText(updateInfo.about);
            titleView.setText(updateInfo.title);
            cancelView.setText(updateInfo.cancelText);
            confirmView.setText(updateInfo.confirmText);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_update_browser;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_confirm_update_browser) {
            // Only the exact string "true" selects the store path; null, "TRUE" or any other value
            // downloads directly.
            if ("true".equals(updateInfo.jumpMarket)) {
                // first installed app store from the list, if any
                String pkgName = null;
                boolean hasPkg = false;
                // The list is checked in order and the first installed package wins, so earlier
                // entries take priority.
                for (String appPackage : new String[]{"com.tencent.android.qqdownloader", "com.qihoo.appstore", "com.baidu.appsearch",
                        "com.oppo.market", "com.xiaomi.market", "com.gionee.aora.market", "com.lenovo.leos.appstore",
                        "com.wandoujia.phoenix2"}) {
                    hasPkg = AppUtils.isAppInstalled(getActivity(),appPackage);
                    if(hasPkg){
                        pkgName = appPackage;
                        break;
                    }
                }
                if(pkgName !=null){
                    // The details page is for updateInfo.packageName, and setPackage restricts the
                    // intent to the chosen store app.
                    Uri marketUri = Uri.parse("market://details?id=" + updateInfo.packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(pkgName);
                    try {
                        this.getActivity().startActivity(intent);
                    } catch (Exception e) {
                        // If the store cannot be launched, the APK download is used instead, so
                        // confirm always leads to one of the two paths.
                        downloadApk();
                    }

                }else {
                    downloadApk();
                }

            } else {
                downloadApk();
            }
            // The dialog closes after the store or download has been started.
            dismiss();

        } else if (id == R.id.tv_cancel_update_browser) {
            dismiss();
        }
    }
}
