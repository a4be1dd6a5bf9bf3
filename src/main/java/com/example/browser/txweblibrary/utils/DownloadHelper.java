/*
 * Starts a FileDownloader task for a URL and mirrors its life cycle in a status-bar notification
 * whose tap toggles between pause and resume through broadcasts. Each call builds its own
 * notification builder, notification manager handle and DownloadControlReceiver, which the
 * anonymous listener and the receiver share. The listener fills the builder on start and posts
 * progress. It registers the control receiver once the task has connected. On completion it
 * unregisters that receiver, records an analytics event, and then either installs the APK or
 * registers an ApkInstallReceiver that waits for an install broadcast. Resuming starts a fresh
 * download from the same URL with default options.
 */
package com.example.browser.txweblibrary.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.jalvaza.android.utils.CheckUtils;
import com.jalvaza.launcher3d.common.Logger;
import com.example.browser.image.DeviceUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class DownloadHelper {

    /**
     * Shortcut with the notification shown, automatic install on, the default save root and no
     * install wait.
     */
    public static void startDownload(Context context, String url, final String fileName){
        startDownload(context, url, fileName, true, true, null);
    }

    /**
     * Same as the full overload with applyWait off, so a downloaded APK is either installed at
     * once or left alone.
     */
    public static void startDownload(Context context, String url, final String fileName, boolean showNotification, boolean installAuto, String pathName){
        startDownload(context, url, fileName, showNotification, installAuto, pathName, false);
    }

    /**
     * pathName is joined to fileName by plain concatenation, so it needs its own trailing
     * separator: pathName "/sdcard/dl/" and fileName "a.apk" give "/sdcard/dl/a.apk". A null or
     * empty pathName falls back to the library's default save root. When both installAuto and
     * applyWait are set, installAuto wins.
     */
    public static void startDownload(Context context, String url, final String fileName, final boolean showNotification, final boolean installAuto, String pathName, boolean applyWait){
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        final Builder builder = new Builder(context);
        // Created before the task exists, so it acts on broadcasts only after connected hands it
        // the task.
        final DownloadControlReceiver controlReceiver = new DownloadControlReceiver();
        controlReceiver.setBuilder(builder);
        controlReceiver.setNotificationManager(notificationManager);
        FileDownloadSampleListener listener = new FileDownloadSampleListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                Logger.logInfo("downloading --- > progress " + (soFarBytes / (float)totalBytes));
                builder.setContentText("下载中");
                // Tapping the progress notification sends a pause broadcast carrying the task id,
                // which the receiver registered in connected picks up.
                Intent intent = new Intent(DownloadControlReceiver.ACTION_DOWNLOAD_PAUSE);
                intent.putExtra("cur_id", task.getId());
                builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0));
                // The percentage is an int out of 100, so 512 of 2048 bytes gives 0.25 * 100 = 25.
                builder.setProgress(100, (int) (soFarBytes * 1.0 / totalBytes * 100), false);
                // The builder is updated in every case, but nothing reaches the status bar unless
                // showNotification is set.
                if (showNotification) {
                    notificationManager.notify(task.getId(), builder.build());
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                Logger.logInfo("downloading --- > connect " + etag + " " + isContinue);
                // Registration happens here, so pause and resume broadcasts are handled only after
                // the task has connected; the same receiver is unregistered in completed or on
                // resume.
                controlReceiver.setTask(task);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(DownloadControlReceiver.ACTION_DOWNLOAD_PAUSE);
                intentFilter.addAction(DownloadControlReceiver.ACTION_DOWNLOAD_RESUME);
                context.registerReceiver(controlReceiver, intentFilter);
            }

            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                Logger.logInfo("downloading --- > started " + task.getPath());
                // Only prepares the builder; the first notification is posted by progress.
                builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(fileName)
                        .setContentText("连接中").setProgress(100, 0, false);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                try{
                    // Wrapped because unregistering a receiver that is not registered, for example
                    // when connected never ran, throws IllegalArgumentException.
                    context.unregisterReceiver(controlReceiver);
                }catch (Exception ee){
                }

                // The analytics event is keyed by the file name and is sent before the file is
                // checked.
                HashMap<String, String> map = new HashMap<>();
                map.put("file_name", fileName);
                MobclickAgent.onEvent(context, "download_complete", map);
                Logger.logInfo("downloading --- > completed " + task.getPath());
                File fileApk = new File(task.getPath());
                boolean isExists = fileApk.exists();
                try {
                    // A missing file skips the install step and leaves the notification in place.
                    if (isExists) {
                        if (DeviceUtils.isApkValid(context, fileApk)) {
                            if (installAuto) {
                                DeviceUtils.installApk(context, fileApk);
                            } else if (applyWait) {
                                // The install is deferred: the receiver waits for an INSTALL_APK
                                // broadcast and removes itself after handling it.
                                IntentFilter intentFilter = new IntentFilter(ApkInstallReceiver.INSTALL_APK);
                                final ApkInstallReceiver installReceiver = new ApkInstallReceiver(context, fileApk.getAbsolutePath());
                                context.registerReceiver(installReceiver, intentFilter);
                            }
                        }

                        // Text and progress are set, but the notification is then cancelled, so
                        // the completed state never shows.
                        if (CheckUtils.isValid(builder)) {
                            builder.setContentText("完成");
                            builder.setProgress(100, 100, false);
                            notificationManager.cancel(task.getId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Only logs; DownloadControlReceiver sets the paused notification text.
                super.paused(task, soFarBytes, totalBytes);
                Logger.logInfo("downloading --- > paused ");
            }
        };


        Logger.logInfo("start download --- > " + url + "\r\n " + FileDownloadUtils.getDefaultSaveRootPath() + fileName);
        FileDownloader.getImpl().create(url)
                .setListener(listener)
                .setPath(TextUtils.isEmpty(pathName)?FileDownloadUtils.getDefaultSaveRootPath()+ fileName:pathName + fileName).start();
    }

    /**
     * Installs a downloaded APK when an INSTALL_APK broadcast arrives, unless a package with the
     * same name is already installed. It keeps the context it was registered on so it can
     * unregister itself from that same context after the first matching broadcast. Any exception
     * is swallowed, so it unregisters whether or not the install succeeded.
     */
    public static class ApkInstallReceiver extends BroadcastReceiver{
        public static final String INSTALL_APK = "com.jalvaza.action.INSTALL_APK";
        private String apkPath;
        private Context context;
        public ApkInstallReceiver(Context context, String path) {
            this.context = context;
            apkPath = path;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(INSTALL_APK.equals(action)){
                try {
                    File file = new File(apkPath);
                    // The package name comes from parsing the APK itself, so an unreadable file
                    // throws and ends in the empty catch.
                    boolean packageInstalled = DeviceUtils.isPackageInstalled(context, DeviceUtils.getApkPackageInfo(context, apkPath).packageName);
                    if (!packageInstalled) {
                        DeviceUtils.installApk(context, file);
                    }
                }catch (Exception e){
                }
                this.context.unregisterReceiver(this);
            }
        }
    }

    /**
     * Holds the task and notification objects of one startDownload call and turns pause and resume
     * broadcasts into actions on that task. task stays null until connected sets it, so broadcasts
     * that arrive before then change nothing.
     */
    public static class DownloadControlReceiver extends BroadcastReceiver{
        public static final String ACTION_DOWNLOAD_PAUSE = "com.jalvaza.action.DOWNLOAD_PAUSE";
        public static final String ACTION_DOWNLOAD_RESUME = "com.jalvaza.action.DOWNLOAD_RESUME";
        BaseDownloadTask task;
        private Builder builder;
        private NotificationManagerCompat notificationManager;
        private int downloadId;
        public DownloadControlReceiver(){
        }
        public void setBuilder(Builder builder){
            this.builder = builder;
        }

        public void setNotificationManager(NotificationManagerCompat manager){
            this.notificationManager = manager;
        }

        public void setTask(BaseDownloadTask task){
            this.task = task;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the first cur_id seen is kept; a value of 0 means none has been read yet.
            if(downloadId == 0){
                downloadId = intent.getIntExtra("cur_id", 0);
            }

            if(ACTION_DOWNLOAD_PAUSE.equals(action)){
                if(task != null){
                    task.pause();
                    if(builder != null){
                        builder.setContentTitle("已暂停，点击继续下载");
                        // The notification tap now sends a resume broadcast instead of a pause
                        // one.
                        builder.setContentIntent(PendingIntent.getBroadcast(context, 0,
                                new Intent(ACTION_DOWNLOAD_RESUME), 0));
                        notificationManager.notify(task.getId(), builder.build());
                    }
                }
            }else if(ACTION_DOWNLOAD_RESUME.equals(action)){
                if(task != null){
                    // the download started again registers a receiver of its own
                    context.unregisterReceiver(this);
                    String url = task.getUrl();
                    // The file name is the last path segment, so "/sdcard/dl/a.apk" gives "a.apk".
                    // The restart uses the three-argument overload, so it saves under the default
                    // root with the notification and auto-install on, whatever the first call
                    // used.
                    String[] nameSplit = task.getPath().split("/");
                    String fileName = nameSplit[nameSplit.length - 1];
                    DownloadHelper.startDownload(context, url, fileName);
                }
            }
        }
    }
}
