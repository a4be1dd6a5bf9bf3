package com.example.browser.txweblibrary.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service BrowserActivity starts, so the browser's process keeps running while
 * its pages are in the background. Nothing binds to it.
 */
public class BrowserService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
