package com.example.txweblibrary.webview;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.browser.txweblibrary.view.HomePageLayout;
import com.example.zzb.txweblibrary.R;

/**
 * One page of BrowserActivityNew: the fragment form of HomePageLayout. Its view is the same
 * webview_with_home_page layout that BrowserActivity adds as a page, and each call hands on to
 * that HomePageLayout. Argument "extra_url" is opened when the view is made.
 */
public class HomeContainerFragment extends Fragment {

    /** Told when the page has finished loading or changed what it shows. */
    public interface PageSwitchListener {
        void onPageSwitched();
    }

    private HomePageLayout homePage;
    private PageSwitchListener listener;

    public void setListener(PageSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homePage = (HomePageLayout) inflater.inflate(R.layout.webview_with_home_page, container, false);
        String scanClass = getActivity().getIntent().getStringExtra("scan_class");
        homePage.setmScanClassName(scanClass == null ? "com.zxing.qr_codescan.MipcaActivityCapture" : scanClass);
        homePage.setOnFinishLoadListener(new HomePageLayout.OnFinishLoadListener() {
            @Override
            public void onFinishLoad() {
                homePage.resetScrollLimit();
                if (listener != null) {
                    listener.onPageSwitched();
                }
            }
        });
        String url = getArguments() == null ? null : getArguments().getString("extra_url");
        if (url != null) {
            homePage.openUrl(url);
        }
        return homePage;
    }

    public boolean isWebVisible() {
        return homePage != null && homePage.isWebShowing();
    }

    public boolean canGoBack() {
        return isWebVisible();
    }

    public boolean canGoForward() {
        return homePage != null && homePage.canGoForward();
    }

    /** Back within the page: true when the page took it. */
    public boolean handleHomeBack() {
        if (isWebVisible()) {
            homePage.goBack();
            return true;
        }
        return false;
    }

    /** The forward button's call. */
    public void goForward() {
        homePage.goForward();
    }

    /** Shows the home page in place of the web page. */
    public void showPage() {
        homePage.showSearchBar(false);
    }

    public void showWebPage(String url) {
        homePage.openUrl(url);
    }

    public String getCurrentUrl() {
        return homePage == null ? "home_page_url" : homePage.getHomePageUrl();
    }

    public String getWebTitle() {
        return homePage == null ? "" : homePage.getTitle();
    }

    public void setFullscreenVisible(boolean fullscreen) {
        if (homePage != null) {
            homePage.refreshHeaderLayout(fullscreen);
        }
    }

    /** After the settings cleared the caches. */
    public void reloadWebPage() {
        if (homePage != null) {
            homePage.clearWebCache();
        }
    }

    public void draw(Canvas canvas) {
        if (homePage != null) {
            homePage.draw(canvas);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (homePage != null) {
            homePage.resumeWebView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (homePage != null) {
            homePage.pauseWebView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        homePage.destroy();
    }
}
