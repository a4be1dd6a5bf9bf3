package com.example.zzb.txweblibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.example.browser.txweblibrary.utils.AppUtils;
import com.example.browser.txweblibrary.utils.DownloadHelper;
import com.jalvaza.launcher3d.common.Logger;

/**
 * Downloads the file of "down_url" through DownloadHelper, under "file_name" or else the name
 * the url ends in; "file_type" and "description" tell what it is.
 */
public class BrowserDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("down_url"))) {
            String url = intent.getStringExtra("down_url");
            String fileName = intent.getStringExtra("file_name");
            if (TextUtils.isEmpty(fileName)) {
                fileName = AppUtils.getFileName(url);
            }
            Logger.logInfo("download service --- > " + intent.getStringExtra("file_type") + " "
                    + intent.getStringExtra("description") + " " + url);
            DownloadHelper.startDownload(this, url, fileName);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
