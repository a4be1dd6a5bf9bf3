/*
 * An activity that opens the URL given in the "url" intent extra in an X5WebView, and finishes at
 * once if the extra is missing. initViews binds the web view, the progress indicator and the
 * context. initData then applies the settings and installs the client, chrome client and download
 * listener before loading. The web view client shows the progress indicator while a page loads and
 * hands non-http links to other apps. The download listener asks the user before starting
 * BrowserDownloadService. The back key walks the page history first, and the web view follows the
 * activity's pause, resume and destroy.
 */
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
     * @param webView
     */
    private void configureWebView(X5WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT > 11)
            settings.setDisplayZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        // A fixed token is appended to the engine's default user agent, so the default stays in
        // the string.
        settings.setUserAgentString(settings.getUserAgentString() + " mini_faster_browser");
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Cache, database and geolocation storage go into app-private directories created by
        // getDir.
        settings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        // Images load automatically unless the user's no-image preference is on. The preference is
        // read only once, when the view is configured.
        settings.setLoadsImagesAutomatically(!BrowserPrefs.isNoImageMode(SimpleWebViewActivity.this));

    }

    WebViewClient webViewClient = new WebViewClient() {
        public void onPageFinished(WebView view,
                                   String url) {
            // The progress indicator is switched through runOnUiThread so the view is only touched
            // on the UI thread, whatever thread the callback runs on.
            SimpleWebViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);

                }
            });

            super.onPageFinished(view,
                    url);
        }

        public void onPageStarted(WebView view,
                                  String url, Bitmap favicon) {
            SimpleWebViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);

                }
            });


            super.onPageStarted(view,
                    url, favicon);
        }

        // non-http links are handed to other apps
        public boolean shouldOverrideUrlLoading(
                WebView view, String url) {
            // Any URL starting with "http", which includes https, returns false so the web view
            // loads it itself.
            if (url.startsWith("http")) {
                return false;
            }
            try {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW);
                intent.setData(Uri
                        .parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The activity is the context here, and NEW_TASK lets the target app open in its
                // own task.
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                try {
                    // When no app takes the plain view intent, the URL is parsed as an intent URI.
                    // Clearing the component and selector and adding BROWSABLE makes it resolve
                    // only to browsable activities matched by action and data, not to a component
                    // named in the URL. A failure here is ignored.
                    Intent intent = Intent.parseUri(
                            url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= 15) {
                        intent.setSelector(null);
                    }
                    context.startActivity(intent);
                } catch (Exception e2) {
                }


            }
            // Non-http URLs always return true, so the web view never tries to load them, even if
            // no app opened them.
            return true;
        }
    };

    WebChromeClient chromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view,
                                      int newProgress) {
        }

        public void onReceivedTitle(WebView view,
                                    String title) {
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType,
                                    String capture) {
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
            // A URL ending in ".apk" is sent as an Android package whatever type the server
            // reported. For example, ".../app.apk" served as application/octet-stream becomes
            // application/vnd.android.package-archive.
            final String fileType = url.endsWith(".apk") ? "application/vnd.android.package-archive" : mimetype;
            new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_title_wether_download_file)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent(
                                            context,
                                            BrowserDownloadService.class);
                                    intent.putExtra("file_type", fileType);
                                    intent.putExtra("down_url", url);
                                    // Only the type and URL are passed; the service picks the file
                                    // name and location.
                                    context.startService(intent);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {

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
        // Without a URL there is nothing to show, so the activity closes right away.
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
            // Destroying the web view before super.onDestroy releases its resources while the
            // activity still exists.
            this.webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Back first steps back through page history, and only leaves the page when no history
        // remains.
        if ((key == KeyEvent.KEYCODE_BACK) && (webView != null)
                && (webView.canGoBack())) {
            webView.goBack();
            return true;
        }
        // With no history, a back event whose action is up kills the whole process, not just this
        // activity. Any other back event falls through to default handling.
        if ((key == KeyEvent.KEYCODE_BACK) && (KeyEvent.ACTION_UP == event.getAction())) {
            Process.killProcess(Process.myPid());
        }

        return super.onKeyDown(key, event);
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
