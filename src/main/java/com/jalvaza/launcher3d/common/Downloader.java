/*
 * Starts file downloads through the FileDownloader library and mirrors their progress in a
 * notification. Each download call builds its own notification builder and
 * DownloadControlReceiver. Once the connection is made the receiver gets the task and is
 * registered for pause and resume broadcasts, and tapping the progress notification sends the
 * pause broadcast. On completion the receiver is unregistered, an analytics event is sent, and a
 * valid APK is installed at once or, with installWhenPossible, on a later broadcast through
 * InstallApkReceiver. Resuming restarts the download with the same URL, folder and options.
 */
package com.jalvaza.launcher3d.common;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.jalvaza.android.utils.CheckUtils;
import com.example.browser.image.DeviceUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class Downloader {

    /**
     * Defaults: show the notification, install automatically, and save under FileDownloadUtils'
     * default root.
     */
    public static void download(final Context context, final String url, final String fileName) {
        download(context, url, fileName, true, true, null);
    }

    public static void download(final Context context, final String url,
                                final String fileName, final boolean showNotification,
                                final boolean autoInstall, final String path) {
        // Defaults installWhenPossible to false; it only matters when autoInstall is false, since
        // autoInstall is checked first at completion.
        download(context, url, fileName, showNotification, autoInstall, path, false);
    }

    /**
     * @param installWhenPossible 不自动安装时，收到安装广播后再安装
     */
    public static void download(final Context context, final String url,
                                final String fileName, final boolean showNotification,
                                final boolean autoInstall, final String path, final boolean installWhenPossible) {

        // The builder and receiver belong to this one download and are shared by the listener
        // callbacks and the receiver, so pausing edits the same notification that progress posts.
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        final DownloadControlReceiver receiver = new DownloadControlReceiver();
        receiver.setBuilder(builder);
        receiver.setNotificationManager(notificationManager);
        receiver.setOptions(showNotification, autoInstall, installWhenPossible);
        FileDownloadSampleListener listener = new FileDownloadSampleListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);

                Logger.logInfo("downloading --- > progress " + soFarBytes * 1f / totalBytes);
                builder.setContentText("下载中");

                // Tapping the notification while downloading broadcasts PAUSE_ACTION with the task
                // id; the receiver only hears it after connected has registered it.
                Intent intent = new Intent(DownloadControlReceiver.PAUSE_ACTION);
                intent.putExtra("cur_id", task.getId());

                builder.setContentIntent(
                        PendingIntent.getBroadcast(context, 0, intent, 0));

                // For example, 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25 on the 0–100
                // bar; the doubles keep integer division from rounding the fraction to 0.
                builder.setProgress(100, (int) (soFarBytes * 1d / (totalBytes * 1d) * 100d), false);

                // The builder is always updated, but the notification is posted only when
                // showNotification is set, keyed by task id so each post replaces the last.
                if (showNotification) {
                    notificationManager.notify(task.getId(), builder.build());
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);

                Logger.logInfo("downloading --- > connect " + etag + " " + isContinue);

                // The receiver needs the task to pause it or to read its URL and path for a
                // resume, so it is registered only now that the task is connected.
                receiver.setTask(task);

                //注册接收事件
                IntentFilter filter = new IntentFilter();
                filter.addAction(DownloadControlReceiver.PAUSE_ACTION);
                filter.addAction(DownloadControlReceiver.RESUME_ACTION);

                context.registerReceiver(receiver, filter);

            }

            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);

                Logger.logInfo("downloading --- > started " + task.getPath());
                // Sets the fixed parts of the notification (icon, title from fileName,
                // "connecting" text, empty bar); progress is what posts it.
                builder.setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle(fileName)
                        .setContentText("连接中")
                        .setProgress(100, 0, false);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                Logger.logInfo("downloading --- > paused ");

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);

                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example if connected never ran; that case is ignored.
                try {
                    context.unregisterReceiver(receiver);
                } catch (Exception e) {

                }

                java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
                map.put("file_name", fileName);
                MobclickAgent.onEvent(context, "download_complete", map);


                Logger.logInfo("downloading --- > completed " + task.getPath());
                File f = new File(task.getPath());

                boolean exist = f.exists();

                try {
                    if (exist) {


                        // Only a file that exists and passes isApkValid is installed: autoInstall
                        // installs it now, otherwise installWhenPossible waits for an
                        // INSTALL_ACTION broadcast.
                        if (DeviceUtils.isApkValid(context, f)) {
                            if (autoInstall) {
                                DeviceUtils.installApk(context, f);
                            } else if (installWhenPossible) {
                                IntentFilter filter = new IntentFilter(InstallApkReceiver.INSTALL_ACTION);
                                context.registerReceiver(new InstallApkReceiver(context, f.getAbsolutePath()), filter);
                            }
                        }

                        // The builder is changed to "done" but not posted; cancel removes the
                        // notification by task id instead.
                        if (CheckUtils.isNotNull(builder)) {
                            builder.setContentText("完成");
                            builder.setProgress(100, 100, false);

                            notificationManager.cancel(task.getId());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        Logger.logInfo("start download --- > " + url + "\r\n " + FileDownloadUtils.getDefaultSaveRootPath() + fileName);
        // The save path is path + fileName, so path needs a trailing separator; a null or empty
        // path falls back to the default root.
        FileDownloader.getImpl().create(url)
                .setListener(listener)
                .setPath(TextUtils.isEmpty(path) ? FileDownloadUtils.getDefaultSaveRootPath() + fileName : path + fileName)
                .start();
    }

    /**
     * Holds the task and notification state of one download and acts on the pause and resume
     * broadcasts for it.
     */
    public static class DownloadControlReceiver extends BroadcastReceiver {

        public static final String PAUSE_ACTION = "com.jalvaza.action.DOWNLOAD_PAUSE";
        public static final String RESUME_ACTION = "com.jalvaza.action.DOWNLOAD_RESUME";

        BaseDownloadTask task;

        private NotificationCompat.Builder builder;
        private NotificationManagerCompat notificationManager;
        private int curId;
        private boolean showNotification, autoInstall, installWhenPossible;

        public void setBuilder(NotificationCompat.Builder builder) {
            this.builder = builder;
        }

        public void setNotificationManager(NotificationManagerCompat notificationManager) {
            this.notificationManager = notificationManager;
        }

        public void setTask(BaseDownloadTask task) {
            this.task = task;
        }

        public void setOptions(boolean showNotification, boolean autoInstall, boolean installWhenPossible) {
            this.showNotification = showNotification;
            this.autoInstall = autoInstall;
            this.installWhenPossible = installWhenPossible;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (curId == 0) {
                curId = intent.getIntExtra("cur_id", 0);
            }
            if (PAUSE_ACTION.equals(action)) {
                //点击了暂停
                if (task != null) {
                    task.pause();

                    // After pausing, the notification says it is paused and a tap sends
                    // RESUME_ACTION instead of PAUSE_ACTION.
                    if (builder != null) {
                        builder.setContentTitle("已暂停，点击继续下载");
                        builder.setContentIntent(
                                PendingIntent.getBroadcast(context, 0, new Intent(RESUME_ACTION), 0));

                        notificationManager.notify(task.getId(), builder.build());
                    }
                }

            } else if (RESUME_ACTION.equals(action)) {

                if (task != null) {
                    // the download started again, into the same folder with the same options,
                    // registers a receiver of its own
                    context.unregisterReceiver(this);
                    // Splits the stored path at its last '/': "/sdcard/dl/a.apk" gives fileName
                    // "a.apk" and path "/sdcard/dl/", which download joins back into the same
                    // file.
                    String[] strings = task.getPath().split("/");
                    String fileName = strings[strings.length - 1];
                    String path = task.getPath().substring(0, task.getPath().length() - fileName.length());

                    download(context, task.getUrl(), fileName, showNotification, autoInstall, path, installWhenPossible);
                }

            }


        }

    }

    /**
     * Installs the APK at path when an INSTALL_ACTION broadcast arrives, skipping it if its
     * package is already installed, then unregisters itself.
     */
    public static class InstallApkReceiver extends BroadcastReceiver {

        public static final String INSTALL_ACTION = "com.jalvaza.action.INSTALL_APK";
        private Context context;
        private String path;

        public InstallApkReceiver(Context context, String path) {
            this.context = context;
            this.path = path;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (INSTALL_ACTION.equals(action)) {
                // Any exception here is ignored, and the receiver still unregisters below, so it
                // handles at most one install broadcast.
                try {
                    File f = new File(path);
                    PackageInfo packageInfo = DeviceUtils.getApkPackageInfo(context, path);
                    boolean isInstalled = DeviceUtils.isPackageInstalled(context, packageInfo.packageName);
                    if (!isInstalled) {   //未安装才安装
                        DeviceUtils.installApk(context, f);
                    }

                } catch (Exception e) {
                    // ignore
                }

                // Uses the stored context rather than the callback's, since that is the one the
                // receiver was registered on.
                this.context.unregisterReceiver(this);
            }
        }
    }

}
