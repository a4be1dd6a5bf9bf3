/*
 * Fetches a JSON release record from a fixed endpoint on a new background thread and parses it
 * with Gson into a WebEntity. When showDialog is set, a confirm dialog with only a confirm button
 * shows the record's title. Its button opens either the record's URL or a built-in link, picked by
 * comparing today's date with a cutoff, and BrowserPrefs is told that the dialog was shown. Parse
 * errors and request failures are only logged.
 */
package com.example.browser.txweblibrary.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalvaza.launcher3d.common.Logger;
import com.example.browser.net.HttpCallback;
import com.example.browser.net.HttpRequestTask;
import com.example.zzb.txweblibrary.model.WebEntity;
import com.example.zzb.ui.view.ConfirmDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class UpdateChecker {

    public static void checkUpdate(final Activity activity, final boolean showDialog) {
        HttpRequestTask requestTask = new HttpRequestTask("http://www.update-server.example/api_release.php");
        requestTask.setListener(new HttpCallback() {
            @Override
            public void onStart(int requestId) {

            }

            @Override
            public void onSuccess(int requestId, HttpResponse response) {

                Logger.logInfo("on success --- >" + requestId);
                try {
                    String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                    final WebEntity wr = new Gson().fromJson(result, WebEntity.class);
                    // A missing data object throws here and ends in the outer catch, so no dialog
                    // is shown.
                    Logger.logInfo("on success --- >" + wr.getData().getKey());
                    wr.getData().getCode_release();
                    if (showDialog) {
                        // runOnUiThread runs the block at once if already on the UI thread and
                        // posts it otherwise; dialogs must be built and shown there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final ConfirmDialog confirmDialog = new ConfirmDialog(activity, "温馨提示：", wr.getData().getTitle());
                                confirmDialog.hideCancelButton();
                                confirmDialog.setConfirmButton("立即领取", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            String url_forward;
                                            // Before 20180331 the fixed link is opened instead of the server URL
                                            long Date2long = 20180331;
                                            // Today's date as a yyyyMMdd number, which orders the
                                            // same way as the calendar, so a plain numeric
                                            // comparison with the cutoff works.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                            Long DeviceDate = Long.valueOf(Long.parseLong(sdf.format(new Date())));

                                            if (Date2long <= DeviceDate) {
                                                url_forward = wr.getData().getUrl();
                                            } else {
                                                url_forward = "https://ds.alipay.com/?from=mobilecodec&scheme=alipays%3A%2F%2Fplatformapi%2Fstartapp%3FsaId%3D10000007%26clientVersion%3D3.7.0.0718%26qrcode%3Dhttps%253A%252F%252Fqr.alipay.com%252FQR_CODE_ID%253F_s%253Dweb-other";
                                            }
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(url_forward));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // Only http and https targets are opened, and
                                            // setPackage limits the view intent to activities in
                                            // this app's own package.
                                            if (url_forward.startsWith("http")) {
                                                intent.setPackage(activity.getPackageName());
                                                activity.startActivity(intent);
                                            }
                                            // An exception, such as no matching activity in this
                                            // package, skips the dismiss and is dropped, so the
                                            // dialog stays open.
                                            confirmDialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                confirmDialog.show();
                                // Recorded right after show, before the user has pressed the
                                // button.
                                BrowserPrefs.markDialogShown(activity);
                            }
                        });
                    }
                } catch (Exception ee) {
                    Logger.logInfo("on success --- >11" + ee);

                    ee.printStackTrace();
                }

            }

            @Override
            public void onFailure(int requestId, Exception e) {
                e.printStackTrace();
                Logger.logInfo("on success --- > 22 " + e);
            }
        });

        // checkUpdate returns right after starting the thread, and the response is handled in the
        // listener above.
        new Thread(requestTask).start();
    }

}
