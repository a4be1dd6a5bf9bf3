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
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.j;
import com.liulishuo.filedownloader.m;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class Downloader {

    public static void download(final Context context, final String url, final String fileName) {
        download(context, url, fileName, true, true, null);
    }

    public static void download(final Context context, final String url,
                                final String fileName, final boolean showNotification,
                                final boolean autoInstall, final String path) {
        download(context, url, fileName, showNotification, autoInstall, path, false);
    }

    /**
     * @param installWhenPossible 不自动安装时，收到安装广播后再安装
     */
    public static void download(final Context context, final String url,
                                final String fileName, final boolean showNotification,
                                final boolean autoInstall, final String path, final boolean installWhenPossible) {

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        final DownloadControlReceiver receiver = new DownloadControlReceiver();
        receiver.setBuilder(builder);
        receiver.setNotificationManager(notificationManager);
        receiver.setOptions(showNotification, autoInstall, installWhenPossible);
        j listener = new j() {
            @Override
            protected void a(a_2 task) {
                super.a(task);
            }

            @Override
            protected void a(a_2 task, int soFarBytes, int totalBytes) {
                super.a(task, soFarBytes, totalBytes);

                Logger.logInfo("downloading --- > progress " + soFarBytes * 1f / totalBytes);
                builder.setContentText("下载中");

                Intent intent = new Intent(DownloadControlReceiver.PAUSE_ACTION);
                intent.putExtra("cur_id", task.c());

                builder.setContentIntent(
                        PendingIntent.getBroadcast(context, 0, intent, 0));

                builder.setProgress(100, (int) (soFarBytes * 1d / (totalBytes * 1d) * 100d), false);

                if (showNotification) {
                    notificationManager.notify(task.c(), builder.build());
                }
            }

            @Override
            protected void a(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.a(task, etag, isContinue, soFarBytes, totalBytes);

                Logger.logInfo("downloading --- > connect " + etag + " " + isContinue);

                receiver.setTask(task);

                //注册接收事件
                IntentFilter filter = new IntentFilter();
                filter.addAction(DownloadControlReceiver.PAUSE_ACTION);
                filter.addAction(DownloadControlReceiver.RESUME_ACTION);

                context.registerReceiver(receiver, filter);

            }

            @Override
            protected void b(a_2 task) {
                super.b(task);

                Logger.logInfo("downloading --- > started " + task.f());
                builder.setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle(fileName)
                        .setContentText("连接中")
                        .setProgress(100, 0, false);
            }

            @Override
            protected void b(a_2 task, int soFarBytes, int totalBytes) {
                super.b(task, soFarBytes, totalBytes);
                Logger.logInfo("downloading --- > paused ");

            }

            @Override
            protected void c(a_2 task) {
                super.c(task);

                try {
                    context.unregisterReceiver(receiver);
                } catch (Exception e) {

                }

                java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
                map.put("file_name", fileName);
                MobclickAgent.onEvent(context, "download_complete", map);


                Logger.logInfo("downloading --- > completed " + task.f());
                File f = new File(task.f());

                boolean exist = f.exists();

                try {
                    if (exist) {


                        if (DeviceUtils.isApkValid(context, f)) {
                            if (autoInstall) {
                                DeviceUtils.installApk(context, f);
                            } else if (installWhenPossible) {
                                IntentFilter filter = new IntentFilter(InstallApkReceiver.INSTALL_ACTION);
                                context.registerReceiver(new InstallApkReceiver(context, f.getAbsolutePath()), filter);
                            }
                        }

                        if (CheckUtils.isNotNull(builder)) {
                            builder.setContentText("完成");
                            builder.setProgress(100, 100, false);

                            notificationManager.cancel(task.c());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        Logger.logInfo("start download --- > " + url + "\r\n " + com.liulishuo.filedownloader.b.c.a() + fileName);
        m.a().a(url)
                .a(listener)
                .a(TextUtils.isEmpty(path) ? com.liulishuo.filedownloader.b.c.a() + fileName : path + fileName)
                .a();
    }

    public static class DownloadControlReceiver extends BroadcastReceiver {

        public static final String PAUSE_ACTION = "com.jalvaza.action.DOWNLOAD_PAUSE";
        public static final String RESUME_ACTION = "com.jalvaza.action.DOWNLOAD_RESUME";

        a_2 task;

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

        public void setTask(a_2 task) {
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
                    task.b();

                    if (builder != null) {
                        builder.setContentTitle("已暂停，点击继续下载");
                        builder.setContentIntent(
                                PendingIntent.getBroadcast(context, 0, new Intent(RESUME_ACTION), 0));

                        notificationManager.notify(task.c(), builder.build());
                    }
                }

            } else if (RESUME_ACTION.equals(action)) {

                if (task != null) {
                    // the download started again, into the same folder with the same options,
                    // registers a receiver of its own
                    context.unregisterReceiver(this);
                    String[] strings = task.f().split("/");
                    String fileName = strings[strings.length - 1];
                    String path = task.f().substring(0, task.f().length() - fileName.length());

                    download(context, task.d(), fileName, showNotification, autoInstall, path, installWhenPossible);
                }

            }


        }

    }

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

                this.context.unregisterReceiver(this);
            }
        }
    }

}
