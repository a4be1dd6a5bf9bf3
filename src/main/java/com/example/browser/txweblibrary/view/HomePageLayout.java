/*
 * Runs the browser home screen and its in-place page viewer inside one FrameLayout. A scrolling
 * header (weather, ad banner, navigation icons, site icons, a tabbed web-page strip) sits above a
 * news list, and a search bar with an X5 web view takes its place when a page opens.
 * onFinishInflate binds the views and then calls requestServerData, which submits reused request
 * tasks to a two-thread executor. onSuccess tells replies apart by comparing request ids with the
 * stored tasks, and posts its UI work to the main thread. openUrl is the main navigation path: it
 * may hand known sites to their apps, otherwise it shows the search bar, creates or replaces the
 * web view and loads the page. Shared flags such as currentInput, searchMode, pageLoading,
 * ignoreSetTitle and suppressUrlFill decide whether the address box shows a title, a raw URL or
 * nothing.
 */
package com.example.browser.txweblibrary.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.jalvaza.launcher3d.common.DensityUtils;
import com.jalvaza.launcher3d.common.Logger;
import com.jalvaza.launcher3d.common.Toaster;
import com.jalvaza.launcher3d.common.ViewAnimations;
import com.example.browser.fragment.FragmentTabAdapter;
import com.example.browser.image.DeviceUtils;
import com.example.browser.image.ImageLoader;
import com.example.browser.net.HttpCallback;
import com.example.browser.net.HttpRequestTask;
import com.example.zzb.txweblibrary.BrowserActivity;
import com.example.zzb.txweblibrary.BrowserActivityNew;
import com.example.zzb.txweblibrary.R;
import com.example.browser.txweblibrary.adapter.SearchSuggestAdapter;
import com.example.zzb.txweblibrary.model.BrowserWebInfo;
import com.example.zzb.txweblibrary.model.FavoriteDatabase;
import com.example.zzb.txweblibrary.model.NewsInfo;
import com.example.zzb.txweblibrary.model.UpdateInfo;
import com.example.browser.txweblibrary.utils.AppUtils;
import com.example.browser.txweblibrary.utils.BrowserPrefs;
import com.example.browser.txweblibrary.utils.X5WebView;
import com.example.zzb.ui.view.HSViewTab;
import com.example.zzb.ui.view.ScrollStateListener;
import com.example.zzb.ui.view.ScrollUpdateListView;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageLayout extends FrameLayout  implements HttpCallback,View.OnClickListener {

    /**
     * Returns the view with the given id found under view, typed as whatever the caller assigns it
     * to. A mismatched target type throws ClassCastException at the call site, and an unknown id
     * yields null.
     */
    protected   <T extends View> T findChildIn(int id,View view) {
        return view.findViewById(id);
    }

    /**
     * Searches only this layout's own hierarchy. The headers inflated in initHeader are not
     * children yet at that point, so they are searched with findChildIn until onFinishInflate and
     * setupHeaderLayout attach them.
     */
    protected <T extends View> T findChild(int id) {
        return findChildIn(id, this);
    }

    /**
     * Fixed pool of two threads created in init. It runs the weather, config, tab, news and
     * title-report requests. destroy shuts it down, after which a submit throws
     * RejectedExecutionException.
     */
    private ExecutorService executor;
    /**
     * True from onPageStarted until onPageFinished. While it is set, focusing the address box also
     * sets ignoreSetTitle, and showAutoComplete returns without showing anything.
     */
    private boolean pageLoading;
    /**
     * When true, onPageFinished and onReceivedTitle leave the address box alone, so a URL the user
     * is editing mid-load is not replaced by the page title. onPageStarted resets it for every new
     * page.
     */
    private boolean ignoreSetTitle;
    private LinearLayout adBanner;
    /**
     * Search prefix. init replaces it from preferences and applyHomeConfig replaces it again.
     * submitSearch appends the URL-encoded query directly, so the value has to end with the query
     * parameter and '='.
     */
    private String searchUrl = "http://nav.example/dh?name=smsearch&text=";
    WebChromeClient chromeClient;
    /**
     * Store for visited pages; onPageFinished writes type-100 records into it.
     */
    private FavoriteDatabase historyDao;
    /**
     * Host callback run after touches end, after the web view gains focus, after a page finishes,
     * when the header slides back in, and after setSearchMode, so the host can refresh its own
     * state.
     */
    OnFinishLoadListener finishLoadListener;
    /**
     * Set by openUrl when it builds a fresh web view for a new page. onPageFinished then clears
     * history once, so Back cannot return to pages from the destroyed view, and resets the flag.
     */
    boolean clearHistoryOnLoad;
    /**
     * Rowkey of the last item in the most recent news batch. loadNews appends it to the next
     * request as a paging cursor; it is empty for the first request.
     */
    private String newsRowKey = "";
    /**
     * Page titles keyed by URL, filled by onReceivedTitle. onPageFinished prefers this entry to
     * view.getTitle(). The map gains one entry per distinct URL and is never cleared here.
     */
    HashMap<String, String> pageTitles = new HashMap<>();
    String pageTitle;

    /**
     * Builds and wires one X5WebView: touch, long-press and focus listeners, the shared clients
     * and download listener, settings, the script bridge, then stores it in webView and attaches
     * it. Any earlier view must already be removed and destroyed; openUrl does that before calling
     * here.
     */
    private void createWebView() {
        final X5WebView newView = new X5WebView(context);
        newView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        newView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // UP or CANCEL marks the end of a gesture, so the host is notified and the
                // fullscreen preference is applied to the top bar again. Returning false lets the
                // web view still handle the touch itself.
                if(event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    if(finishLoadListener != null) {
                        finishLoadListener.onFinishLoad();
                    }
                    boolean isFullscreen = BrowserPrefs.isFullscreen(getContext());
                    refreshHeaderLayout(isFullscreen);
                }

                return false;
            }

        });
        newView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(newView instanceof WebView) {
                    // The hit test describes the element under the long press; its extra holds the
                    // image source or the link URL, which both menus below use.
                    final WebView.HitTestResult result = ((WebView) newView).getHitTestResult();

                    if (result != null) {
                        int type = result.getType();

                        final SimpleChooseDialog chooseDialog = new SimpleChooseDialog(getContext());

                        final String extra = result.getExtra();

                        // Images get "save" and "copy URL" choices. Returning true consumes the
                        // long press, so the context menu registered in createWebView does not
                        // also appear. Other element types fall through to false.
                        if (type == WebView.HitTestResult.IMAGE_TYPE
                                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            String[] items;
                            items = new String[]{getContext().getString(R.string.save_to_phone),
                                    getContext().getString(R.string.copy_url)};

                            chooseDialog.setChoices(items, -1, new SimpleChooseDialog.OnChoiceListener() {

                                @Override
                                public void onChoiceSelected(int index, View view) {
                                    // Choice 0 saves the image at the hit-test URL through the
                                    // BrowserActivity task; any other index copies that URL to the
                                    // clipboard.
                                    if (index == 0) {
                                        new BrowserActivity.SaveImageTask(getContext(), extra).execute();
                                    } else {
                                        //获取剪贴板管理器：
                                        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                        // 创建普通字符型ClipData
                                        if (Build.VERSION.SDK_INT >= 11) {
                                            ClipData mClipData = ClipData.newPlainText(null, extra);
                                            // 将ClipData内容放到系统剪贴板里。
                                            cm.setPrimaryClip(mClipData);
                                        } else {
                                            cm.setText(extra);
                                        }
                                        Toaster.showToast(getContext(), "已复制网址到剪贴板");
                                    }
                                    chooseDialog.dismiss();
                                }
                            });

                            chooseDialog.show();
                            return true;
                        } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                            String[] items;
                            items = new String[]{getContext().getString(R.string.open_on_new_window),
                                    getContext().getString(R.string.copy_url)};

                            chooseDialog.setChoices(items, -1, new SimpleChooseDialog.OnChoiceListener() {

                                @Override
                                public void onChoiceSelected(int index, View view) {
                                    if (index == 0) {
                                        Intent intent = new Intent();
                                        intent.setData(Uri.parse(extra));
                                        // The context has to be one of the two browser activities;
                                        // any other host fails the cast.
                                        if (getContext() instanceof BrowserActivityNew) {
                                            ((BrowserActivityNew) getContext()).openUrl(intent);
                                        } else {
                                            ((BrowserActivity) getContext()).addPage(intent);
                                        }
                                    } else {
                                        //获取剪贴板管理器：
                                        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                        // 创建普通字符型ClipData
                                        if (Build.VERSION.SDK_INT >= 11) {
                                            ClipData mClipData = ClipData.newPlainText(null, extra);
                                            // 将ClipData内容放到系统剪贴板里。
                                            cm.setPrimaryClip(mClipData);
                                        } else {
                                            cm.setText(extra);
                                        }
                                        Toaster.showToast(getContext(), "已复制网址到剪贴板");
                                    }
                                    chooseDialog.dismiss();
                                }
                            });

                            chooseDialog.show();
                            return true;
                        }

                    }
                }
                return false;
            }
        });
        // webViewClient and downloadListener are single field instances, so every web view created
        // here reports to the same handlers and shares the same errorOccurred flag. The chrome
        // client is made per view because its base class takes the view.
        newView.setWebViewClient(webViewClient);
        chromeClient = new HomeChromeClient(newView);
        newView.setWebChromeClient(chromeClient);
        newView.setDownloadListener(downloadListener);
        // Focus moving into the page counts as a state change for the host.
        newView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if (finishLoadListener != null) {
                        finishLoadListener.onFinishLoad();
                    }
                }
            }
        });

        // Settings are applied before the view is registered, exposed to scripts and attached, so
        // the first load already uses them.
        configureSettings(newView);

        ((Activity)context).registerForContextMenu(newView);


        // Exposes the object to page scripts as window.Android. Each method switches this view's
        // video mode through one of the setVideoParams helpers below.
        newView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onX5ButtonClicked() {
                setVideoParamsNormal(newView);
            }

            @JavascriptInterface
            public void onCustomButtonClicked() {
                setVideoParamsFullScreen(newView);
            }

            @JavascriptInterface
            public void onLiteWndButtonClicked() {
                setVideoParamsLiteWnd(newView);
            }

            @JavascriptInterface
            public void onPageVideoClicked() {
                setVideoParamsPageVideo(newView);
            }
        }, "Android");
        // From here on every other method works on this view. It is attached last, after all
        // configuration.
        webView = newView;
        webViewParent.addView(webView);

    }

    /**
     * The four video helpers send the same three keys and differ only in values: page video
     * (false, false, 1), lite window (false, true, 2), fullscreen (true, false, 2), normal (false,
     * false, 2). Each does nothing when getX5WebViewExtension returns null.
     */
    private void setVideoParamsPageVideo(X5WebView newView) {
        if (newView.getX5WebViewExtension() != null) {
            final Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);

            data.putBoolean("supportLiteWnd", false);

            data.putInt("DefaultVideoScreen", 1);

            newView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * Lite-window mode: supportLiteWnd is the only flag set, with screen mode 2.
     */
    private void setVideoParamsLiteWnd(X5WebView newView) {
        if (newView.getX5WebViewExtension() != null) {
            final Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);

            data.putBoolean("supportLiteWnd", true);

            data.putInt("DefaultVideoScreen", 2);

            newView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * Standard fullscreen mode: standardFullScreen set, lite window off, screen mode 2.
     */
    private void setVideoParamsFullScreen(X5WebView newView) {
        if (newView.getX5WebViewExtension() != null) {
            final Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", true);

            data.putBoolean("supportLiteWnd", false);

            data.putInt("DefaultVideoScreen", 2);

            newView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);

        }
    }

    /**
     * Normal mode: both flags off, screen mode 2.
     */
    private void setVideoParamsNormal(X5WebView newView) {
        if (newView.getX5WebViewExtension() != null) {
            final Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);

            data.putBoolean("supportLiteWnd", false);

            data.putInt("DefaultVideoScreen", 2);

            newView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }


    /**
     * Shared download handler. It fixes the MIME type, derives the file name and a readable size,
     * and shows a DownloadDialog naming the public Downloads folder. The context has to be a
     * FragmentActivity because the dialog needs its fragment manager.
     */
    DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Logs the size in megabytes: for example, 5242880 bytes / 1024 / 1024 gives 5.0.
            Logger.logInfo(" download from viewpage --- >   " +contentDisposition+ "  " + contentLength / 1024f / 1024f);

            String fileType = null;
            // The check is case-sensitive and looks only at the very end of the URL, so "a.apk"
            // gets the package MIME type while "a.apk?v=2" keeps the server's mimetype.
            if (url.endsWith(".apk")) {
                fileType = "application/vnd.android.package-archive";
            }
            if(fileType == null) {
                fileType = mimetype;
            }

            final String fileName = AppUtils.getFileName(url);
            String fileSize = AppUtils.formatFileSize(contentLength);

            new DownloadDialog().setFileType(fileType).setDownloadUrl(url)
                    .setFileFolder("文件路径：" + Environment.getExternalStorageDirectory()
                            + "/" + Environment.DIRECTORY_DOWNLOADS).setFileName(fileName)
                    .setFileSize("文件大小：" + fileSize).show(((FragmentActivity) getContext()).getSupportFragmentManager(), "download");

        }
    };

    /**
     * Creates the cookie sync manager, turns cookie acceptance on, and syncs only when a cookie
     * already exists for the URL. Every exception is swallowed, so a cookie problem never stops
     * the page load that called it.
     */
    private void syncCookies(Context mAppContext, String url) {
        try {
            CookieSyncManager.createInstance(mAppContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String oldCookie = cookieManager.getCookie(url);

            Logger.logInfo("cookie old --- >" + (oldCookie != null));
            if(oldCookie != null) {
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies all web settings once per created view. Because nothing else calls this, changes to
     * preferences read here reach only web views created afterwards.
     */
    private void configureSettings(X5WebView newView) {
        WebSettings settings = newView.getSettings();

        settings.setAllowFileAccess(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        settings.setUseWideViewPort(true);

        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);

        // Hides the on-screen zoom buttons but keeps pinch zoom, on API levels above 11.
        if (Build.VERSION.SDK_INT > 11) {
            settings.setDisplayZoomControls (false);
        }
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        // Appends a marker to the engine's default user agent rather than replacing it, so sites
        // still see the usual browser identification.
        String ua = settings.getUserAgentString() + " mini_faster_browser";
        settings.setUserAgentString(ua);
        // The app cache has no size cap. Cache, database and geolocation data each go to their own
        // private app directory.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        String pageCachePath = getContext().getDir("appcache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(pageCachePath);
        String databasePath = getContext().getDir("databases", Context.MODE_PRIVATE).getPath();

        settings.setDatabasePath(databasePath);
        settings.setGeolocationDatabasePath(getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        // The no-image preference is read only here, so toggling it affects the next web view
        // created, not the current one.
        settings.setLoadsImagesAutomatically(!BrowserPrefs.isNoImageMode(getContext()));
    }

    /**
     * Patterns.WEB_URL must match the whole string: "example.com" is valid, while "hello world" is
     * not (the space breaks the match), so it goes to search.
     */
    private boolean isValidUrl(String url) {
        if(url == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * A substring test anywhere in the URL and case-sensitive: "/a.mp3?x=1" and even "/a.apk.html"
     * count, but "/A.PDF" does not.
     */
    private boolean isDownloadFile(String url) {
        String[] types = new String[]{ ".jpg", ".png", ".apk", ".jpeg", ".zip", ".rar", ".torrent", ".mp4", ".mp3", ".3gp", ".amr", ".aac", ".pdf" };
        for (String type : types) {
            if(url.contains(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * All three constructors call init, which runs before XML children exist. Views from the
     * layout file are looked up later, in onFinishInflate.
     */
    public HomePageLayout(Context context) {
        super(context);

        init();
    }

    public HomePageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomePageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Null until createWebView runs; openUrl replaces it when a page has to open fresh.
     */
    private X5WebView webView;
    WebViewClient webViewClient = new WebViewClient() {
        // One flag for the shared client and so for every web view. onPageStarted clears it,
        // onReceivedError sets it, and onPageFinished reads it to skip history.
        boolean errorOccurred;

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Makes the view visible as soon as any resource is requested, then lets the engine
            // load it normally.
            view.setVisibility(VISIBLE);
            return super.shouldInterceptRequest(view, request);
        }

        // Anything starting with "http" stays in the view (returns false). Other schemes are
        // launched with ACTION_VIEW. If that throws, the URL is parsed as an intent: URI and
        // launched again. handled is true even when both launches fail, so a non-web link never
        // loads inside the page.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            Logger.logInfo("banner parent --- > overload " + overlayView);
            Logger.logInfo("over ride url --- > " + url);
            dismissOverlay();
            // Non-web schemes are handed over to other apps
            if(!url.startsWith("http")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    handled = true;
                } catch (Exception e) {
                    try {
                        // The parsed intent has its component and selector cleared, so only
                        // action, data and browsable category pick the target app. The URI grant
                        // flags are removed, so a link cannot pass read or write permissions.
                        Intent intent = Intent.parseUri(url, 0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= 15) {
                            intent.setSelector(null);
                        }
                        intent.setFlags(intent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        context.startActivity(intent);
                    } catch (Exception e2) {

                    }
                    handled = true;
                }
            }
            return handled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            // Cookies are synced before the new page's requests go out.
            syncCookies(context, url);

            ignoreSetTitle = false;

            pageLoading = true;
            errorOccurred = false;

            // The action button's label is its state: onClick reads the text back, so "stop" here
            // makes the next tap stop loading.
            actionButton.setText(R.string.stop);

            view.setVisibility(VISIBLE);

            Logger.logInfo("load url --- > start " + currentInput + " " + webView.getTop() + " ");

        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks the load as failed so onPageFinished shows the page but writes no history, and
            // hides the progress bar right away.
            Logger.logInfo("cur text --- >error " + currentInput + " " + description + " " + failingUrl + " " + errorCode);
            errorOccurred = true;
            super.onReceivedError(view, errorCode, description, failingUrl);

            view.setVisibility(VISIBLE);

            if(progressBar != null) {
                progressBar.setVisibility(GONE);
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            Logger.logInfo("save password --- > ? " + realm + " " +account + " " + args);
            super.onReceivedLoginRequest(view, realm, account, args);
        }


        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Logger.logInfo("save password --- > ? " + host + " " + realm);
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        // Finishes a load in order: focus, cookie write-back, visibility, title choice, one-time
        // history clear, host notification, button label, address text, header, then history
        // recording.
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            webView.requestFocus();

            Logger.logInfo(" on line config --- > " + isDownloadFile(url) + " " + url);

            if (url.startsWith("https:") || isDownloadFile(url)){
            }

            // Writes the current cookie for the URL back through setCookie, which on API levels
            // below 21 also creates the sync manager.
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptCookie(true);
            String oldCookie = cookieManager.getCookie(url);
            if(oldCookie != null) {
                setCookie(context, url, oldCookie);
            }

            Logger.logInfo("load url --- > finish " + url + " " + webView.getTop() + " ");
            if(progressBar != null) {
                progressBar.setVisibility(GONE);
            }
            webView.setVisibility(VISIBLE);
            // getView() is the engine's inner content view. If it has been detached it is added
            // back into the X5WebView, so the finished page is on screen.
            if (webView.getView() != null) {
                Logger.logInfo("load url --- > content view " + view.getView().getParent() + " " + webView.getView().getParent());
                webView.getView().setVisibility(VISIBLE);
                if (webView.getView().getParent() == null) {
                    webView.addView(view.getView());
                }

            }

            pageLoading = false;

            // This local shadows the pageTitle field. The title cached by onReceivedTitle wins and
            // view.getTitle() is the fallback.
            String pageTitle = pageTitles.get(url);

            if(pageTitle == null) {
                pageTitle = view.getTitle();
            }
            // With the load done, the delete icon is hidden and the scan icon shown, the same
            // state afterTextChanged uses for an empty box.
            findViewById(R.id.iv_delete_address_webview_with_home_page).setVisibility(INVISIBLE);
            findViewById(R.id.iv_scan_webview_with_home_page).setVisibility(VISIBLE);

            // Runs once after openUrl created a fresh view, then turns itself off so later pages
            // keep their history.
            if(clearHistoryOnLoad) {
                webView.clearHistory();

                clearHistoryOnLoad = false;
            }
            if(finishLoadListener != null) {
                finishLoadListener.onFinishLoad();
            }

            actionButton.setText(R.string.refresh);


            Logger.logInfo("ignoreSetTitle --- > 33 " + ignoreSetTitle);

            // The title is written only when the user was not editing the box during the load.
            if(!ignoreSetTitle) {
                urlInput.setText(pageTitle);
            }

            boolean isFullscreen = BrowserPrefs.isFullscreen(getContext());
            refreshHeaderLayout(isFullscreen);


            Logger.logInfo("on page opened 2 --- > " + url + " " + view.getTitle());
            // History is skipped after an error, in no-history mode, or when queryByDate already
            // returns a type-100 record for this time and URL, which keeps repeat loads from
            // adding duplicate rows.
            if(errorOccurred) {
                return;
            }
            if(BrowserPrefs.isNoHistoryMode(getContext())) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            List<BrowserWebInfo> infos = historyDao.queryByDate(100,  currentTime, url);

            if(infos.size() > 0) {
                return;
            }
            BrowserWebInfo browserWebInfo = new BrowserWebInfo();

            browserWebInfo.name = pageTitle;
            browserWebInfo.url = url;
            browserWebInfo.type = 100; //is history web
            browserWebInfo.date = currentTime;

            // The formatter is used only for the log line below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            historyDao.insert(browserWebInfo);


            Logger.logInfo("on page opened 3 --- >" + sdf.format(new Date(browserWebInfo.date))  + " " + browserWebInfo.id);
        }
    };



    /**
     * Chrome client made per web view. It drives the progress bar, keeps the address box and title
     * cache in step with page titles, and routes file uploads to the host activity.
     */
    class HomeChromeClient extends X5WebView.BaseChromeClient {
        public HomeChromeClient(X5WebView webView) {
            super(webView);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress shows only while the search bar is visible. For example, 30 shows the bar
            // without touching the view, 80 also makes the web view visible, and 100 hides the
            // bar.
            if(searchBar.getVisibility() == VISIBLE) {
                Logger.logInfo("on progress changed --- > " + newProgress);
                if(newProgress > 50) {
                    webView.setVisibility(VISIBLE);
                }

                progressBar.setProgress(newProgress);
                if(progressBar != null && newProgress != 100) {
                    progressBar.setVisibility(VISIBLE);
                } else if(progressBar != null && newProgress == 100) {
                    progressBar.setVisibility(GONE);
                }
            }

        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            // Stores the title, then submits a background request carrying the page URL (with '|'
            // removed, then encoded) and the user id (trimmed, spaces removed). No listener is
            // attached, so this class never sees the reply. Any exception, including a null URL,
            // is printed and ignored.
            pageTitle = s;
            try {
                String url = "http://api.example/themes/default/isuri?uri=" + URLEncoder.encode(webView.getUrl().replace("|",""), "UTF-8") +  "&u=" + BrowserPrefs.getUserId(getContext()).trim().replace(" ", "");
                HttpRequestTask task = new HttpRequestTask();
                task.setUrl(url);

                executor.submit(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(urlInput != null) {
                if(!ignoreSetTitle) {
                    // The parameter webView shadows the field. "home_page_url" is the same marker
                    // getHomePageUrl returns; when the URL equals it, the box is cleared instead.
                    if (!webView.getUrl().equalsIgnoreCase("home_page_url")) {
                        // Titles over 14 characters are cut: a 20-character title shows its first
                        // 14 characters plus "...". onPageFinished later writes the full title
                        // unless ignoreSetTitle is set.
                        if (s != null && s.length() > 14) {
                            urlInput.setText(s.subSequence(0, 14) + "...");
                        } else {
                            urlInput.setText(s);
                        }
                    } else {
                        urlInput.setText("");
                    }
                }

                Logger.logInfo("on page opened 1 --- > " + s + " " + webView.getUrl());
                // This is the cache onPageFinished checks first, keyed by the view's current URL.
                pageTitles.put(webView.getUrl(), s);

            }
        }

        /**
         * Opens a content chooser for the requested type with request code 10087, then hands
         * uploadMsg to whichever browser activity hosts this layout, so its result handler can
         * deliver the chosen file.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.logInfo("open file --- > " + acceptType +  " " + capture + " " + uploadMsg);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(acceptType);
            ((Activity) context).startActivityForResult(Intent.createChooser(i, "File Chooser"), 10087);
            if(context instanceof  BrowserActivity) {
                ((BrowserActivity)context).setUploadCallback(uploadMsg);
            } else if (context instanceof BrowserActivityNew) {
                ((BrowserActivityNew) context).setUploadCallback(uploadMsg);
            }
        }
    }

    /**
     * Runs from every constructor. It loads the saved search URL, takes the history store from
     * BrowserActivity, caches the context, inflates both headers, and creates the image loader
     * (transparent placeholder) and the executor. On API 14 and above the layout uses a hardware
     * layer.
     */
    private void init() {
        searchUrl = BrowserPrefs.getSearchUrl(getContext());

        // Static store owned by BrowserActivity; this layout never creates or closes it.
        historyDao = BrowserActivity.getFavoriteStore();

        // Cached for the many callbacks that use context later; set before initHeader so
        // everything after this line can rely on it.
        context = getContext();

        initHeader();

        imageLoader = new ImageLoader(getContext(), "browser_image_icon");

        imageLoader.setLoadingDrawable(new ColorDrawable(0));

        executor = Executors.newFixedThreadPool(2);

        if (Build.VERSION.SDK_INT >= 14) {
            setLayerType(View.LAYER_TYPE_HARDWARE,null);
        }
    }

    /**
     * Both buttons go to onClick, which tells them apart by view id.
     */
    private void bindSearchButtons() {
        findChild(R.id.tv_search_refresh_webview_with_home_page).setOnClickListener(this);
        findChild(R.id.iv_delete_address_webview_with_home_page).setOnClickListener(this);
    }

    /**
     * Writes the cookie and reports whether reading it back gives anything non-empty. The sync
     * manager is created only on API levels below 21.
     */
    public static boolean setCookie(Context context, String url, String cookie) {
        if(Build.VERSION.SDK_INT < 21) //21以下使用以下方式同步Cookie
            CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);       //设置Cookie

        //Cookie可用性验证
        if(!TextUtils.isEmpty(cookieManager.getCookie(url)))
            return true;
        else
            return false;
    }


    /**
     * Clears the cache, including disk files, and the history of the current web view only; it
     * does nothing before one exists.
     */
    public void clearWebCache() {
        if(webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
        }
    }


    /**
     * adIcon shows the config's nav icon and opens its URL; the three weather texts are filled by
     * the weather reply and launch a weather search when clicked.
     */
    ImageView adIcon;
    TextView tempText;
    TextView cityText;
    TextView qualityText;

    /**
     * Two icon rows of at most five site icons each, filled by applyHomeConfig.
     */
    LinearLayout leftIconRow;
    LinearLayout rightIconRow;
    RelativeLayout adBannerLayout;
    View searchHeader;
    /**
     * headerView is the top header and is inserted into scrollLayout in onFinishInflate.
     * hsHeaderView holds the tab strip, pager and feed container and is added by
     * setupHeaderLayout.
     */
    View headerView;
    View hsHeaderView;

    /**
     * Inflates both headers without a parent and wires their clicks, the custom font, the feed
     * container, and the two-way link between tab strip and pager.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_include_home_page, null, false);

        headerView.setOnClickListener(this);

        adBanner = findChildIn(R.id.ll_ad_banner, headerView);
        adIcon = findChildIn(R.id.iv_ad_header_include_home_page, headerView);

        searchHeader = findChildIn(R.id.rl_search_header_include_home_page, headerView);
        searchHeader.setOnClickListener(this);
        findChildIn(R.id.iv_scan_header_include_home_page, headerView).setOnClickListener(this);

        adBannerLayout = findChildIn(R.id.rl_banner_header_include_home_page, headerView);

        leftIconRow = findChildIn(R.id.ll_icon_web_1_header_include_home_page,headerView);
        rightIconRow = findChildIn(R.id.ll_icon_web_2_header_include_home_page,headerView);

        tempText= findChildIn(R.id.tv_temp_header_include_home_page,headerView);
        // Typeface.createFromAsset throws when the asset is missing, which would fail construction
        // of this layout.
        Typeface fontface = Typeface.createFromAsset(getContext().getAssets(), "font.ttf");
        tempText.getPaint().setTypeface(fontface);
        cityText= findChildIn(R.id.tv_city_header_include_home_page,headerView);
        qualityText= findChildIn(R.id.tv_quality_header_include_home_page,headerView);


        tempText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        qualityText.setOnClickListener(this);

        hsHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.header_hsview, null);

        // FragmentTransaction.replace needs a view id, and this container has none from XML, so
        // its hashCode is used as the id.
        fragmentContainer = new FrameLayout(getContext());
        fragmentContainer.setId(fragmentContainer.hashCode());

        // Weight 1 with zero height gives the container all space left below the other children of
        // hsHeaderView.
        ViewGroup viewPages = (ViewGroup) hsHeaderView;
        // the feed shares the room below the tab strip with the tab pages
        viewPages.addView(fragmentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        tabBar = findChildIn(R.id.hs_header_hsview, hsHeaderView);

        // Tab taps move the pager and page changes select the tab, so both listeners together keep
        // the two in step. Exceptions from the pager are ignored.
        tabBar.setOnSelectChangeListener(new HSViewTab.OnSelectChangeListener() {
            @Override
            public void onSelectChange(View v, int newSelectItem) {
                if(headerPager != null) {
                    try {
                        headerPager.setCurrentItem(newSelectItem);
                    } catch (Exception e) {

                    }
                }
            }
        });

        // The adapter keeps this same list; loadTabs appends to it and then notifies the adapter.
        headerFragments = new ArrayList<>();

        headerPagerAdapter = new FragmentTabAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), headerFragments);

        headerPager = findChildIn(R.id.vp_header_home_page, hsHeaderView);

        headerPager.setAdapter(headerPagerAdapter);

        headerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.logInfo("webview touch delta --- >" + position + " " + headerFragments.size() + " ");
                if(tabBar != null) {
                    tabBar.setSelect(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * scrollLayout holds the home headers and news list; newsListView and newsAdapter show
     * newsItems.
     */
    ScrollLinearLayout scrollLayout;

    ScrollUpdateListView newsListView;
    NewsAdapter newsAdapter;

    private void initProgressBar() {
        // The maximum of 100 matches the 0 to 100 progress the chrome client reports.
        progressBar = findChild(R.id.pb_home_page_layout_webview);

        progressBar.setMax(100);

        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar));
    }

    /**
     * A visible searchBar means browsing mode; isWebShowing and getHomePageUrl test it.
     */
    RelativeLayout searchBar;
    EditText urlInput;
    TextView actionButton;
    ImageView deleteButton;

    LinearLayout webViewParent;

    /**
     * Always reuses the current web view; submitSearch(true) is the path that opens a fresh one.
     */
    private void search() {
        submitSearch(false);
    }

    SearchSuggestAdapter suggestionAdapter;
    PopupWindow  suggestionPopup;

    /**
     * True when search started from the home header, so submissions open in a fresh web view.
     * Focusing the box with a loaded page clears it, and leaving search mode clears it too.
     */
    boolean searchMode;
    View overlayView;
    /**
     * Copied from willShowIme in setSearchMode. While true, the next focus gain leaves the box
     * empty instead of filling the current URL; that focus gain resets it.
     */
    boolean suppressUrlFill;

    /**
     * Wires the address box: IME submit, focus switching between title and URL, and per-keystroke
     * label and suggestion updates.
     */
    private void initSearchBox() {

        urlInput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.logInfo("init edittext --- > 2 " + currentInput + " " + searchMode);

                // Only the IME search action submits. The popup is closed first so it does not
                // stay over the loading page.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(suggestionPopup != null && suggestionPopup.isShowing()) {
                        suggestionPopup.dismiss();
                    }
                    submitSearch(searchMode);
                    return true;
                }
                return false;
            }
        });

        urlInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Logging is wrapped because webView may still be null.
                try {
                    Logger.logInfo("init edittext --- > 3 " + hasFocus + " " + webView.getUrl() + " " + urlInput.getText() + " " + suppressUrlFill);
                } catch (Exception e) {

                }

                // On focus the box shows the page's URL, unless suppressUrlFill is set or there is
                // no page, in which case it shows nothing.
                if (hasFocus) {
                    if (webView != null && webView.getUrl() != null) {
                        if (!suppressUrlFill) {
                            urlInput.setText(webView.getUrl());

                            // Selection is posted 100 ms later, so it runs after the current focus
                            // event has finished.
                            urlInput.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    urlInput.selectAll();
                                }
                            }, 100);
                            // Mid-load, the coming title callbacks must not overwrite the URL
                            // being edited.
                            if (pageLoading) {
                                ignoreSetTitle = true;
                            }
                            if(searchMode) {
                                searchMode = false;
                            }
                        }
                    } else {

                        urlInput.setText("");
                    }

                    suppressUrlFill = false;

                } else {

                    // On focus loss the header and host are refreshed, the box goes back to the
                    // page title (or empty), the page resumes, and the keyboard is hidden.
                    boolean isFullscreen = BrowserPrefs.isFullscreen(getContext());
                    refreshHeaderLayout(isFullscreen);

                    if(finishLoadListener != null) {
                        finishLoadListener.onFinishLoad();
                    }

                    if (webView != null && webView.getUrl() != null) {
                        urlInput.setText(webView.getTitle());
                        webView.onResume();
                    } else {

                        urlInput.setText("");
                    }

                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // Reacts to every change of the box, including text set by code.
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.logInfo("init edittext --- > 4 " + s.toString());
                // The delete and scan icons swap only while the box has focus: delete shows for
                // non-empty text, scan for empty text.
                if (urlInput.hasFocus()) {
                    if (TextUtils.isEmpty(s.toString())) {
                        findViewById(R.id.iv_delete_address_webview_with_home_page).setVisibility(INVISIBLE);
                        findChild(R.id.iv_scan_webview_with_home_page).setVisibility(VISIBLE);
                    } else {

                        findViewById(R.id.iv_delete_address_webview_with_home_page).setVisibility(VISIBLE);
                        findChild(R.id.iv_scan_webview_with_home_page).setVisibility(INVISIBLE);
                    }
                }

                // currentInput follows every change, focused or not, so a title written by the web
                // clients also becomes currentInput.
                currentInput = s.toString();

                String text = s.toString();

                String goWord = context.getString(R.string.go);
                String searchWord = context.getString(R.string.search);
                String refreshWord = context.getString(R.string.refresh);

                if (urlInput.hasFocus()) {
                    if (isValidUrl(text)) {
                        if (webView != null && text.equals(webView.getUrl())) {
                            actionButton.setText(refreshWord);
                        } else {
                            actionButton.setText(goWord);

                        }
                        Logger.logInfo("cur text --- > 333 " + s.toString() + " " + isValidUrl(text));
                        urlInput.setImeActionLabel(goWord, KeyEvent.KEYCODE_SEARCH);
                    } else {
                        actionButton.setText(searchWord);
                        urlInput.setImeActionLabel(searchWord, KeyEvent.KEYCODE_SEARCH);
                    }

                    // One suggestion request per keystroke while focused; loadSuggestions returns
                    // early for empty text.
                    loadSuggestions();
                }

            }
        });

    }

    /**
     * Sets the tab header to the screen height minus the status bar, and minus a further 40 dp
     * when not fullscreen. For example, screen 1920, status 72 and density 3 give 1848 fullscreen
     * and 1728 otherwise. Nothing happens before the view has layout params.
     */
    private void updateHeaderHeight(boolean isFullscreen) {
        ViewGroup.LayoutParams layoutParams = hsHeaderView.getLayoutParams();
        if(layoutParams != null) {
            if(isFullscreen) {
                layoutParams.height = DeviceUtils.getScreenHeight(getContext())
                        - DeviceUtils.getStatusBarHeight(getContext());
            } else {
                layoutParams.height = DeviceUtils.getScreenHeight(context)
                        - DeviceUtils.getStatusBarHeight(context)
                        - DensityUtils.dpToPx(context, 40);
            }
            hsHeaderView.requestLayout();
        }
    }

    private void dismissOverlay() {
        if(overlayView == null) {
            return;
        }
    }

    /** BrowserActivityNew's pages (HomeContainerFragment) are HomePageLayouts too. */
    private void pushBackHandler(BrowserActivity.BackHandler handler) {
        // Back handlers are stacked on the host activity, whose two types expose differently named
        // methods; any other host fails the cast.
        if (context instanceof BrowserActivityNew) {
            ((BrowserActivityNew) context).pushBackListener(handler);
        } else {
            ((BrowserActivity) context).pushBackHandler(handler);
        }
    }

    /**
     * Attaches the tab header once, sizes it, shows the feed fragment, and makes the news list
     * slide the header out when scrolling stops. runOnUiThread runs immediately when called on the
     * UI thread, as it is from onFinishInflate.
     */
    private void setupHeaderLayout() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(hsHeaderView != null && hsHeaderView.getParent() == null) {
                    scrollLayout.addView(hsHeaderView);
                }
                boolean isFullscreen = BrowserPrefs.isFullscreen(getContext());
                updateHeaderHeight(isFullscreen);

                showQuwenFragment();

                newsListView.setNeedStopScroll(true);
                newsListView.setOnStopScrollListener(new ScrollUpdateListView.OnStopScrollListener() {
                    @Override
                    public void onStopScroll() {
                        animateHeader(false);
                    }
                });

                // With null tabs this returns at once; the real tabs arrive later from the tab
                // request's reply.
                loadTabs(null, null);

            }
        });

    }

    /**
     * Feed fragment created lazily by showQuwenFragment and reused afterwards.
     */
    Fragment quwenFragment;

    /**
     * Created on the constructing thread, the UI thread for inflated views, so icon work posted
     * from the worker thread runs there.
     */
    private Handler handler = new Handler();

    FrameLayout fragmentContainer;

    ViewPager headerPager;
    private FragmentTabAdapter headerPagerAdapter;

    private List<Fragment> headerFragments;
    HSViewTab tabBar;
    /**
     * Before the first layout pass the height is 0, so the non-fullscreen height is applied.
     */
    private void ensureFragmentSized() {
        if(fragmentContainer.getHeight() == 0) {
            setFragmentHeight(false);
        }
    }

    /**
     * Creates the feed fragment once. Later calls only show it again, and the first call places it
     * into fragmentContainer. commitAllowingStateLoss lets this run even after the activity saved
     * its state, at the cost of that state.
     */
    private void showQuwenFragment() {
        ensureFragmentSized();
        if(quwenFragment == null) {
            quwenFragment = Fragment.instantiate(context, com.nordenex.quwensdk.ui.frg.QuwenFragment.class.getName(), null);
            com.nordenex.quwensdk.ui.frg.QuwenFragment mFragment = (com.nordenex.quwensdk.ui.frg.QuwenFragment) quwenFragment;
            mFragment.setSimpleMode(false);
        }
        Logger.logInfo("show quwen fragment ? --- > " + quwenFragment.isAdded());
        FragmentTransaction fragmentTransaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();

        if(quwenFragment.isAdded()) {
            fragmentTransaction.show(quwenFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            fragmentTransaction.replace(fragmentContainer.getId(), quwenFragment);
            fragmentTransaction.commitAllowingStateLoss();

        }

        Logger.logInfo("show quwen fragment ? --- > " + quwenFragment.isAdded() + " " + fragmentContainer.getMeasuredHeight());
    }

    /**
     * Builds one WebPageFragment per tab name, with urls.get(i) as its address, so urls needs at
     * least as many entries as tabs. Fragments are appended, so a second call adds a second set.
     * Null tabs do nothing.
     */
    private void loadTabs(List<String> tabs, List<String> urls) {
        if (tabs == null)
            return;
        List<String> tagTabs = new ArrayList<>();

        List<Fragment> fragments = new ArrayList<>();

        for (int i = 0; i < tabs.size(); i++) {
            tagTabs.add(tabs.get(i));

            WebPageFragment webPage = new WebPageFragment();

            webPage.setUrl(urls.get(i));

            webPage.setAnchorView(hsHeaderView);

            webPage.setScrollListener(new WebPageFragment.ScrollListener() {
                @Override
                public void onScroll(float dy) {
                    // A scroll inside a tab page of at least one status-bar height unlocks the
                    // news list: with a 72-pixel status bar, dy -80 unlocks and dy 30 does not.
                    if(Math.abs(dy) >= DeviceUtils.getStatusBarHeight(getContext())) {
                        newsListView.setLock(false);
                    }
                }
            });


            fragments.add(webPage);

        }

        headerFragments.addAll(fragments);
        headerPagerAdapter.notifyDataSetChanged();

        // Before the pager has been laid out, its height is set to the screen height minus the tab
        // strip's.
        if(headerPager.getHeight() == 0) {
            headerPager.getLayoutParams().height = DeviceUtils.getScreenHeight(getContext())
                    - tabBar.getHeight();
            headerPager.requestLayout();
        }


        headerPager.setCurrentItem(0);
        // Tabs are laid out 60 dp wide.
        tabBar.setTabs(tagTabs, DensityUtils.dpToPx(getContext(), 60));
    }

    /**
     * News-list scroll callbacks. Reaching the end pages in more native news once the config has
     * loaded. In web-news mode the tab header is pinned instead.
     */
    ScrollStateListener scrollStateListener = new ScrollStateListener() {
        @Override
        public void onScrollToEnd() {
            if(!hasNewsWebView) {
                if(configLoaded) {
                    loadNews();
                }
            }
        }

        @Override
        public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pins only when the config has loaded, web news is on, the tab header has scrolled
            // above the status bar, and the list is unlocked and set to stop scrolling.
            if(configLoaded && newsListView.getChildAt(firstVisibleItem) != null && hasNewsWebView
                    && hsHeaderView.getTop() < DeviceUtils.getStatusBarHeight(getContext())
                    && !newsListView.isLocked() && newsListView.isNeedStopScroll()) {
                newsListView.setLock(true);
                // Moves headerView fully above the screen and the tab header to the top by calling
                // layout directly; a later layout pass of the parent replaces these positions.
                headerView.layout(headerView.getLeft(), -headerView.getHeight(), headerView.getRight(), 0);
                hsHeaderView.layout(hsHeaderView.getLeft(), 0, hsHeaderView.getRight(), hsHeaderView.getHeight());
                // The list's listener is replaced with null, through the same setter
                // onFinishInflate used to install it.
                newsListView.setNeedAddData(null);
                // Back then unlocks the list and slides the header back in, undoing the pin.
                pushBackHandler(new BrowserActivity.BackHandler() {
                    @Override
                    public boolean handleBack() {
                        newsListView.setLock(false);
                        animateHeader(true);
                        return true;
                    }
                });
            }
        }

        @Override
        public void onScrollStop() {

        }
    };

    // Slides the header and the tab header in or out of view
    private void animateHeader(final boolean show) {
        // Both headers must exist, because each frame moves both of them.
        if(headerView == null) {
            return;
        }

        if(hsHeaderView == null) {
            return;
        }

        Logger.logInfo("animate show headerview --- > " + show);

        final List<Fragment> fragments = quwenFragment.getChildFragmentManager().getFragments();

        final int fromHeaderTop = headerView.getTop();

        final int fromHeaderBottom = headerView.getBottom();

        // Targets: show places headerView at 0 to H and the tab header below it at H to H plus its
        // height; hide moves headerView to -H to 0 and the tab header to 0 to its height.
        final int toHeaderTop = show ? 0 : (- headerView.getHeight());
        final int toHeaderBottom = show ? headerView.getHeight() : 0;


        final int fromHsTop = hsHeaderView.getTop();
        final int toHsTop = show ? headerView.getHeight() : 0;

        final int fromHsBottom = hsHeaderView.getBottom();
        final int toHsBottom = show ? headerView.getHeight() + hsHeaderView.getHeight() : hsHeaderView.getHeight();

        // Duration scales with the distance left, 200 ms for a full header height: with H 600 and
        // the header at -300 on its way to 0, |−300| / 600 × 200 gives 100 ms.
        long duration = (long) ((float)Math.abs((fromHeaderTop - toHeaderTop)) / headerView.getHeight() * 200);

        ViewAnimations.fadeAnimate(hsHeaderView, duration, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs from 0 to 1, and each edge is interpolated linearly
                // between its from and to positions.
                Float value = (Float) animation.getAnimatedValue();

                headerView.layout(headerView.getLeft(), (int) (fromHeaderTop + ((toHeaderTop - fromHeaderTop) * (value))),
                        headerView.getRight(), (int) (fromHeaderBottom + ((toHeaderBottom - fromHeaderBottom) * (value))));

                hsHeaderView.layout(hsHeaderView.getLeft(), (int) (fromHsTop + ((toHsTop - fromHsTop) * (value))),
                        hsHeaderView.getRight(), (int) (fromHsBottom + ((toHsBottom - fromHsBottom) * (value))));

            }
        }, new Runnable() {
            @Override
            public void run() {

                // A hidden header leaves the list locked, and a Back handler is pushed to bring it
                // back. A shown header unlocks the list and notifies the host.
                newsListView.setLock(!show);

                Logger.logInfo("animate show headerview --- > " + show);

                if(show) {
                    if(finishLoadListener != null) {
                        finishLoadListener.onFinishLoad();
                    }
                }

                if(!show) {
                    pushBackHandler(new BrowserActivity.BackHandler() {
                        @Override
                        public boolean handleBack() {
                            newsListView.setLock(false);
                            animateHeader(true);
                            return true;
                        }
                    });
                }

            }
        });

    }

    /**
     * configLoaded guards applyHomeConfig so the first full config is applied once. configTime
     * records the latest attempt.
     */
    Context context;
    long configTime;
    boolean configLoaded;

    /**
     * Set in onFinishInflate; used only to log how long news took to arrive.
     */
    long startTime;


    public boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Parses the "news" array on the worker thread. Only without web news, it hides the tab header
     * and gives the list its height. Items are added to newsItems on the UI thread, so the
     * adapter's data changes only there. A missing key throws out to onSuccess and discards the
     * whole batch.
     */
    private void applyNews(String result) throws Exception {
        JSONArray array = new JSONObject(result).getJSONArray("news");

        Logger.logInfo("on receive weather data --- >" + hasNewsWebView + (System.currentTimeMillis() - startTime));
        final ArrayList<NewsInfo> newsInfos = new ArrayList<>();
        if(!hasNewsWebView) {

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hsHeaderView.setVisibility(GONE);
                    // the news list takes the tab header's place below the home header
                    newsListView.getLayoutParams().height = hsHeaderView.getLayoutParams().height;
                    newsListView.requestLayout();
                }
            });


            for (int i = 0; i < array.length(); i++) {
                JSONObject iconInfo = array.getJSONObject(i);

                String icon = iconInfo.getString("icon");
                String source = iconInfo.getString("source");
                String url = iconInfo.getString("url");
                String title = iconInfo.getString("title");
                String rowKey = iconInfo.getString("rowkey");

                NewsInfo newsInfo = new NewsInfo(source, title, url, icon, rowKey);

                newsInfos.add(newsInfo);

                // Overwritten for each item, so after the loop it holds the last item's rowkey:
                // rowkeys a, b, c leave c for the next page request.
                newsRowKey = rowKey;

                Logger.logInfo("on receive weather data --- 》" + icon);
            }

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newsItems.addAll(newsInfos);

                    newsAdapter.notifyDataSetChanged();


                }
            });
        }


    }

    ImageLoader imageLoader;
    String currentInput = "";

    private void submitSearch(boolean newPage) {
        if(suggestionPopup != null && suggestionPopup.isShowing()) {
            suggestionPopup.dismiss();
        }

        boolean validUrl = isValidUrl(currentInput);
        Logger.logInfo("cur text --- >12 " + currentInput + " " + validUrl);

        if (validUrl) {
            if (!currentInput.startsWith("http")) {
                currentInput = "http://" + currentInput;
            }
        } else {
            try {
                currentInput = searchUrl + URLEncoder.encode(currentInput, "UTF-8") ;
            } catch (Exception e) {

            }
        }
        openUrl(currentInput, newPage);
    }

    /**
     * True when the config carries a non-empty "newswebview". It switches the home screen from the
     * native news list to pinned tab-header mode.
     */
    private boolean hasNewsWebView;
    private String newsWebUrl;

    /**
     * Allows one news request at a time; onSuccess and onFailure clear it.
     */
    boolean newsLoading;
    /**
     * Runs on the worker thread and applies the first config only. "searchurl", "nav" and
     * "website" are required: a missing one throws and leaves configLoaded false, so a later reply
     * can try again. Errors in the update and ad sections are swallowed.
     */
    private void applyHomeConfig(final String result) throws Exception {
        configTime = System.currentTimeMillis();
        if(!configLoaded) {

            Logger.logInfo("show quwen fragment ? --- > " + quwenFragment);


            JSONObject object = new JSONObject(result);

            try {
                // A missing key throws and is caught here, leaving native news mode; in that mode
                // the first news page is requested right away.
                String newsUrl = object.getString("newswebview");
                newsWebUrl = newsUrl;
                if(newsUrl != null && !TextUtils.isEmpty(newsUrl)) {
                    hasNewsWebView = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(!hasNewsWebView) {
                loadNews();
            }

            String searchUrl = object.getString("searchurl");

            Logger.logInfo("search api --- > 1" + searchUrl);

            // The new search URL is saved for the next start and used right away by submitSearch.
            BrowserPrefs.saveSearchUrl(context, searchUrl);

            this.searchUrl = searchUrl;

            try {
                // The update prompt shows only when the package is not installed, updates are
                // enabled, no prompt is marked, no page has been visited, and fewer than two
                // prompts have been shown. An installed package or disabled updates resets the
                // count.
                JSONObject update = object.getJSONObject("update");
                final String title = update.getString("title");
                final String downurl = update.getString("downurl");
                final String about = update.getString("about");
                final String jumpstore = update.getString("jumpstore");
                final String packageName = update.getString("packagename");

                BrowserPrefs.saveUpdatePackage(context, packageName);

                boolean appInstalled = AppUtils.isAppInstalled(context, packageName);
                boolean isUpdateEnable = BrowserPrefs.isUpdateEnabled(context);

                if(!appInstalled && isUpdateEnable) {
                    boolean hasPrompt = BrowserPrefs.isUpdatePrompted(context);
                    if(!hasPrompt) {
                        boolean hasVisitWebSite = webView != null && webView.getUrl() != null && !TextUtils.isEmpty(webView.getUrl());
                        if(!hasVisitWebSite) {
                            final int updateCount = BrowserPrefs.getUpdateCount(context);
                            if(updateCount < 2) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UpdateInfo info;

                                        // The first prompt offers "later" and the second "never
                                        // again". After showing, the prompt is marked and the
                                        // count goes up by one.
                                        if(updateCount == 0) {
                                            info = new UpdateInfo(title, about, downurl,
                                                    packageName, getContext().getString(R.string.update_now), getContext().getString(R.string.prompt_later));

                                        } else {
                                            info = new UpdateInfo(title, about, downurl,
                                                    packageName, getContext().getString(R.string.update_now), getContext().getString(R.string.never_prompt_again));

                                        }

                                        info.jumpMarket = jumpstore;

                                        UpdateDialog dia = new UpdateDialog();

                                        dia.setUpdateInfo(info);
                                        dia.setBottomSheet(false);
                                        dia.show(((FragmentActivity) context).getSupportFragmentManager(), "update dailog");

                                        BrowserPrefs.markUpdatePrompted(context);

                                        BrowserPrefs.setUpdateCount(context, updateCount + 1);
                                    }
                                });

                            }
                        }
                    }
                } else {
                    BrowserPrefs.resetUpdateCount(context);
                }
                if("true".equals(jumpstore)) {

                }

            } catch (Exception e) {

            }

            try {
                // The ad banner is a 60 dp, center-cropped image in adBannerLayout. Tapping the
                // layout opens the ad URL in a new page. Any missing key skips the banner.
                final JSONObject ad = object.getJSONObject("ad");

                final String img = ad.getString("img");
                final String adUrl = ad.getString("url");

                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ad != null && !TextUtils.isEmpty(ad.toString())) {
                            if(!TextUtils.isEmpty(img)) {
                                ImageView imageView = new ImageView(context);

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 60));

                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setLayoutParams(layoutParams);
                                imageLoader.displayImage(img, imageView);

                                adBannerLayout.addView(imageView);

                                adBannerLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openUrl(adUrl, true);
                                    }
                                });
                            }
                        }
                    }
                });

            } catch (Exception e) {

            }

            // The nav icon replaces adIcon's image, and tapping it opens its URL in a new page.
            JSONObject nav = object.getJSONObject("nav");
            final String navIcon = nav.getString("icon");
            final String navUrl = nav.getString("url");
            final String navColor = nav.getString("color");
            final String navTitle = nav.getString("title");


            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageLoader.displayImage(navIcon, adIcon);

                    adIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.logInfo("navUrl --- > " + navUrl);
                            openUrl(navUrl, true);
                        }
                    });

                }
            });


            // One posted task per site entry. Entries 0 to 4 go to the left row and 5 to 9 to the
            // right; with 12 entries, 10 and 11 are dropped. The child-count checks also stop a
            // row from growing past five.
            JSONArray iconArray = object.getJSONArray("website");

            for (int i = 0; i < iconArray.length(); i++) {
                JSONObject iconInfo = iconArray.getJSONObject(i);

                final String icon = iconInfo.getString("icon");
                final String url = iconInfo.getString("url");
                final String title = iconInfo.getString("title");

                final int index = i;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Found through this layout, which works because headerView was added to
                        // scrollLayout in onFinishInflate before any request was sent.
                        View includeView = findChild(R.id.ll_icon_web_header_include_home_page);
                        includeView.setVisibility(VISIBLE);

                        View view = LayoutInflater.from(context).inflate(R.layout.item_icon_web_header_home_page, null);

                        ImageView imageView = findChildIn(R.id.iv_item_icon_web_header_home_page, view);
                        TextView textView = findChildIn(R.id.tv_item_icon_web_header_home_page, view);

                        imageLoader.displayImage(icon,imageView);

                        textView.setText(title);

                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                openUrl(url, true);
                            }
                        });

                        // Zero width with weight 1 makes the icons share their row equally.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.weight = 1;

                        // At most five icons per row, ten in total
                        if(index < 5 && leftIconRow.getChildCount() < 5) {
                            leftIconRow.addView(view,params);
                        } else if(index >= 5 && index < 10 && rightIconRow.getChildCount() < 5){
                            rightIconRow.addView(view,params);
                        }

                        Logger.logInfo("on finish inflate --- > " + leftIconRow.getMeasuredHeight() + " " + rightIconRow.getMeasuredHeight() + " " + headerView.getMeasuredHeight());

                    }
                });
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            // Runs 2500 ms later, after the icon tasks posted above, so the measured header height
            // includes the new rows. It then unlocks scrolling and sets the scroll limit to that
            // height.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    scrollLayout.setLock(false);
                    Logger.logInfo("on finish inflate --- > " + headerView.getMeasuredHeight() + " " + headerView.getLayoutParams().height + " " + headerView.getBottom() + " " + fragmentContainer.getTop());
                    int statusBarHeight = DeviceUtils.getStatusBarHeight(getContext());

                    scrollLayout.setScrollLimit(headerView.getMeasuredHeight());
                }
            },2500);

            // Set only after every required section has been applied; an analytics event records
            // the browser opening.
            configLoaded = true;

            MobclickAgent.onEvent(getContext(), "open_browser");
        }
    }

    /**
     * Encodes the current input into a suggestion query. The single reused task is started on a
     * new thread per keystroke, and its reply is matched in onSuccess by that task's request id.
     * Empty input and any exception are ignored.
     */
    private void loadSuggestions() {

        Logger.logInfo("start load auto complete --- > " + currentInput + " " + isValidUrl(currentInput.trim()));
        try {
            if(TextUtils.isEmpty(currentInput)) {
                return;
            }
            String encode = URLEncoder.encode(currentInput, "UTF-8");
            Logger.logInfo("encode --- > " + encode);

            String text = "http://api.sugg.sogou.com/su?type=wap&fmt=1&ie=utf8&key=" + encode; //搜狗

            if(suggestRequest == null) {
                suggestRequest = new HttpRequestTask();
            }
            suggestRequest.setUrl(text);
            suggestRequest.setListener(this);

            new Thread(suggestRequest).start();

        } catch (Exception e) {
        }
    }

    /**
     * The adapter keeps this list; it is cleared and refilled in place so the adapter sees the new
     * items.
     */
    List<String> suggestionList = new ArrayList<>();

    /**
     * Skips while a page loads. An empty result returns and leaves any popup as it is. The popup
     * is built on first use and anchored below the top bar; later calls show it again if hidden
     * and refresh the list.
     */
    private void showAutoComplete(List<String> suggests) {
        if(pageLoading) {
            return;
        }

        Logger.logInfo(" show auto complete text --- > " + suggests.size() + " " + currentInput);
        suggestionList.clear();

        suggestionList.addAll(suggests);

        if (suggestionList.size() == 0) {
            return;
        }
        if (suggestionPopup == null) {
            View popView = LayoutInflater.from(context).inflate(R.layout.popup_auto_complete_search, null, false);
            suggestionPopup = new PopupWindow(popView
                    , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            suggestionPopup.setOutsideTouchable(true);
            suggestionPopup.setAnimationStyle(android.R.style.Animation);
            suggestionPopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            // A background drawable is required for outside touches to dismiss a PopupWindow on
            // older platform versions.
            suggestionPopup.setBackgroundDrawable(new BitmapDrawable());
            suggestionPopup.update();
            View search = suggestionPopup.getContentView();

            ListView listView = search.findViewById(R.id.lv_popup_auto_complete_search);

            Logger.logInfo(" show auto complete text --- > 111 " + suggests.size() + " " + suggestionPopup);
            // Taps on an item's ImageView copy the suggestion into the box for further editing.
            // Other taps search it at once, in a new page when searchMode is set.
            suggestionAdapter = new SearchSuggestAdapter(context, suggestionList, new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String suggestion = (String) v.getTag();
                            Logger.logInfo("on click auto complete --- > " + v + " " + suggestion);
                            if(v instanceof  ImageView) {
                                urlInput.setText(suggestion);
                            } else {
                                currentInput = suggestion;

                                if(searchMode) {
                                    submitSearch(true);
                                } else {
                                    search();
                                }
                            }

                            if (suggestionPopup != null && suggestionPopup.isShowing()) {
                                suggestionPopup.dismiss();
                            }
                        }
                    });

            listView.setAdapter(suggestionAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String suggestion = suggestionList.get(position);

                    currentInput = suggestion;
                    if (suggestionPopup != null && suggestionPopup.isShowing()) {
                        suggestionPopup.dismiss();
                    }
                    if(searchMode) {
                        submitSearch(true);
                    } else {
                        search();
                    }
                }
            });


            Logger.logInfo(" show auto complete text --- > 111 " + suggests.size() + " " + suggestionPopup + " " + listView.getOnItemClickListener());
            suggestionPopup.showAsDropDown(findViewById(R.id.rl_top_content_webview_with_home_page));
        } else {
            if(!suggestionPopup.isShowing()) {
                suggestionPopup.showAsDropDown(findViewById(R.id.rl_top_content_webview_with_home_page));
            }

            suggestionAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Requests the next news page using the last rowkey. The single task is reused, and
     * newsLoading blocks overlapping requests.
     */
    private void loadNews() {
        Logger.logInfo("on scroll changed --- > load news " + newsLoading + " " + hasNewsWebView);
        if(newsLoading)  {
            return;
        }

        if(newsRequest == null) {
            newsRequest = new HttpRequestTask();

            newsRequest.setListener(this);
        }
        newsRequest.setUrl("http://api.example/themes/default/news/?rowkey=" + newsRowKey);
        newsLoading = true;
        executor.submit(newsRequest);
    }

    /**
     * Class name that the scan buttons launch inside this package.
     */
    public void setmScanClassName(String mScanClassName) {
        this.scanClassName = mScanClassName;
    }

    List<NewsInfo> newsItems = new ArrayList<>();

    /**
     * Opens in a fresh web view only while searchMode is set.
     */
    public void openUrl(String url) {
        this.openUrl(url, searchMode);
    }

    /**
     * Web URLs are first tried as app links. If launching throws, or no app link was built (an
     * empty target fails), the page opens here. newPage replaces the current web view; otherwise
     * the existing one is reused or created.
     */
    public void openUrl(String url, final boolean newPage) {

        Logger.logInfo("load url --- >" + url  + " " + newPage + " " + isVisible(searchBar) + " " + webView);
        if(url.startsWith("http")) {
            // Known sites are first offered to their apps; without a match the empty target fails and the page opens here
            String appUrl = "";
            String prefix = "";
            if(url.startsWith("http:")) {
                prefix = "http:";
            } else if(url.startsWith("https:")) {
                prefix = "https:";
            }
            try {
                if(url.contains("taobao")) {
                    appUrl = url.replace(prefix, "taobao:");
                } else if(url.contains("bilibili")) {
                    appUrl = url.replace(prefix, "bilibili:");
                } else if(url.contains("item.jd.com")) {
                    // path skips the prefix and its two slashes. For a path "HOST/12345.html",
                    // where HOST plus its slash is 12 characters, substring(12, length - 5) gives
                    // "12345".
                    String path = url.substring(prefix.length() + 2);

                    String params = "%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22%22:%22"
                            + (path.startsWith("item.jd.com") ? path.substring(12, path.length() - 5) : "")
                            + "%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D";

                    appUrl = "openapp.jdmobile://virtual?params=" + params;

                    Logger.logInfo("jd params --- > " + URLEncoder.encode(path, "UTF-8"));
                    Logger.logInfo("jd params --- > " + URLDecoder.decode(params, "UTF-8"));
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(appUrl));
                getContext().startActivity(intent);
                return;
            } catch (Exception e) {

            }

        }

        // Opening a page always switches to browsing mode first.
        if(!isVisible(searchBar)) {
            showSearchBar(true);
        }
        // A new page clears the box, marks the history for clearing, and destroys the old view
        // before createWebView builds its replacement.
        if(newPage) {
            clearHistoryOnLoad = true;
            urlInput.setText("");
            if(webView != null) {
                webViewParent.removeView(webView);
                webView.destroy();
            }
            createWebView();
        } else if(webView == null){
            createWebView();
        }

        Logger.logInfo("load url --- >" + webView);
        // Non-web URLs are handed to other apps with ACTION_VIEW.
        if(url.startsWith("http")) {
            webView.loadUrl(url);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * Hides the top bar in fullscreen and shows it otherwise. In web-news mode with the header
     * pinned and the list locked, the tab header is resized to match.
     */
    public void refreshHeaderLayout(boolean isFullscreen) {
        if(isFullscreen) {
            findViewById(R.id.rl_top_content_webview_with_home_page).setVisibility(GONE);

        } else {
            findViewById(R.id.rl_top_content_webview_with_home_page).setVisibility(VISIBLE);
        }

        View mHeaderView = (View) newsListView.getParent();
        Logger.logInfo("mHeaderView --- > " + isFullscreen + " " + hsHeaderView.getHeight() + " " + hsHeaderView.getTop() + " " + hasNewsWebView + " " + newsListView.isLocked() + " " + mHeaderView.getHeight());
        if (newsListView != null) {
            if (hasNewsWebView && hsHeaderView.getTop() < DeviceUtils.getStatusBarHeight(getContext())) {
                if (newsListView.isLocked()) {
                    updateHeaderHeight(isFullscreen);
                }
            }
            newsListView.requestLayout();

        }
    }


    /**
     * true shows browsing mode. With willShowIme it stops and hides the current page, clears the
     * box, opens the keyboard and focuses the box (suppressUrlFill keeps it empty); without it, it
     * resumes the page. false returns home: it clears focus and flags, closes the popup, pauses
     * the page and shows scrollLayout.
     */
    public void setSearchMode(boolean searchMode, boolean willShowIme) {
        if(searchMode) {
            searchBar.setVisibility(VISIBLE);
            scrollLayout.setVisibility(GONE);

            suppressUrlFill = willShowIme;

            Logger.logInfo("need show ime --- > " + willShowIme + " " + webView);
            if(willShowIme) {
                refreshHeaderLayout(false);
                urlInput.setText("");
                if(webView != null) {
                    webView.stopLoading();
                    progressBar.setVisibility(GONE);
                    webView.onPause();
                    webView.getView().setVisibility(GONE);

                }
                this.searchMode = true;

                AppUtils.showKeyboard(urlInput);
                urlInput.setText("");
                urlInput.requestFocus();

            } else if(webView != null) {
                if(!isVisible(webView.getView())) {
                    webView.getView().setVisibility(VISIBLE);
                }
                webView.onResume();
            }


        } else {
            Logger.logInfo("need show ime --- > goback " + willShowIme + " " + webView);
            // Clearing focus runs the focus-loss branch of the address box listener, which hides
            // the keyboard and shows the title again.
            urlInput.clearFocus();
            suppressUrlFill = false;
            this.searchMode = false;
            if(suggestionPopup != null && suggestionPopup.isShowing()) {
                suggestionPopup.dismiss();
            }

            if(webView != null) {
                webView.setVisibility(VISIBLE);

            }

            if(webView != null && isVisible(webView)) {
                webView.clearFocus();

                webView.onPause();
            }

            searchBar.setVisibility(GONE);
            scrollLayout.setVisibility(VISIBLE);

            // A limit of 0 means the delayed header setup has not run yet, so it is retried 1500
            // ms later. getHandler is null while detached.
            if(scrollLayout.getScrollLimit() == 0 && scrollLayout.getHandler() != null) {
                scrollLayout.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetScrollLimit();
                    }
                }, 1500);
            }
        }
        if(finishLoadListener != null) {
            finishLoadListener.onFinishLoad();
        }
    }



    /**
     * Each task is created once and reused, so its request id is how onSuccess and onFailure
     * recognise its reply.
     */
    private HttpRequestTask weatherRequest;
    private HttpRequestTask browserRequest;
    private HttpRequestTask suggestRequest;
    private HttpRequestTask newsRequest;
    private HttpRequestTask nordenexRequest;

    String scanClassName;


    @Override
    public void onStart(final int requestId) {

    }

    /**
     * Only a news failure changes state: newsLoading is cleared so the next end-of-list scroll can
     * try again.
     */
    @Override
    public void onFailure(int requestId, Exception error) {
        if(weatherRequest != null && requestId == weatherRequest.getRequestId()) {

            Logger.logInfo("start load auto complete --- > " + currentInput + " " + isValidUrl(currentInput.trim())  + " " + error);

            Logger.logInfo("on receive weather data --- 》" + error);
        }

        if(newsRequest != null && newsRequest.getRequestId() == requestId) {
            newsLoading = false;
        }
        error.printStackTrace();
    }

    /**
     * Each branch compares the id with one stored task; only the matching branch reads the body.
     * UI changes are posted with runOnUiThread. The first exception ends the method, and it is
     * printed.
     */
    @Override
    public void onSuccess(int requestId, HttpResponse response) {
        try {
            if(newsRequest != null && requestId == newsRequest.getRequestId()) {

                String result = EntityUtils.toString(response.getEntity(), "UTF-8");

                applyNews(result);

                newsLoading = false;
            }

            if(nordenexRequest != null && requestId == nordenexRequest.getRequestId()) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                JSONObject object = new JSONObject(result);

                // The tab reply holds data.list, an array of name and url pairs that loadTabs
                // turns into pager pages.
                JSONObject data = object.getJSONObject("data");
                JSONArray array = data.getJSONArray("list");


                final List<String> tabs = new ArrayList<>();
                final List<String> urls = new ArrayList<>();

                for (int i = 0, size = array.length(); i < size; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String name = obj.getString("name");
                    String url = obj.getString("url");

                    tabs.add(name);
                    urls.add(url);
                }

                Logger.logInfo("get nordenex url --- > " + tabs.size());
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadTabs(tabs, urls);


                    }
                });
            }

            if (weatherRequest != null && requestId == weatherRequest.getRequestId()) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");

                JSONObject object = new JSONObject(result);

                String msg = object.getString("msg");

                // Fills the weather texts from weather_info: cur_temp gets a degree sign, and
                // cur_weather goes into the quality text.
                final JSONObject weather_info = object.getJSONObject("weather_info");

                final String city = weather_info.getString("city");
                final String temp = weather_info.getString("cur_temp");
                final String quality = weather_info.getString("cur_weather");

                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tempText.setText(temp + "°");
                        cityText.setText(city);

                        qualityText.setText(quality);
                    }
                });


            }

            if(browserRequest != null && requestId == browserRequest.getRequestId()) { //get config
                Logger.logInfo("show quwen fragment ? --- > ");

                final String result = EntityUtils.toString(response.getEntity(), "UTF-8");


                // The raw config is saved before it is applied, so it is stored even if applying
                // throws.
                BrowserPrefs.saveHomeConfig(context, result);

                applyHomeConfig(result);
            }

            Logger.logInfo("start load auto complete --- > " + currentInput + " " + isValidUrl(currentInput.trim())  + " " + suggestRequest + " " + requestId);

            if(suggestRequest != null && requestId == suggestRequest.getRequestId()) {
                final String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                Logger.logInfo("start load auto complete --- > " + currentInput + " " + isValidUrl(currentInput.trim())  + " " + suggestRequest + " " + requestId);
                // Nested arrays are flattened and other entries skipped: ["ab", ["abc", "abd"]]
                // gives [abc, abd].
                final JSONArray jsonArray = new JSONArray(result);

                List<String> suggestions = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    Object object = jsonArray.get(i);
                    if(object instanceof  JSONArray) {
                        Logger.logInfo("on auto text success --- > " + object);
                        JSONArray indexArray = new JSONArray(object.toString());
                        for (int j = 0; j < indexArray.length(); j++) {
                            String string = indexArray.getString(j);
                            suggestions.add(string);
                        }

                    } else {
                        Logger.logInfo("on auto text success --- >1 " + object);

                    }
                }


                final List<String> finalSuggestions = suggestions;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAutoComplete(finalSuggestions);
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();

        }



    }

    /**
     * Switches mode without opening the keyboard.
     */
    public void showSearchBar(boolean show) {
        setSearchMode(show, false);
    }

    /**
     * Reports whether scrollLayout allows scrolling; with no scrollLayout it returns true.
     */
    public boolean isHeaderAtTop() {
        if(scrollLayout != null) {
            return scrollLayout.isScrollEnabled();
        }

        return true;
    }

    /**
     * The feed container takes the screen height, minus 40 dp unless fullscreen.
     */
    public void setFragmentHeight(boolean isFullscreen) {
        if(!isFullscreen) {
            fragmentContainer.getLayoutParams().height = DeviceUtils.getScreenHeight(getContext()) - DensityUtils.dpToPx(getContext(), 40);
        } else {
            fragmentContainer.getLayoutParams().height = DeviceUtils.getScreenHeight(getContext());
        }
        fragmentContainer.requestLayout();
    }

    /**
     * Browsing mode: home hidden and search bar visible.
     */
    public boolean isWebShowing() {
        return scrollLayout.getVisibility() != VISIBLE && searchBar.getVisibility() == VISIBLE;
    }

    /**
     * True when browsing with forward history, or when on the home screen with a page already
     * loaded, since forward then returns to that page.
     */
    public boolean canGoForward() {
        boolean canForward = false;
        if(webView != null ) {
            if( (isVisible(searchBar) && webView.canGoForward())
                    || (isVisible(scrollLayout)&&
                    (webView.getUrl() != null && webView.getUrl().trim().length() > 0)) ) {
                canForward = true;
            }

            Logger.logInfo("can go forward --- > " + webView.getUrl() + " " + isVisible(scrollLayout));
        }

        return canForward;
    }
    /**
     * Only while browsing. Posted to the view's handler; goes back in history when possible,
     * otherwise leaves the search bar for home.
     */
    public void goBack() {
        if(isWebShowing()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(webView != null && webView.canGoBack()) {
                        webView.goBack();

                        Logger.logError("title on go back --- > " + webView.getTitle() + " " + webView.getUrl());

                        urlInput.setText(webView.getTitle());
                    } else if(isVisible(searchBar)) {
                        showSearchBar(false);
                    }
                    dismissOverlay();
                }
            });

        }
    }

    /**
     * On the home screen it brings the loaded page back; while browsing it moves forward in
     * history.
     */
    public void goForward() {
        if(canGoForward()) {
            if(isVisible(scrollLayout)) {
                webView.setVisibility(VISIBLE);
                showSearchBar(true);
            } else {
                webView.goForward();
            }
        }
    }

    /**
     * Removes children, stops the executor from taking new requests, and destroys the web view;
     * the layout should not be used afterwards.
     */
    public void destroy() {
        removeAllViews();
        executor.shutdown();

        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Returns "home_page_url" when the home screen shows, the current URL while browsing, or
     * "null_no_open_web" while browsing with no page.
     */
    public String getHomePageUrl() {
        Logger.logInfo("showMoreMenuPopupWindow --- > " + isVisible(searchBar) + " " + webView);
        String url = "home_page_url";

        if(isVisible(searchBar)) {
            url = null;
            if (webView != null) {
                url = webView.getUrl();
            }
            if (url == null) {
                url = "null_no_open_web";
            }
        }

        return url;
    }

    public String getTitle() {
        return webView == null ? "" :  webView.getTitle();
    }

    /**
     * Creates the web view on first access so callers never get null.
     */
    public X5WebView getWebView() {
        if(webView == null) {
            createWebView();
        }
        return webView;
    }

    public void pauseWebView() {
        if(webView != null) {
            webView.onPause();
        }
    }

    public void resumeWebView() {
        if(webView != null) {
            webView.getView().setVisibility(VISIBLE);
            webView.onResume();
        }
    }

    /**
     * Each task is built once and submitted again on every call. The config URL takes the user id
     * at first creation only.
     */
    public void requestServerData() {
        if(weatherRequest == null) {
            weatherRequest = new HttpRequestTask("http://api.example/launcher/default/index?name=weather");
            weatherRequest.setListener(this);
        }

        executor.submit(weatherRequest);


        if(browserRequest == null) {

            String configUrl = "http://api.example/themes/default/browser?u=" + BrowserPrefs.getUserId(context);

            browserRequest = new HttpRequestTask(configUrl);
            browserRequest.setListener(this);
        }
        executor.submit(browserRequest);

        if(nordenexRequest == null) {
            nordenexRequest = new HttpRequestTask(com.nordenex.quwensdk.api.ApiConfig.ApiPaths.WEB_TAB_URL);
            nordenexRequest.setListener(this);
        }
        executor.submit(nordenexRequest);
    }

    public void resetScrollLimit() {
        scrollLayout.setScrollLimit(headerView.getMeasuredHeight());
    }

    public void setOnFinishLoadListener(OnFinishLoadListener finishLoadListener) {
        this.finishLoadListener = finishLoadListener;
    }

    /**
     * Only stores the text; nothing loads until a submit path runs.
     */
    public void setUrl(String urlWithHttp) {
        currentInput = urlWithHttp;
    }

    public interface OnFinishLoadListener{
        void onFinishLoad();
    }


    /**
     * Dispatches by view id. Weather texts search the weather word in a new page. Scan buttons
     * launch scanClassName with request code 1981 and ignore failures. The search header enters
     * search mode with the keyboard, and delete empties the box.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.tv_temp_header_include_home_page
                || id == R.id.tv_quality_header_include_home_page
                || id == R.id.tv_city_header_include_home_page) {
            currentInput = getContext().getString(R.string.weather);
            submitSearch(true);
        }

        if( id == R.id.iv_scan_webview_with_home_page
                || id == R.id.iv_scan_header_include_home_page) {
            Intent intent = new Intent();
            intent.setClassName(getContext().getPackageName(), scanClassName);
            try {
                ((Activity)context).startActivityForResult(intent, 1981);
            } catch (Exception e) {

            }
        }

        if( id == R.id.rl_search_header_include_home_page ) {
            searchMode = true;

            setSearchMode(true, true);
        }

        if(id == R.id.tv_search_refresh_webview_with_home_page) {
             // The current label picks the action, so "go", "search", "refresh" and "stop" have to
             // stay distinct strings.
             String actionText = actionButton.getText().toString();
            if (actionText.equals(getContext().getString(R.string.go))
                    || actionText.equals(getContext().getString(R.string.search))) {
                if(suggestionPopup != null && suggestionPopup.isShowing()) {
                    suggestionPopup.dismiss();
                }
                submitSearch(searchMode);
            } else if (actionText.equals(getContext().getString(R.string.refresh))) {
                webView.loadUrl(webView.getUrl());
                webView.requestFocus();
            } else if (actionText.equals(getContext().getString(R.string.stop))) {
                webView.stopLoading();
            }
        }

        if(id == R.id.iv_delete_address_webview_with_home_page) {
            urlInput.setText("");
            currentInput = "";
        }


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Releases the shared web cache manager when detached; any exception is ignored.
        try {
            browser.cache.engine.core.manager.WebCacheManager.getInstance(getContext()).release();
        } catch (Exception e) {

        }
    }

    /**
     * Order matters: layout children are found, headerView goes to index 0, the tab header is set
     * up, scrolling stays locked until the delayed config setup, the list and search views are
     * wired, and the server requests go out last, so their replies find all views in place.
     */
    @Override
    protected void onFinishInflate() {
        startTime = System.currentTimeMillis();
        super.onFinishInflate();

        scrollLayout = (ScrollLinearLayout) findChildIn(R.id.ll_new_home_page, this);
        newsListView = (ScrollUpdateListView) findChildIn(R.id.lv_include_home_page, this);
        newsAdapter = new NewsAdapter();

        if(headerView != null) {
           scrollLayout.addView(headerView, 0);
        }

        if(hsHeaderView != null) {
            setupHeaderLayout();
        }

        scrollLayout.setLock(true);
        scrollLayout.setOnScrollListener(new ScrollLinearLayout.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {

            }

            @Override
            public void onScrollSettled(int scrollY, boolean reachedLimit) {
            }
        });

        newsListView.setAdapter(newsAdapter);
        newsListView.setNeedAddData(scrollStateListener);

        newsListView.setLock(false);

        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift positions, so the index is offset and clamped to 0; taps on an
                // empty list do nothing.
                int targetIndex = position - newsListView.getHeaderViewsCount();
                if(targetIndex < 0) {
                    targetIndex = 0;
                }

                if(newsItems.size() == 0) {
                    return;
                }
                NewsInfo newsInfo = newsItems.get(targetIndex);

                openUrl(newsInfo.url, true);
            }
        });
        findChild(R.id.iv_scan_webview_with_home_page).setOnClickListener(this);
        searchBar = findChildIn(R.id.rl_webview_home_page_layout_webview, this);
        urlInput = findChild(R.id.et_url_webview_with_home_page);
        actionButton = findChild(R.id.tv_search_refresh_webview_with_home_page);
        deleteButton = findChild(R.id.iv_delete_address_webview_with_home_page);

        webViewParent = findChild(R.id.rl_webview_parent);

        initProgressBar();

        initSearchBox();


        bindSearchButtons();

        requestServerData();
    }

    ProgressBar progressBar;

    /**
     * Adapter over newsItems. Recycled rows keep their NewsViewHolder in the view tag, so lookups
     * happen only when a row is first inflated.
     */
    class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return newsItems.size();
        }

        @Override
        public Object getItem(int position) {
            return newsItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            NewsViewHolder viewHolder = null;

            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_home_page, parent ,false);
                viewHolder = new NewsViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NewsViewHolder) convertView.getTag();
            }

            final NewsInfo newsInfo = newsItems.get(position);

            // The container is shown again on every bind, so a recycled row is always visible.
            viewHolder.container.setVisibility(VISIBLE);
            viewHolder.source.setText(newsInfo.source);
            viewHolder.title.setText(newsInfo.title);
            imageLoader.displayImage(newsInfo.icon, viewHolder.icon);

            return convertView;
        }

        class NewsViewHolder{
            public TextView title;
            public TextView source;
            public ImageView icon;
            public RelativeLayout container;

            public NewsViewHolder(View itemView) {
                title = (TextView) HomePageLayout.this.findChildIn(R.id.tv_title_item_news_home_page, itemView);
                source = (TextView) HomePageLayout.this.findChildIn(R.id.tv_source_item_news_home_page, itemView);
                icon = (ImageView) findChildIn(R.id.iv_item_news_home_page, itemView);
                container = (RelativeLayout) findChildIn(R.id.rl_item_news_home_page, itemView);
            }
        }
    }

}
