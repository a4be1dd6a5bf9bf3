/*
 * Hosts a web view inside a fragment, applies its settings and attaches page, touch, chrome and
 * download callbacks to it. initViews finds the web view and progress indicator and keeps the
 * activity as context; initData runs after it, because it needs a non-null webView, and loads url
 * if one was set before. A page start shows the circular progress indicator, placed relative to
 * anchorView when that is set, and a page finish hides it. Link navigations never load in place:
 * they go to SimpleWebViewActivity or an external intent. Downward drags that begin at the top of
 * the page are reported through ScrollListener, and downloads need a dialog confirmation before
 * BrowserDownloadService is started.
 */
package com.example.browser.txweblibrary.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvaza.launcher3d.baseview.BaseFragment;
import com.jalvaza.launcher3d.baseview.CircularProgress;
import com.jalvaza.launcher3d.common.DensityUtils;
import com.jalvaza.launcher3d.common.Logger;
import com.example.zzb.txweblibrary.BrowserDownloadService;
import com.example.zzb.txweblibrary.R;
import com.example.browser.txweblibrary.utils.BrowserPrefs;
import com.example.browser.txweblibrary.utils.X5WebView;
import com.example.browser.image.DeviceUtils;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebPageFragment extends BaseFragment {

    X5WebView webView;

    Context context;

    CircularProgress progressBar;
    /**
     * Optional; when null, drag deltas from touchListener are not reported.
     */
    ScrollListener scrollListener;

    /**
     * When set, its top edge decides where the progress indicator sits on each page start.
     */
    View anchorView;

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Receives a negative value: the raw pixels the finger has moved down since the touch began at
     * the top of the page.
     */
    public static interface ScrollListener {
        void onScroll(float scrollX);
    }

    /**
     * Read only in initData, so it must be set before that runs or it is never loaded.
     */
    String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void initViews() {
        webView = findView(R.id.webview_fragment_home_page);
        progressBar = findView(R.id.progress_fragment_home_page);
        context = getActivity();
    }

    @Override
    protected void initData() {
        configureWebView(webView);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);
        webView.setOnTouchListener(touchListener);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * The null check covers a pause that arrives before initViews has found the web view.
     */
    public void onPause() {
        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }


    /**
     * The web view is destroyed before the fragment's view goes away, so no page keeps running
     * against a detached view.
     */
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }

    /**
     * All UI changes are posted with runOnUiThread, so the progress indicator is touched only on
     * the main thread whatever thread the callback arrives on.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String s) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            super.onPageFinished(webView, s);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (anchorView != null) {
                        Logger.logInfo("circular progress --- > " + anchorView.getTop());
                        int offset = anchorView.getTop() + (DeviceUtils.getScreenHeight(getActivity()) - anchorView.getTop() - progressBar.getHeight()) / 2;
                        // The bottom margin changes only when the anchor's top is more than 50dp
                        // down, e.g. top 400px, height 120px, density 3 (35dp = 105px):
                        // bottomMargin = 200 - 120 + 105 = 185.
                        if (anchorView.getTop() > DensityUtils.dpToPx(getActivity(), 50)) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
                            lp.bottomMargin = anchorView.getTop() / 2 - lp.height + DensityUtils.dpToPx(getActivity(), 35);
                            progressBar.requestLayout();
                            Logger.logInfo("circular progress --- > " + lp.bottomMargin + " " + lp.height);
                        }

                    }
                    // Shown on every page start, whether or not anchorView was set or the margin
                    // changed.
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            Logger.logInfo("curUrl --- > " + s);
            // Any string starting with "http" (https too) opens in SimpleWebViewActivity under the
            // "url" extra; other schemes are handed to the system.
            if (s.startsWith("http")) {
                Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
                intent.putExtra("url", s);
                startActivity(intent);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(s));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    // If the plain ACTION_VIEW start throws, e.g. when no app handles the URI, the
                    // string is parsed as an intent URI; a second failure is swallowed and nothing
                    // opens.
                    try {
                        Intent intent = Intent.parseUri(s, 0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector leaves the target to be resolved from
                        // the parsed action, data and the browsable category, not from a class
                        // named in the string.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
            return true;
        }
    };

    /**
     * Uses raw screen Y, e.g. down at 500 and a move to 620 give delta 500 - 620 = -120, which is
     * reported only if the page was at the top when the touch began.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        float downY;
        boolean atTop;

        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float x = event.getRawX();
            float y = event.getRawY();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downY = y;
                    // Taken only on ACTION_DOWN, so a gesture that starts mid-page and scrolls up
                    // to the top is never reported.
                    atTop = webView.getView().getScrollY() == 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float delta = downY - y;

                    if (delta < 0f && atTop) {
                        if (scrollListener != null)
                            scrollListener.onScroll(delta);
                    }
                    Logger.logInfo("viewpage touch delta --- > " + webView.getView().getHeight() + " " + webView.getView().getScrollY() + " " + delta + " ");
                    break;
            }

            // Returning false lets the web view still get every event, so scrolling and zooming go
            // on as usual.
            return false;
        }
    };

    /**
     * Progress and title updates are ignored here; the indicator is driven by webViewClient's page
     * start and finish instead.
     */
    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView webView, int i) {
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
        }

    };

    /**
     * Any URL ending in ".apk" gets the package-archive type, whatever type the server sent, e.g.
     * application/octet-stream.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentlength) {
            Logger.logInfo(" download from viewpage --- > " + url + " " + userAgent + " " + contentDisposition + " " + mimetype + " " + contentlength);

            if(url.endsWith(".apk")){
                mimetype = "application/vnd.android.package-archive";
            }

            // A final copy is needed because the anonymous click listener can't capture the
            // reassigned mimetype parameter.
            final String fileType = mimetype;
            new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_title_wether_download_file)
                    .setPositiveButton(R.string.confirm, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the confirm button starts the download; the negative button and
                            // cancel do nothing.
                            Intent intent = new Intent(context, BrowserDownloadService.class);
                            intent.putExtra("file_type", fileType);
                            intent.putExtra("down_url", url);
                            context.startService(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    })
                    .show();
        }
    };

    /**
     * Turns on JavaScript, DOM storage, databases, app cache and geolocation, with storage kept in
     * the app's private directories. Automatic image loading is the inverse of
     * BrowserPrefs.isNoImageMode, read once per call, so changing that preference affects only web
     * views set up later.
     */
    private void configureWebView(X5WebView mWebView) {

        final WebSettings mWebSettings = mWebView.getSettings();

        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setLoadWithOverviewMode(true);

        // Pinch and built-in zoom stay on; on SDK levels above 11 only the on-screen zoom buttons
        // are hidden.
        if (Build.VERSION.SDK_INT > 11) {
            mWebSettings.setDisplayZoomControls(false);
        }
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setGeolocationEnabled(true);

        String ua = mWebSettings.getUserAgentString();
        // Adds the token to the web view's default agent string, so servers see both.
        mWebSettings.setUserAgentString(ua + " mini_faster_browser");

        // Long.MAX_VALUE sets no app-side cap on the cache size.
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        mWebSettings.setAppCachePath(getActivity().getDir("appcache", Context.MODE_PRIVATE).getPath());
        mWebSettings.setDatabasePath(getActivity().getDir("databases", Context.MODE_PRIVATE).getPath());
        mWebSettings.setGeolocationDatabasePath(getActivity().getDir("geolocation", Context.MODE_PRIVATE).getPath());

        mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setSavePassword(true);
        mWebSettings.setSaveFormData(true);

        // Check user's image load settings
        mWebSettings.setLoadsImagesAutomatically(
                BrowserPrefs.isNoImageMode(getActivity())
                        ? false
                        : true);
    }

}
