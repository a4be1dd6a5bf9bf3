/*
 * A dialog fragment that shows a pending download's name, target folder and size, lets the user
 * edit the name, and starts the download when the user confirms. Callers set values through
 * chained setters before calling showDialog. The base class then calls initViews to bind the
 * widgets and initData to copy the stored strings into them. On confirm, the name typed in the
 * edit field is what gets saved, and the file goes to the external storage Downloads folder;
 * fileFolder is only displayed and logged.
 */
package com.example.browser.txweblibrary.view;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvaza.launcher3d.baseview.BaseDialogFragment;
import com.jalvaza.launcher3d.common.Logger;
import com.example.zzb.txweblibrary.BrowserDownloadService;
import com.example.zzb.txweblibrary.R;
import com.example.browser.txweblibrary.utils.DownloadHelper;

public class DownloadDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView fileNameLabel;
    private EditText fileNameEdit;
    private TextView folderLabel;
    private TextView sizeLabel;
    private String fileName;
    private String description;
    private String downloadUrl;
    private String fileType;

    public DownloadDialog() {

    }

    /**
     * A null value leaves whatever text the layout already holds, rather than clearing it.
     */
    private void setTextIfNotNull(String text, TextView textView) {
        if (text != null)
            textView.setText(text);
    }

    public DownloadDialog setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        // Setting the URL also turns off bottom-sheet mode on the base dialog, so the dialog shows
        // in the regular style.
        setBottomSheet(false);
        return this;
    }

    @Override
    public void initViews() {
        fileNameLabel = ((TextView) findView(R.id.tv_filename_download_dialogfragment));
        folderLabel = ((TextView) findView(R.id.tv_filefolder_download_dialogfragment));
        sizeLabel = ((TextView) findView(R.id.tv_filesize_download_dialogfragment));
        fileNameEdit = ((EditText) findView(R.id.et_filename_download_dialogfragment));
        findView(R.id.tv_cancel_download_dialogfragment).setOnClickListener(this);
        findView(R.id.tv_confirm_download_dialogfragment).setOnClickListener(this);
    }

    public void showDialog(FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, "download");
        // Adds the fragment without a container under the tag "download". Committing with state
        // loss allowed lets this run even after the host has saved its state; the add is then not
        // kept across a state restore.
        transaction.commitAllowingStateLoss();
    }

    public DownloadDialog setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    @Override
    public void initData() {
        setTextIfNotNull(this.fileFolder, folderLabel);
        // The name goes into the editable field, not fileNameLabel, so the user can change it
        // before confirming.
        setTextIfNotNull(this.fileName, fileNameEdit);

        setTextIfNotNull(this.fileSize, sizeLabel);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_download;
    }

    private String fileFolder;
    private String fileSize;

    public DownloadDialog setFileFolder(String filePath) {
        fileFolder = filePath;
        return this;
    }

    public DownloadDialog setFileSize(String fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public DownloadDialog setFileName(String fileName) {
        this.fileName = fileName;
        return this;

    }


    public DownloadDialog setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel_download_dialogfragment) {
            // Cancel only closes the dialog; nothing is downloaded.
            this.dismiss();
        } else if (id == R.id.tv_confirm_download_dialogfragment) {
            //下载
            this.dismiss();
            Intent intent = new Intent(getActivity(), BrowserDownloadService.class);
            intent.putExtra("file_type", fileType);
            intent.putExtra("down_url", downloadUrl);
            intent.putExtra("file_name", fileNameEdit.getText().toString());
            intent.putExtra("description", description);
            Logger.logInfo("download from viewpage --- > " + fileType + " " + downloadUrl);
            Logger.logInfo("download file --- > " + fileNameEdit.getText().toString() + " " + fileFolder);

            // The name is read again from the edit field, so any change the user made applies. The
            // target is the external storage root plus DIRECTORY_DOWNLOADS and a trailing slash,
            // for example "<root>/Download/". The two boolean flags are passed through to
            // DownloadHelper unchanged.
            DownloadHelper.startDownload(getContext(), downloadUrl, fileNameEdit.getText().toString(), true, true,
                    Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
        }
    }
}
