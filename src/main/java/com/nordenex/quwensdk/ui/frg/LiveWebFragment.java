/*
 * Shows a web page in a JS-bridge WebView, taking the URL, an optional title and the live info
 * from the fragment arguments. onCreateView binds the toolbar and progress views, then
 * initWebSettings sets up the WebView, installs its clients and starts loading the URL. Links with
 * an http or https scheme load inside the WebView, and links with any other scheme go to the
 * system as view intents. A download started by the page either opens the live room in another
 * installed app through a deep link, or, if EventTracker does not take it, downloads an APK with
 * notification and in-page progress and installs it once it checks valid. Pause and resume are
 * passed on to the WebView, and onDestroy destroys it.
 */
package com.nordenex.quwensdk.ui.frg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvaza.android.utils.AppUtils;
import com.jalvaza.android.utils.CheckUtils;
import com.github.quwen.jsbridge.BridgeWebView;
import com.github.quwen.jsbridge.BridgeWebViewClient;
import com.nordenex.base.log.Logger;
import com.nordenex.quwensdk.EventTracker;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.model.live.LiveInfo;
import com.nordenex.quwensdk.utils.ApkInstaller;
import com.nordenex.quwensdk.utils.DateFormatUtils;
import com.nordenex.quwensdk.utils.DownloadManager;
import com.nordenex.quwensdk.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;

public class LiveWebFragment extends Fragment {

    /**
     * Assigned in onCreateView and set to null by destroyWebView; the lifecycle helpers and
     * loadPageUrl check for that first.
     */
    private BridgeWebView webView;
    private ProgressBar pageProgressBar;
    private TextView titleView;
    private ImageButton backButton;
    private String url;
    private String pageTitle;
    /**
     * Created again for each download; updateNotification posts it under id 1001, and the error
     * and completion paths cancel that same id.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;
    ProgressBar downloadProgressBar;
    private View downloadProgressLayout;
    /**
     * Blocks a second download while one is running; set just before the download starts and
     * cleared on error, or on the main thread after completion.
     */
    boolean downloading;

    /**
     * Its id goes into the deep link built in DownloadStarter, so that branch needs it to have
     * been passed in the arguments.
     */
    private LiveInfo liveInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (!CheckUtils.isEmpty(bundle)) {
            url = bundle.getString("WEB_PAGE_URL");
            pageTitle = bundle.getString("WEB_PAGE_TITLE");
            liveInfo = (LiveInfo) bundle.getSerializable("EXTRA_LIVE_INFO");
        }
    }

    /**
     * Builds a notification with a 0-of-100 progress bar, then downloads to an .apk file in the
     * storage download directory whose name ends in a 14-digit timestamp (yyyyMMddHHmmss).
     */
    private void startDownload(final Context context, String url) {
        if (CheckUtils.isEmpty(context)) {
            return;
        }
        if (downloading) {
            AppUtils.showToast("正在加载，请稍候...");
            return;
        }
        notificationManager = NotificationManagerCompat.from(context);
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Skylark")
                .setContentText("连接中")
                .setProgress(100, 0, false);
        updateNotification();
        String date = DateFormatUtils.format(new Date(), "yyyyMMddHHmmss");
        final File file = new File(StorageUtils.getDownloadDir(context), "skylark_" + date + ".apk");
        downloading = true;
        DownloadManager.getInstance().download(file, url, new DownloadManager.DownloadCallback() {
            @Override
            public void onProgress(int percent) {
                if (CheckUtils.isNotEmpty(notificationBuilder)) {
                    notificationBuilder.setContentText("下载中");
                    notificationBuilder.setProgress(100, percent, false);
                    downloadProgressBar.setProgress(percent);
                    updateNotification();
                }
            }

            @Override
            public void onError(Exception e) {
                // Clears the flag and removes the notification at once, but hides the progress
                // layout through the main looper, since views belong to the UI thread.
                downloading = false;
                notificationManager.cancel(1001);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgressLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onComplete() {
                // The view reset and the flag reset are posted to the main thread, so the flag
                // stays true until that runnable runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgressLayout.setVisibility(View.GONE);
                        downloadProgressBar.setProgress(0);
                        downloading = false;
                    }
                });
                if (CheckUtils.isEmpty(file)) {
                    return;
                }
                // Installs only when the file exists and ApkInstaller accepts it; otherwise the
                // file is left without an install.
                if (file.exists() && ApkInstaller.isApkValid(context, file)) {
                    Uri uri = Uri.fromFile(file);
                    ApkInstaller.install(context, uri);
                }
                // Shows the finished state at 100 and then cancels the same notification right
                // away.
                if (CheckUtils.isNotEmpty(notificationBuilder)) {
                    notificationBuilder.setContentText("完成");
                    notificationBuilder.setProgress(100, 100, false);
                    updateNotification();
                    notificationManager.cancel(1001);
                }
            }
        });
    }

    private void updateNotification() {
        if (CheckUtils.isNotEmpty(notificationManager)) {
            notificationManager.notify(1001, notificationBuilder.build());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_web, null, false);
        view.findViewById(R.id.rel_toolbar).setBackgroundResource(R.drawable.shape_toolbar_22000000);
        webView = (BridgeWebView) view.findViewById(R.id.wb_live_web_fragment);
        pageProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_web);
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.pb_download_live_detail);
        downloadProgressLayout = view.findViewById(R.id.rl_download_progress_live_detail);
        titleView = (TextView) view.findViewById(R.id.txv_toolbar_title);
        backButton = (ImageButton) view.findViewById(R.id.imb_toolbar_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The WebView must already be bound here, because initWebSettings configures it and ends
        // by loading the URL.
        initWebSettings();
        return view;
    }

    private void initWebSettings() {
        WebSettings settings = webView.getSettings();

        // 不支持缩放
        settings.setSupportZoom(false);

        // 不启用内置缩放控件
        settings.setBuiltInZoomControls(false);

        // 启用JavaScript
        settings.setJavaScriptEnabled(true);

        // 启用插件
        settings.setPluginState(WebSettings.PluginState.ON);

        // 允许JS弹窗
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置可以访问文件
        settings.setAllowFileAccess(true);

        // 以概览模式加载页面，使内容适合屏幕宽度
        settings.setLoadWithOverviewMode(true);

        // 支持 viewport 宽度
        settings.setUseWideViewPort(true);

        // 保存表单数据
        settings.setSaveFormData(true);

        // 保存密码
        settings.setSavePassword(true);

        // 缩放密度
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        settings.setSupportMultipleWindows(false);

        // 设置默认编码类型
        settings.setDefaultTextEncodingName("UTF-8");

        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);

        settings.setAppCacheEnabled(true);

        // Mixed-content mode exists only from API 21, so older devices keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        String ua = settings.getUserAgentString();
        // Keeps the default user agent and adds a token with the app's version name after a space.
        settings.setUserAgentString(ua + " Skylark/" + AppUtils.getVersionName());
        PageWebViewClient pageClient = new PageWebViewClient(webView);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setDownloadListener(new DownloadStarter());
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        loadPageUrl(url);
    }

    /**
     * Does nothing for an empty URL or once the WebView has been destroyed.
     */
    protected void loadPageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (CheckUtils.isEmpty(webView)) return;
        Logger.log("load url --- > " + this.url);
        webView.loadUrl(url);
    }

    /**
     * Returns false here; a subclass that returns true sends every link to the bridge client's own
     * handling in shouldOverrideUrlLoading.
     */
    protected boolean isCustomUrlHandling() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView before the fragment's own teardown; later helper calls then find it
        // null and return.
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
    }

    private void resumeWebView() {
        if (CheckUtils.isEmpty(webView)) {
            return;
        }
        // Any failure while resuming is printed and ignored, so the fragment's resume still
        // finishes.
        try {
            webView.onResume();
            Class clazz = webView.getClass();
            Method method = clazz.getMethod("onResume");
            method.invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseWebView() {
        if (CheckUtils.isEmpty(webView)) {
            return;
        }
        try {
            // Looks up the public no-argument onPause on the WebView's runtime class and invokes
            // it; any failure is printed and ignored.
            Class clazz = webView.getClass();
            Method method = clazz.getMethod("onPause");
            method.invoke(webView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void destroyWebView() {
        if (CheckUtils.isEmpty(webView)) return;
        webView.destroy();
        webView = null;
    }

    private boolean isHttpUrl(String url) {
        // The prefix check is case-sensitive, so a link starting "HTTP:" goes down the intent
        // branch instead.
        return url.startsWith("http:") || url.startsWith("https:");
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; any lower value shows it again, so each new load brings
            // the bar back.
            if (newProgress == 100) {
                pageProgressBar.setVisibility(View.GONE);
            } else {
                if (pageProgressBar.getVisibility() == View.GONE)
                    pageProgressBar.setVisibility(View.VISIBLE);
                pageProgressBar.setProgress(newProgress);
            }
        }
    }

    public class PageWebViewClient extends BridgeWebViewClient {
        public PageWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            final Activity activity = getActivity();
            if (CheckUtils.isEmpty(activity)) {
                return;
            }
            // A blank page leaves the title as it was.
            if ("about:blank".equals(url)) {
                return;
            }
            try {
                Logger.log("video tag list --- > " + url);
                if (url.startsWith("http://share.example/l/")) {
                    Logger.log("video tag list --- > " + url);
                }
            } catch (Exception e) {
                Logger.log("video tag list --- > " + e);
                Logger.log("on webview start load --- > " + e);
            }
            view.getTitle();
            // A title passed in the arguments takes priority over the page's own title.
            if (TextUtils.isEmpty(pageTitle))
                titleView.setText(view.getTitle());
            else
                titleView.setText(pageTitle);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CheckUtils.isEmpty(activity) || activity.isFinishing()) {
                        return;
                    }
                }
            }, 2000);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isCustomUrlHandling()) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Both branches return true, so the WebView never handles a link itself: http and
            // https links are loaded again explicitly, and the rest become browsable view intents.
            if (isHttpUrl(url)) {
                view.loadUrl(url);
            } else {
                // 非 http(s) 链接交给系统处理
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    // A failure, such as no app handling the scheme, is swallowed, so the link
                    // simply does nothing.
                    getActivity().startActivity(intent);
                } catch (Exception e) {

                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a main-frame error stops loading; failed subresources let the page keep
            // loading.
            if (request.isForMainFrame()) view.stopLoading();
        }
    }

    private class DownloadStarter implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // When the target package is installed, no download happens: a deep link carrying the
            // live room id opens a set activity of that package instead.
            if (ApkInstaller.isAppInstalled(getActivity(), "com.nordenex.hepaiandroid")) {
                String schemaUrl = "nordenex://live/room?room_id=" + liveInfo.getId();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.nordenex.hepaiandroid");
                intent.setData(Uri.parse(schemaUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory("android.intent.category.VIEW");
                intent.setClassName("com.nordenex.hepaiandroid", "com.nordenex.hepaiandroidnew.ui.act.SchemaActivity");
                getContext().startActivity(intent);
                return;
            }
            // EventTracker gets the first chance to handle the download; only when it returns
            // false does the progress layout appear and startDownload run.
            if (!EventTracker.getInstance().handleAppDownload(getActivity(), "com.nordenex.hepaiandroid")) {
                downloadProgressLayout.setVisibility(View.VISIBLE);
                startDownload(getActivity(), url);
            }
        }
    }
}
