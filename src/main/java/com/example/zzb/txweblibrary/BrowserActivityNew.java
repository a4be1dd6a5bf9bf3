/*
 * Runs a tabbed web browser. Each open page is a HomeContainerFragment held in fragments, and
 * currentIndex marks the one shown in the R.id.webView1 container. openUrl and the page-picker
 * result add, remove or select pages. switchToPage hides the old fragment and shows or adds the
 * new one, then onPageSwitched refreshes the back, forward and home buttons from it. A bottom
 * toolbar and a popup menu lead to settings, share, favourites, history and three preference
 * toggles saved through BrowserPrefs; fullscreen hides the toolbar and floats a draggable button
 * in the window instead. The back key goes first to handlers on backStack, then to the current
 * page, then to a double-press exit.
 */
package com.example.zzb.txweblibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import browser.cache.engine.core.manager.WebCacheManager;
import com.jalvaza.launcher3d.baseview.FragmentUtils;
import com.jalvaza.launcher3d.common.DensityUtils;
import com.jalvaza.launcher3d.common.Logger;
import com.jalvaza.launcher3d.common.Toaster;
import com.example.browser.image.DeviceUtils;
import com.example.zzb.txweblibrary.base.BaseActivity;
import com.example.zzb.txweblibrary.history.FavoriteHistoryActivity;
import com.example.zzb.txweblibrary.model.BrowserWebInfo;
import com.example.zzb.txweblibrary.model.FavoriteDatabase;
import com.example.browser.txweblibrary.utils.BrowserPrefs;
import com.example.txweblibrary.webview.HomeContainerFragment;
import com.simpletool.scanlibrary.ScanResultParser;
import com.tencent.smtt.sdk.ValueCallback;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * Serves as the click listener for every popup menu item through onClick. openUrl hands it to each
 * new page through setListener, as that page's PageSwitchListener.
 */
public class BrowserActivityNew extends BaseActivity implements View.OnClickListener, HomeContainerFragment.PageSwitchListener {
    private ImageView btnBack;
    private ImageView btnForward;
    private ImageView btnMore;
    private ImageView btnHome;
    private ImageView maskView;
    private TextView pageCountText;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press is always more than five seconds after it.
     */
    private long lastBackPressTime;
    /**
     * Created on first use by pushBackListener. onKeyDown pops one handler per back press, so each
     * handler is offered at most one press.
     */
    Stack<BrowserActivity.BackHandler> backStack;
    /**
     * Position in fragments of the page on screen. Several readers take it modulo
     * fragments.size(). switchToPage resets it to 0 when it has run past the end, as can happen
     * after removePages shrinks the list.
     */
    private int currentIndex;
    private boolean initialized = true;
    /**
     * Reused list of name and url pairs. saveTabSnapshots rebuilds it and it goes to the page
     * picker as the "loaded_url" extra.
     */
    private ArrayList<BrowserWebInfo> webInfos = new ArrayList<BrowserWebInfo>();
    private HashMap<String, String> urlNames = new HashMap<String, String>();
    /**
     * Built by the first showMoreMenu call and reused after that, so the toggle items keep their
     * selected state between showings.
     */
    PopupWindow moreMenu;
    /**
     * Open pages in tab order. openUrl is the only place that adds to it, so every entry is a
     * HomeContainerFragment, and the code casts entries without checking.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private Handler handler = new Handler();
    /**
     * Pending file-chooser callback. onActivityResult answers it once, with a Uri or null, and
     * then clears it, so a later result cannot reach it again.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Floating button added straight to the window manager in fullscreen mode, plus its layout
     * params. Both are created once and kept, so turning fullscreen on again reuses the button's
     * last dragged position.
     */
    ImageView floatButton;
    WindowManager.LayoutParams floatParams;
    /**
     * Alpha values on a 0 to 255 scale for disabled and enabled toolbar buttons. 120/255 is about
     * 0.47, the same as the fractional alpha used for the favourite menu item.
     */
    private final int disabledAlpha = 120;
    private final int enabledAlpha = 255;

    /**
     * Only forwards to switchToPage, which clamps the index into range.
     */
    private void selectPage(int index) {
        switchToPage(index);
    }

    /**
     * Re-applies the stored fullscreen preference to both the activity and the page. Then back,
     * forward and home are each dimmed and disabled when the page cannot go that way. Home is
     * enabled on the same canGoBack test as back.
     */
    private void updateNavButtons(HomeContainerFragment page) {
        boolean isFullscreenMode = BrowserPrefs.isFullscreen(BrowserActivityNew.this);
        setFullscreenVisible(isFullscreenMode);
        page.setFullscreenVisible(isFullscreenMode);
        Logger.logInfo("can go back --- > 1 " + page.canGoBack());
        if (page.canGoBack()) {
            btnBack.setAlpha(enabledAlpha);
            btnBack.setEnabled(true);
        } else {
            btnBack.setEnabled(false);
            btnBack.setAlpha(disabledAlpha);
        }

        if (page.canGoForward()) {
            btnForward.setAlpha(enabledAlpha);
            btnForward.setEnabled(true);
        } else {
            btnForward.setEnabled(false);
            btnForward.setAlpha(disabledAlpha);
        }

        if (page.canGoBack()) {
            btnHome.setAlpha(enabledAlpha);
            btnHome.setEnabled(true);
        } else {
            btnHome.setAlpha(disabledAlpha);
            btnHome.setEnabled(false);
        }
    }

    /**
     * Maps every index to its fragment before removing any, because removing by position inside
     * the loop would shift later indexes. For example, removing {0, 2} from pages A, B, C takes A
     * and C; removing one at a time would look for index 2 after the list had shrunk to two. An
     * index out of range throws before anything is removed and is only logged. The count label is
     * refreshed either way, and currentIndex is left unchanged.
     */
    private void removePages(ArrayList<Integer> indexs) {
        try {
            ArrayList<Fragment> removeFragments = new ArrayList<Fragment>();
            for (int i = 0; i < indexs.size(); i++) {
                Logger.logInfo("changed index 111 --- > " + indexs.get(i));
                Fragment page = fragments.get(indexs.get(i));
                if (page != null) {
                    removeFragments.add(page);
                }
            }
            for (Fragment fragment : removeFragments) {
                fragments.remove(fragment);
                FragmentUtils.removeFragment(getSupportFragmentManager(),fragment);
            }
        } catch (Exception e) {
            Logger.logInfo("add viewpage count 5555 --- > " + e);
        }
        pageCountText.setText("" + fragments.size());
    }

    private void setNoImageMode(boolean noImageMode) {
        Logger.logInfo("no image mode --- > " + noImageMode);
        BrowserPrefs.setNoImageMode(this, noImageMode);
    }

    private void setNoHistoryMode(boolean noHistoryMode) {
        BrowserPrefs.setNoHistoryMode(this, noHistoryMode);
    }

    /**
     * Applies the mode to the activity's toolbar and floating button, saves it, and pushes it to
     * every open page, not only the current one.
     */
    private void setFullscreenMode(boolean fullscreenMode) {
        setFullscreenVisible(fullscreenMode);
        BrowserPrefs.setFullscreen(this, fullscreenMode);
        for (Fragment fragment : fragments) {
            ((HomeContainerFragment) fragment).setFullscreenVisible(fullscreenMode);
        }
    }

    /**
     * Has two cases. If currentIndex has run past the list end, index is ignored and the first
     * page is shown, or added, and made current; onPageSwitched is not called on this path.
     * Otherwise the old page is hidden and paused and the requested one shown and resumed. A page
     * never attached is added to R.id.webView1 instead.
     */
    private void switchToPage(int index) {
        Logger.logInfo("changed index 333 --- > " + currentIndex + " " + fragments.size() + " " +currentIndex%fragments.size()+" "+index);
        // Example: three pages with currentIndex 2, then the picker removes two of them. Size is
        // now 1, so 2 >= 1 and page 0 is selected.
        if(currentIndex>=fragments.size()){
            Fragment lastPage = fragments.get(0);
            if (lastPage.isAdded()) {
                FragmentUtils.showFragment(getSupportFragmentManager(), lastPage);
                lastPage.onResume();
            }else{
                FragmentUtils.addFragment(getSupportFragmentManager(), lastPage, R.id.webView1);
            }
            currentIndex = 0;
        }else {
            Fragment lastPage = fragments.get(currentIndex % fragments.size());
            // Clamps into 0..size-1. With three pages, 5 becomes 2 and -1 becomes 0.
            if (index >= fragments.size()) {
                index = fragments.size() - 1;
            } else if (index < 0) {
                index = 0;
            }
            // Selecting the page already current and shown only resumes it, or adds it on first use. Nav
            // buttons are not refreshed on this path.
            if (index == currentIndex && !lastPage.isHidden()) {
                if (lastPage.isAdded()) {
                    lastPage.onResume();
                } else {
                    FragmentUtils.addFragment(getSupportFragmentManager(), lastPage, R.id.webView1);
                }
            } else {
                // Both pages share one container, so the old one is hidden first. Hide and show
                // change only visibility, so the pause and resume callbacks are called directly.
                FragmentUtils.hideFragment(getSupportFragmentManager(), lastPage);
                lastPage.onPause();
                Fragment fragment = fragments.get(index);
                if (fragment.isAdded()) {
                    FragmentUtils.showFragment(getSupportFragmentManager(), fragment);
                    fragment.onResume();
                } else {
                    // A freshly added fragment gets its lifecycle from the fragment manager, so
                    // there is no manual onResume here.
                    FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.webView1);
                }
                // Set before onPageSwitched, which reads the page at this position to refresh the
                // buttons.
                currentIndex = index;
                onPageSwitched();
            }
        }
    }

    /**
     * Runs when settings returns a from_setting value of 2. It reloads every page that is a
     * HomeContainerFragment.
     */
    private void applySettingsChange() {
        if (fragments != null) {
            int size = fragments.size();
            for (int i = 0; i < size; i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof HomeContainerFragment) {
                    ((HomeContainerFragment) fragment).reloadWebPage();
                }
            }
        }
    }

    /**
     * Must run before openUrl, which writes to pageCountText. Back, forward and home start dimmed
     * only when the SDK level is Jelly Bean or above, and of the three only home is also disabled
     * until a page reports its state.
     */
    private void initToolbar() {
        maskView = ((ImageView) findView(R.id.iv_mask_activity_browser));
        pageCountText = (TextView) findView(R.id.btn_add_new_page);
        pageCountText.setText("" + fragments.size());
        btnBack = (ImageView) findView(R.id.btnBack1);
        btnForward = (ImageView) findView(R.id.btnForward1);
        btnHome = (ImageView) findView(R.id.btnHome1);
        btnMore = (ImageView) findView(R.id.btnMore);
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
            btnBack.setAlpha(disabledAlpha);
            btnForward.setAlpha(disabledAlpha);
            btnHome.setAlpha(disabledAlpha);
        }
        btnHome.setEnabled(false);
        btnBack.setOnClickListener(toolbarClickListener);
        btnForward.setOnClickListener(toolbarClickListener);
        btnMore.setOnClickListener(toolbarClickListener);
        btnHome.setOnClickListener(toolbarClickListener);
        // Writes the thumbnails and page list first, then sends the list and the current index to
        // AddWebviewActivity. Its answer comes back under 10086 and onActivityResult handles it.
        findView(R.id.rl_add_new_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTabSnapshots();
                Logger.logInfo("add viewpage count 11 --- > " + webInfos.size());
                Intent intent = new Intent(BrowserActivityNew.this, AddWebviewActivity.class);
                intent.putExtra("loaded_url", webInfos);
                intent.putExtra("cur_index", currentIndex);
                startActivityForResult(intent, 10086);
            }
        });
    }

    // Collects the open pages and caches a thumbnail of each one by its url hash.
    private void saveTabSnapshots() {
        webInfos.clear();
        for (Fragment fragment : fragments) {
            if (fragment instanceof HomeContainerFragment) {
                String url = ((HomeContainerFragment) fragment).getCurrentUrl();
                BrowserWebInfo webInfo = new BrowserWebInfo();
                // The name looked up in urlNames is always replaced. The home page gets the
                // localized first-page label and any other page gets its web title.
                webInfo.name = urlNames.get(url);
                if ("home_page_url".equals(url)) {
                    webInfo.name = getString(R.string.first_page);
                } else {
                    webInfo.name = ((HomeContainerFragment) fragment).getWebTitle();
                }
                webInfo.url = url;
                webInfos.add(webInfo);
                // The file name is url.hashCode() plus ".png". An existing file is not rewritten,
                // so the first snapshot taken for a url is the one kept.
                int key = url.hashCode();
                int width = DensityUtils.dpToPx(this, 140);
                Bitmap bitmap = Bitmap.createBitmap(width, DensityUtils.dpToPx(this, 90), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Draws the page into a 140x90 dp bitmap scaled by thumbnail width over screen
                // width. Example: 140 dp is 420 px at density 3, and on a 1080 px screen the scale
                // is 420/1080, about 0.39. So the top 694 px of the page fill the 270 px height.
                float scale = width / ((float) DeviceUtils.getScreenWidth(this));
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                canvas.setMatrix(matrix);
                ((HomeContainerFragment) fragment).draw(canvas);
                try {
                    File file = new File(getCacheDir(), key + ".png");
                    if (!file.exists()) {
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    }
                } catch (Exception err) {
                }
            }
        }
    }

    /**
     * Clears the more button's selected state even when the menu was not showing.
     */
    private void dismissMoreMenu() {
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.getContentView();
            moreMenu.dismiss();
        }
        btnMore.setSelected(false);
    }

    /**
     * Builds the popup on first use, wiring each item to this activity's onClick and setting the
     * three toggle items from the stored preferences. Later calls reuse it, so the toggles keep
     * whatever state the last click gave them. The favourite item is checked again on every
     * showing: it is enabled only when the current page shows web content that is not the home
     * page.
     */
    private void showMoreMenu() {
        btnMore.setSelected(true);
        if (moreMenu == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_menu_more, null, false);
            contentView.findViewById(R.id.iv_exit_menu_more).setOnClickListener(this);
            contentView.findViewById(R.id.iv_settings_menu_more).setOnClickListener(this);
            contentView.findViewById(R.id.iv_share_menu_more).setOnClickListener(this);
            contentView.findViewById(R.id.iv_add_favorite_menu_more).setOnClickListener(this);
            contentView.findViewById(R.id.iv_favorite_history_menu_more).setOnClickListener(this);

            boolean isFullscreenMode = BrowserPrefs.isFullscreen(this);
            contentView.findViewById(R.id.iv_fullscreen_mode_menu_more).setOnClickListener(this);
            contentView.findViewById(R.id.iv_fullscreen_mode_menu_more).setSelected(isFullscreenMode);

            boolean isNoHistoryMode = BrowserPrefs.isNoHistoryMode(this);
            contentView.findViewById(R.id.iv_no_history_menu_more).setOnClickListener(this);
            contentView.findViewById(R.id.iv_no_history_menu_more).setSelected(isNoHistoryMode);

            boolean isNoImageMode = BrowserPrefs.isNoImageMode(this);
            contentView.findViewById(R.id.iv_no_image_mode_menu_more).setOnClickListener(this);
            contentView.findViewById(R.id.iv_no_image_mode_menu_more).setSelected(isNoImageMode);

            HomeContainerFragment page = (HomeContainerFragment) fragments.get(currentIndex);
            if (page.isWebVisible() && !"home_page_url".equals(page.getCurrentUrl())) {
                ViewHelper.setAlpha(contentView.findViewById(R.id.iv_add_favorite_menu_more), 1.0f);
                contentView.findViewById(R.id.iv_add_favorite_menu_more).setEnabled(true);
            } else {
                ViewHelper.setAlpha(contentView.findViewById(R.id.iv_add_favorite_menu_more), 0.47058824f);
                contentView.findViewById(R.id.iv_add_favorite_menu_more).setEnabled(false);
            }
            moreMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            moreMenu.setAnimationStyle(android.R.style.Animation_InputMethod);
            moreMenu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            moreMenu.setBackgroundDrawable(new BitmapDrawable());
            // Undoes what showing did: hides the mask, deselects the button and, in fullscreen
            // mode, hides the toolbar again.
            moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    maskView.setVisibility(View.GONE);
                    btnMore.setSelected(false);
                    if (BrowserPrefs.isFullscreen(BrowserActivityNew.this)) {
                        findViewById(R.id.toolbar1).setVisibility(View.GONE);
                    }
                }
            });
        }
        View contentView = moreMenu.getContentView();
        HomeContainerFragment page = (HomeContainerFragment) fragments.get(currentIndex);
        if (page.isWebVisible() && !"home_page_url".equals(page.getCurrentUrl())) {
            ViewHelper.setAlpha(contentView.findViewById(R.id.iv_add_favorite_menu_more), 1.0f);
            contentView.findViewById(R.id.iv_add_favorite_menu_more).setEnabled(true);
        } else {
            // 120/255 here and 0.47058824 above are the disabledAlpha value on a 0 to 1 scale.
            ViewHelper.setAlpha(contentView.findViewById(R.id.iv_add_favorite_menu_more), 120.0f / 255.0f);
            contentView.findViewById(R.id.iv_add_favorite_menu_more).setEnabled(false);
        }
        maskView.setVisibility(View.VISIBLE);
        // Anchored to the bottom and raised by one more-button height from the bottom edge.
        moreMenu.showAtLocation(btnMore, Gravity.BOTTOM, 0, btnMore.getHeight());
    }

    // A second back press within five seconds kills the process.
    private boolean handleExitPress() {
        // The first press, or one more than 5000 ms after the last toast, shows the toast and
        // restarts the window. Both branches return true, telling onKeyDown the key was consumed.
        if (System.currentTimeMillis() - lastBackPressTime > 5000) {
            Toaster.showToast(this, "再按一次退出浏览器");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return true;
    }

    /**
     * A null intent makes openUrl create a page with empty arguments.
     */
    public void addBlankPage() {
        openUrl(null);
    }

    /**
     * Reuses the current page while it is still on the home page: the url loads there and no new
     * page is made. Otherwise a new HomeContainerFragment is created with the url in "extra_url",
     * or with no url for a null intent. It is registered for page-switch callbacks, appended and
     * switched to, and the tab count is updated. An exception while reading the intent is
     * swallowed, and a page without a url is opened.
     */
    public void openUrl(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent != null) {
            try {
                String url = intent.getDataString();
                if (fragments.size() > 0) {
                    HomeContainerFragment mainFragment = (HomeContainerFragment) fragments.get(currentIndex % fragments.size());
                    if (mainFragment != null && "home_page_url".equals(mainFragment.getCurrentUrl())) {
                        mainFragment.showWebPage(url);
                        return;
                    }
                }
                arguments.putString("extra_url", url);
            } catch (Exception e) {

            }
        }
        HomeContainerFragment mainFragment = (HomeContainerFragment) HomeContainerFragment
                .instantiate(this, HomeContainerFragment.class.getName(), arguments);
        mainFragment.setListener(this);
        fragments.add(mainFragment);
        // After the add the size is at least 1, so this targets the new last page. For example,
        // with two pages open before, it asks for index 2.
        switchToPage(fragments.size() > 0 ? fragments.size() - 1 : 0);
        pageCountText.setText("" + fragments.size());
    }

    /**
     * onKeyDown takes handlers last-in first-out, one per back press.
     */
    public void pushBackListener(BrowserActivity.BackHandler handler) {
        if (backStack == null) {
            backStack = new Stack<BrowserActivity.BackHandler>();
        }
        backStack.push(handler);
    }

    /**
     * Kept until a chooser result arrives under request code 0 or 10087, or until any cancelled
     * result.
     */
    public void setUploadCallback(ValueCallback<Uri> uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    /**
     * In fullscreen, the toolbar is hidden, the page container loses its 40 dp bottom padding, and
     * a 35 dp floating button is attached to the window. Tapping the button shows the toolbar
     * again and tells the current page to leave fullscreen, without changing the stored
     * preference. Leaving fullscreen removes the button if it is attached and restores the toolbar
     * and padding.
     */
    void setFullscreenVisible(boolean fullscreen) {
        if (fullscreen) {
            final WindowManager windowManager = getWindowManager();
            if (floatButton == null) {
                floatParams = new WindowManager.LayoutParams();
                floatParams.width = DensityUtils.dpToPx(this, 35);
                floatParams.height = DensityUtils.dpToPx(this, 35);
                floatParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                floatParams.format = PixelFormat.RGBA_8888;
                // x starts at half the screen width, the value ACTION_UP snaps to for the right
                // side, so the button first appears on that side.
                floatParams.x = DeviceUtils.getScreenWidth(this) / 2;
                floatParams.y = 210;
                floatButton = new ImageView(this);
                floatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        findViewById(R.id.toolbar1).setVisibility(View.VISIBLE);
                        ((HomeContainerFragment) fragments.get(currentIndex)).setFullscreenVisible(false);
                    }
                });
                // Drags the floating button and snaps it to the nearer screen side on release.
                floatButton.setOnTouchListener(new View.OnTouchListener() {
                    // Window position and raw finger position at ACTION_DOWN. Each move sets the
                    // window to its start position plus the finger's displacement.
                    float startX;
                    float startY;
                    float downRawX;
                    float downRawY;

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        final int action = motionEvent.getAction();
                        float x = motionEvent.getRawX();
                        float y = motionEvent.getRawY();
                        switch (action & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                downRawX = x;
                                downRawY = y;
                                startX = floatParams.x;
                                startY = floatParams.y;
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // Snaps by the sign of x while keeping the dragged y. On a 1080 px
                                // screen, x of -30 goes to -540 and x of 200 goes to 540.
                                if (floatParams.x < 0) {
                                    floatParams.x = -DeviceUtils.getScreenWidth(BrowserActivityNew.this) / 2;
                                } else {
                                    floatParams.x = DeviceUtils.getScreenWidth(BrowserActivityNew.this) / 2;
                                }
                                windowManager.updateViewLayout(floatButton, floatParams);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                Logger.logInfo("update floatwindow --- >" + startX + " " + (x - downRawX));
                                floatParams.x = (int) (startX + (x - downRawX));
                                floatParams.y = (int) (startY + (y - downRawY));
                                windowManager.updateViewLayout(floatButton, floatParams);
                                break;
                            default:
                                break;
                        }
                        // Returning false lets the view's own touch handling run, so the click
                        // listener still fires on a tap.
                        return false;
                    }
                });
            }
            // getParent is null until the view is attached. This check keeps the button from being
            // added twice when fullscreen is applied again, as updateNavButtons does on each page
            // switch.
            if (floatButton.getParent() == null) {
                windowManager.addView(floatButton, floatParams);
            }
            floatButton.setBackgroundColor(0x44FFFFFF);
            int padding = DensityUtils.dpToPx(this, 5);
            floatButton.setPadding(padding, padding, padding, padding);
            floatButton.setImageResource(R.drawable.selector_menu_fullscreen);
            findViewById(R.id.toolbar1).setVisibility(View.GONE);
            findView(R.id.webView1).setPadding(0, 0, 0, 0);
        } else {
            if (floatButton != null && floatButton.getParent() != null) {
                getWindowManager().removeView(floatButton);
            }
            findViewById(R.id.toolbar1).setVisibility(View.VISIBLE);
            findView(R.id.webView1).setPadding(0, 0, 0, DensityUtils.dpToPx(this, 40));
        }
    }

    /**
     * Turns on fullscreen for the activity and the current page without saving the preference.
     */
    public void enableFloatButton() {
        setFullscreenVisible(true);
        ((HomeContainerFragment) fragments.get(currentIndex)).setFullscreenVisible(true);
    }

    @Override
    protected void initViews() {
        Logger.logInfo("on new web ? --- > " + getIntent());
        initToolbar();
        openUrl(getIntent());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.webView1;
    }

    /**
     * Each button acts on the current page. Back and forward act only when the page allows them.
     * Home calls showPage while web content is visible and handleHomeBack otherwise.
     */
    View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            HomeContainerFragment page = (HomeContainerFragment) fragments.get(currentIndex);
            int id = v.getId();
            if (id == R.id.btnBack1) {
                if (page.canGoBack()) {
                    page.handleHomeBack();
                }
            } else if (id == R.id.btnForward1) {
                if (page.canGoForward()) {
                    page.goForward();
                }
            } else if (id == R.id.btnHome1) {
                if (page.isWebVisible()) {
                    page.showPage();
                } else {
                    page.handleHomeBack();
                }
            } else if (id == R.id.btnMore) {
                showMoreMenu();
            }
        }
    };

    /**
     * Pairs hiding the toolbar with removing the 40 dp padding, as setFullscreenVisible does, but
     * leaves the floating button and the preference alone.
     */
    public void hideToolbar() {
        findViewById(R.id.toolbar1).setVisibility(View.GONE);
        findView(R.id.webView1).setPadding(0, 0, 0, 0);
    }

    public void showToolbar() {
        findView(R.id.toolbar1).setVisibility(View.VISIBLE);
        findView(R.id.webView1).setPadding(0, 0, 0, DensityUtils.dpToPx(this, 40));
    }

    @Override
    public void onPageSwitched() {
        updateNavButtons((HomeContainerFragment) fragments.get(currentIndex % fragments.size()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo("on activityresult --- > " + resultCode + " " + requestCode);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // Removals are applied before selection. A missing "need_open_webview" extra
                // defaults to -1 and opens a blank page; 0 or more selects that page, clamped by
                // switchToPage; any other negative value selects page 0.
                case 10086:
                    ArrayList<Integer> removeIndex = data.getIntegerArrayListExtra("need_remove_webview");
                    int newIndex = data.getIntExtra("need_open_webview", -1);
                    Logger.logInfo("changed index 111 --- > " + newIndex + " " + removeIndex);
                    if (removeIndex != null && removeIndex.size() > 0) {
                        removePages(removeIndex);
                    }
                    Logger.logInfo("changed index 222 --- > " + newIndex + " " + removeIndex);
                    if (newIndex == -1) {
                        addBlankPage();
                    } else if (newIndex >= 0) {
                        selectPage(newIndex);
                    } else {
                        selectPage(0);
                    }
                    break;
                case 0:
                    if (uploadCallback != null) {
                        // resultCode is already RESULT_OK in this branch, so the Uri is the
                        // returned data, or null when no intent came back.
                        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                        uploadCallback.onReceiveValue(result);
                        uploadCallback = null;
                    }
                    break;
                case 10087:
                    if (data != null && data.getData() != null) {
                        data.getData().getPath();
                    }
                    if (uploadCallback != null) {
                        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                        uploadCallback.onReceiveValue(result);
                        uploadCallback = null;
                    }
                    break;
                case 10088:
                    // Only a from_setting value of 2 reloads the pages. A missing extra reads as 0
                    // and does nothing.
                    int key = data.getIntExtra("from_setting", 0);
                    if (key == 2) {
                        applySettingsChange();
                    }
                    break;
                case 1981:
                    // Any exception in this case, such as no activity handling the uri, ends the
                    // case without effect.
                    try {
                        Logger.logInfo("scan result --- >  " + data.getExtras().getString("result"));
                        String url = data.getExtras().getString("result");
                        if (!TextUtils.isEmpty(url)) {
                            // A 13-character text with no slash is treated as a barcode, and
                            // ScanResultParser builds the page to load from it. Other text
                            // starting with http loads in the current page. Anything else goes to
                            // the system as an ACTION_VIEW intent in a new task.
                            if (!url.contains("/") && url.length() == 13) {
                                String upcCode = ScanResultParser.parse("ewmjump", "barcode", url);
                                ((HomeContainerFragment) fragments.get(currentIndex)).showWebPage(upcCode);
                            } else if (url.startsWith("http")) {
                                ((HomeContainerFragment) fragments.get(currentIndex)).showWebPage(url);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        }
                        break;
                    } catch (Exception e) {
                        break;
                    }
            }

        } else if (Activity.RESULT_CANCELED == resultCode) {

            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_exit_menu_more) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (id == R.id.iv_settings_menu_more) {
            dismissMoreMenu();
            // Asked for a result: "from_setting" 2 comes back under 10088 to clear the pages' caches.
            startActivityForResult(new Intent(this, BrowserSettings.class), 10088);
        } else if (id == R.id.iv_share_menu_more) {
            dismissMoreMenu();
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Sends the current url as plain text through a chooser. The "home_page_url"
            // placeholder is refused with a toast instead.
            String url = ((HomeContainerFragment) fragments.get(currentIndex)).getCurrentUrl();
            if (url.equals("home_page_url")) {
                Toaster.showToast(BrowserActivityNew.this, getString(R.string.need_not_share_first_page));
            } else {
                intent.setType("text/*");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, getString(R.string.choose_the_way_to_share)));
            }
        } else if (id == R.id.iv_add_favorite_menu_more) {
            dismissMoreMenu();
            HomeContainerFragment page = (HomeContainerFragment) fragments.get(currentIndex);
            // Stores a favourite with the current time and type 101 only when the page has a url
            // other than the home placeholder, repeating the check that enabled the item.
            if (!TextUtils.isEmpty(page.getCurrentUrl()) && !page.getCurrentUrl().equals("home_page_url")) {
                BrowserWebInfo webInfo = new BrowserWebInfo();
                webInfo.name = page.getWebTitle();
                webInfo.url = page.getCurrentUrl();
                webInfo.date = System.currentTimeMillis();
                webInfo.type = 101;
                FavoriteDatabase.getInstance(this).insert(webInfo);
                Toaster.showToast(BrowserActivityNew.this, getString(R.string.toast_favorite_web_added));
            }
        } else if (id == R.id.iv_favorite_history_menu_more) {
            startActivity(new Intent(BrowserActivityNew.this, FavoriteHistoryActivity.class));
            dismissMoreMenu();
        } else if (id == R.id.iv_fullscreen_mode_menu_more) {
            // Each of the three toggles flips the item's selected state, then uses the new state
            // as the value to save and to pick the toast, keeping the menu item and the preference
            // in step.
            v.setSelected(v.isSelected() ? false : true);
            setFullscreenMode(v.isSelected());
            if (v.isSelected()) {
                Toaster.showToast(BrowserActivityNew.this, getString(R.string.toast_fullscreen_mode_enabled));
            } else {
                Toaster.showToast(BrowserActivityNew.this, getString(R.string.toast_fullscreen_mode_disabled));
            }
            dismissMoreMenu();
        } else if (id == R.id.iv_no_history_menu_more) {
            v.setSelected(v.isSelected() ? false : true);
            setNoHistoryMode(v.isSelected());
            if (v.isSelected()) {
                Toaster.showToast(BrowserActivityNew.this, R.string.toast_no_history_mode_enabled);
            } else {
                Toaster.showToast(BrowserActivityNew.this, R.string.toast_no_history_mode_disabled);
            }
            dismissMoreMenu();
        } else if (id == R.id.iv_no_image_mode_menu_more) {
            v.setSelected(v.isSelected() ? false : true);
            setNoImageMode(v.isSelected());
            if (v.isSelected()) {
                Toaster.showToast(BrowserActivityNew.this, R.string.toast_no_image_mode_enabled);
            } else {
                Toaster.showToast(BrowserActivityNew.this, R.string.toast_no_image_mode_disabled);
            }
            dismissMoreMenu();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (floatButton != null && floatButton.getParent() != null) {
            getWindowManager().removeView(floatButton);
        }
        WebCacheManager.getInstance(this).release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HomeContainerFragment webContainer = (HomeContainerFragment) fragments.get(currentIndex % fragments.size());
            if (backStack != null && backStack.size() > 0) {
                if (backStack.pop().handleBack()) {
                    Logger.logInfo("onbackpressed --- > " + backStack.size());
                    return true;
                }
            } else {
                boolean handleResult = webContainer.handleHomeBack();
                if (!handleResult) {
                    return handleExitPress();
                } else {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logInfo("on new web ? --- > new intent " + " " + intent.getDataString());
        if (!TextUtils.isEmpty(intent.getDataString())) {
            openUrl(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (Fragment fragment : fragments) {
            fragment.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            fragments.get(currentIndex).onResume();
        } catch (Exception e) {
        }
    }
}
