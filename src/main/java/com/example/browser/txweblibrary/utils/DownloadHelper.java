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
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.b.c;
import com.liulishuo.filedownloader.j;
import com.liulishuo.filedownloader.m;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class DownloadHelper {

    public static void startDownload(Context context, String url, final String fileName){
        startDownload(context, url, fileName, true, true, null);
    }

    public static void startDownload(Context context, String url, final String fileName, boolean showNotification, boolean installAuto, String pathName){
        startDownload(context, url, fileName, showNotification, installAuto, pathName, false);
    }

    public static void startDownload(Context context, String url, final String fileName, final boolean showNotification, final boolean installAuto, String pathName, boolean applyWait){
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        final Builder builder = new Builder(context);
        final DownloadControlReceiver controlReceiver = new DownloadControlReceiver();
        controlReceiver.setBuilder(builder);
        controlReceiver.setNotificationManager(notificationManager);
        j listener = new j() {
            @Override
            protected void a(a_2 task) {
                super.a(task);
            }

            @Override
            protected void a(a_2 task, int soFarBytes, int totalBytes) {
                super.a(task, soFarBytes, totalBytes);
                Logger.logInfo("downloading --- > progress " + (soFarBytes / (float)totalBytes));
                builder.setContentText("下载中");
                Intent intent = new Intent(DownloadControlReceiver.ACTION_DOWNLOAD_PAUSE);
                intent.putExtra("cur_id", task.c());
                builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0));
                builder.setProgress(100, (int) (soFarBytes * 1.0 / totalBytes * 100), false);
                if (showNotification) {
                    notificationManager.notify(task.c(), builder.build());
                }
            }

            @Override
            protected void a(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.a(task, etag, isContinue, soFarBytes, totalBytes);
                Logger.logInfo("downloading --- > connect " + etag + " " + isContinue);
                controlReceiver.setTask(task);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(DownloadControlReceiver.ACTION_DOWNLOAD_PAUSE);
                intentFilter.addAction(DownloadControlReceiver.ACTION_DOWNLOAD_RESUME);
                context.registerReceiver(controlReceiver, intentFilter);
            }

            @Override
            protected void b(a_2 task) {
                super.b(task);
                Logger.logInfo("downloading --- > started " + task.f());
                builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(fileName)
                        .setContentText("连接中").setProgress(100, 0, false);
            }

            @Override
            protected void c(a_2 task) {
                super.c(task);
                try{
                    context.unregisterReceiver(controlReceiver);
                }catch (Exception ee){
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("file_name", fileName);
                MobclickAgent.onEvent(context, "download_complete", map);
                Logger.logInfo("downloading --- > completed " + task.f());
                File fileApk = new File(task.f());
                boolean isExists = fileApk.exists();
                try {
                    if (isExists) {
                        if (DeviceUtils.isApkValid(context, fileApk)) {
                            if (installAuto) {
                                DeviceUtils.installApk(context, fileApk);
                            } else if (applyWait) {
                                IntentFilter intentFilter = new IntentFilter(ApkInstallReceiver.INSTALL_APK);
                                final ApkInstallReceiver installReceiver = new ApkInstallReceiver(context, fileApk.getAbsolutePath());
                                context.registerReceiver(installReceiver, intentFilter);
                            }
                        }

                        if (CheckUtils.isValid(builder)) {
                            builder.setContentText("完成");
                            builder.setProgress(100, 100, false);
                            notificationManager.cancel(task.c());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void b(a_2 task, int soFarBytes, int totalBytes) {
                super.b(task, soFarBytes, totalBytes);
                Logger.logInfo("downloading --- > paused ");
            }
        };


        Logger.logInfo("start download --- > " + url + "\r\n " + c.a() + fileName);
        m.a().a(url)
                .a(listener)
                .a(TextUtils.isEmpty(pathName)?c.a()+ fileName:pathName + fileName).a();
    }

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

    public static class DownloadControlReceiver extends BroadcastReceiver{
        public static final String ACTION_DOWNLOAD_PAUSE = "com.jalvaza.action.DOWNLOAD_PAUSE";
        public static final String ACTION_DOWNLOAD_RESUME = "com.jalvaza.action.DOWNLOAD_RESUME";
        a_2 task;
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

        public void setTask(a_2 task){
            this.task = task;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(downloadId == 0){
                downloadId = intent.getIntExtra("cur_id", 0);
            }

            if(ACTION_DOWNLOAD_PAUSE.equals(action)){
                if(task != null){
                    task.b();
                    if(builder != null){
                        builder.setContentTitle("已暂停，点击继续下载");
                        builder.setContentIntent(PendingIntent.getBroadcast(context, 0,
                                new Intent(ACTION_DOWNLOAD_RESUME), 0));
                        notificationManager.notify(task.c(), builder.build());
                    }
                }
            }else if(ACTION_DOWNLOAD_RESUME.equals(action)){
                if(task != null){
                    // the download started again registers a receiver of its own
                    context.unregisterReceiver(this);
                    String url = task.d();
                    String[] nameSplit = task.f().split("/");
                    String fileName = nameSplit[nameSplit.length - 1];
                    DownloadHelper.startDownload(context, url, fileName);
                }
            }
        }
    }
}
