package com.example.browser.txweblibrary.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.jalvaza.launcher3d.baseview.BaseActivity;
import com.jalvaza.launcher3d.baseview.CircularProgress;
import com.jalvaza.launcher3d.common.Logger;
import com.example.zzb.txweblibrary.BrowserDownloadService;
import com.example.zzb.txweblibrary.R;
import com.example.browser.txweblibrary.utils.BrowserPrefs;
import com.example.browser.txweblibrary.utils.X5WebView;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class SimpleWebViewActivity extends BaseActivity {

    X5WebView webView;

    Context context;

    CircularProgress progressBar;
    /**
     * @param paramX5WebView
     */
    private void configureWebView(X5WebView paramX5WebView) {
        WebSettings localWebSettings = paramX5WebView.getSettings();
        boolean bool;
        localWebSettings.setAllowFileAccess(true);
        localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        localWebSettings.setSupportZoom(true);
        localWebSettings.setBuiltInZoomControls(true);
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setSupportMultipleWindows(false);
        localWebSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT > 11)
            localWebSettings.setDisplayZoomControls(false);
        localWebSettings.setAppCacheEnabled(true);
        localWebSettings.setDatabaseEnabled(true);
        localWebSettings.setDomStorageEnabled(true);
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setGeolocationEnabled(true);
        localWebSettings.setUserAgentString(localWebSettings.getUserAgentString() + " mini_faster_browser");
        localWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        localWebSettings.setAppCachePath(this.getDir("appcache", 0).getPath());
        localWebSettings.setDatabasePath(this.getDir("databases", 0).getPath());
        localWebSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        localWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        localWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        localWebSettings.setSavePassword(true);
        localWebSettings.setSaveFormData(true);
        bool = BrowserPrefs.isNoImageMode(SimpleWebViewActivity.this);
        localWebSettings.setLoadsImagesAutomatically(!bool);

    }

    WebViewClient webViewClient = new WebViewClient() {
        public void onPageFinished(WebView paramAnonymousWebView,
                                   String paramAnonymousString) {
            SimpleWebViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);

                }
            });

            super.onPageFinished(paramAnonymousWebView,
                    paramAnonymousString);
        }

        public void onPageStarted(WebView paramAnonymousWebView,
                                  String paramAnonymousString, Bitmap paramAnonymousBitmap) {
            SimpleWebViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);

                }
            });


            super.onPageStarted(paramAnonymousWebView,
                    paramAnonymousString, paramAnonymousBitmap);
        }

        // non-http links are handed to other apps
        public boolean shouldOverrideUrlLoading(
                WebView paramAnonymousWebView, String paramAnonymousString) {
            boolean bool;
            if (paramAnonymousString.startsWith("http")) {
                bool = false;
                return bool;
            }
            try {
                Intent localIntent = new Intent(
                        Intent.ACTION_VIEW);
                localIntent.setData(Uri
                        .parse(paramAnonymousString));
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(localIntent);
                bool = true;
                return bool;
            } catch (Exception localException1) {
                try {
                    Intent localIntent2 = Intent.parseUri(
                            paramAnonymousString, 0);
                    localIntent2.addCategory(Intent.CATEGORY_BROWSABLE);
                    localIntent2.setComponent(null);
                    if (Build.VERSION.SDK_INT >= 15) {
                        localIntent2.setSelector(null);
                    }
                    context.startActivity(localIntent2);
                } catch (Exception localException2) {
                }


            }
            return true;
        }
    };

    WebChromeClient chromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView paramAnonymousWebView,
                                      int paramAnonymousInt) {
        }

        public void onReceivedTitle(WebView paramAnonymousWebView,
                                    String paramAnonymousString) {
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> paramAnonymousValueCallback,
                                    String paramAnonymousString1,
                                    String paramAnonymousString2) {
        }
    };

    @Override
    protected void initViews() {
        webView = findView(R.id.webview_fragment_home_page);
        progressBar = findView(R.id.progress_fragment_home_page);
        context = this;
    }


    DownloadListener downloadListener = new DownloadListener() {
        public void onDownloadStart(final String url, String userAgent,
                                    String contentDisposition, final String mimetype,
                                    long contentLength) {
            Logger.logInfo(" download from viewpage --- > " + url + " " + userAgent + " " + contentDisposition + " " + mimetype + " " + contentLength);
            final String fileType = url.endsWith(".apk") ? "application/vnd.android.package-archive" : mimetype;
            new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_title_wether_download_file)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface paramAnonymousDialogInterface,
                                                    int paramAnonymousInt) {
                                    Intent localIntent = new Intent(
                                            context,
                                            BrowserDownloadService.class);
                                    localIntent.putExtra("file_type", fileType);
                                    localIntent.putExtra("down_url", url);
                                    context.startService(localIntent);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface paramAnonymousDialogInterface,
                                                    int paramAnonymousInt) {

                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface paramAnonymousDialogInterface) {

                        }
                    }).show();
        }
    };


    @Override
    protected void initData() {
        configureWebView(webView);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);
        webView.setWebViewClient(webViewClient);

        String url = getIntent().getStringExtra("url");
        Logger.logInfo("simple view --- >" + url);
        if(url !=null ){
            webView.loadUrl(url);
        }else{
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    public void onDestroy() {
        if (this.webView != null) {
            this.webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        boolean bool;
        if ((key == KeyEvent.KEYCODE_BACK) && (webView != null)
                && (webView.canGoBack())) {
            webView.goBack();
            bool = true;
            return bool;
        }
        if ((key == KeyEvent.KEYCODE_BACK) && (1 == event.getAction())) {
            Process.killProcess(Process.myPid());
        }

        bool = super.onKeyDown(key, event);
        return bool;
    }

    @Override
    // 让webView 跟随 生命周期走
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }
    }
}
