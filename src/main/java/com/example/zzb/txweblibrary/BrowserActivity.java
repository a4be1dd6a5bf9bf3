/*
 * Runs a tabbed browser screen: up to ten page views stacked in one container, with only the
 * current one visible and bound to the toolbar. Setup runs through initViews and posts message 1,
 * and the handler for that message adds the first page from the launching intent. Later pages come
 * from new intents, the link context menu, or the page-manager result (request 10086), which
 * removes pages, switches to one, or adds a blank page. A reusable popup menu toggles fullscreen,
 * no-history and no-image modes; each is stored in BrowserPrefs and applied across pages, and
 * fullscreen also adds a draggable floating button to the window manager. The back key and home
 * button check web history first, then a stack of BackHandlers.
 */
package com.example.zzb.txweblibrary;

import browser.cache.engine.core.manager.WebCacheManager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.jalvaza.launcher3d.common.DensityUtils;
import com.jalvaza.launcher3d.common.Logger;
import com.jalvaza.launcher3d.common.Toaster;
import com.example.zzb.txweblibrary.base.BaseActivity;
import com.example.zzb.txweblibrary.history.FavoriteHistoryActivity;
import com.example.zzb.txweblibrary.model.BrowserWebInfo;
import com.example.zzb.txweblibrary.model.FavoriteDatabase;
import com.example.browser.txweblibrary.utils.BrowserPrefs;
import com.example.browser.txweblibrary.utils.BrowserService;
import com.example.browser.txweblibrary.utils.X5WebView;
import com.example.browser.txweblibrary.view.HomePageLayout;
import com.example.browser.txweblibrary.view.SimpleChooseDialog;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.utils.TbsLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

public class BrowserActivity extends BaseActivity implements View.OnClickListener, HomePageLayout.OnFinishLoadListener {

	/**
	 * Set to this in initViews and used to build the background-service intent.
	 */
	Context context; //上下文对象
	/**
	 * Parsed from the launch intent's data in initViews. A missing or unparsable URI leaves it
	 * null.
	 */
	private URL startUrl;

	/**
	 * While false, onSaveInstanceState skips the super call, so the framework writes no saved
	 * state for this activity.
	 */
	private boolean keepState; //是否保存状态

	/**
	 * Page that receives toolbar, menu and key actions. showPage and addPage set it, and it is
	 * null until the first addPage runs, which is why many handlers check it.
	 */
	private HomePageLayout currentPage;

	private ImageView btnBack;
	private ImageView btnForward;
	private ImageView btnHome;
	private ImageView btnMore;
	/**
	 * Shown while the more menu is open and hidden again by the menu's dismiss listener.
	 */
	private ImageView maskView;
	/**
	 * Shows the container's child count, refreshed after pages are added or removed.
	 */
	private TextView pageCountText;

	private ViewGroup pageContainer;
	/**
	 * Static so getScreenWidth works without an instance. It is filled in initData from display
	 * metrics and used to place the floating button.
	 */
	static int screenWidth;

	/**
	 * Pending file-chooser callback. onActivityResult answers it once and then nulls it.
	 */
	private ValueCallback<Uri> uploadCallback;
	private boolean hasInitialPage = true; //是否添加了初始页面

	/**
	 * Passed to ImageView.setAlpha(int), which takes 0–255, so 120 draws a button at about 47%
	 * opacity to mark it unavailable.
	 */
	private final int dimAlpha = 120;
	private final int fullAlpha = 255;

	private Handler mainHandler = new Handler();
	/**
	 * Created lazily by pushBackHandler. Handlers are popped before being called, so each one gets
	 * at most one call.
	 */
	Stack<BackHandler> backStack;

	/**
	 * Rebuilt from scratch by saveThumbnails, in child order, and passed as the loaded_url extra
	 * to the page manager.
	 */
	private ArrayList<BrowserWebInfo> webInfos = new ArrayList<BrowserWebInfo>(); //浏览器信息
	private boolean isActive = true; //是否处于激活状态

	// 是否输出页面至sdcard
	private boolean outputHtmlEnabled = false;
	private HashMap<String, String> titleCache = new HashMap<String, String>();

	/**
	 * Static, so one store instance is shared by every instance of this activity; initData creates
	 * it only while it is still null.
	 */
	public static FavoriteDatabase getFavoriteStore() { return favoriteStore; }

	static FavoriteDatabase favoriteStore;

	/**
	 * Both callbacks are empty. It is passed to QbSdk.preInit only when the core is not yet
	 * initialised.
	 */
	private QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {

		@Override
		public void onViewInitFinished(boolean x5Core) {

		}

		@Override
		public void onCoreInitFinished() {

		}
	};

	/**
	 * Recomputes button brightness from the page's state. Back is bright while web content shows,
	 * because back then walks web history. Forward is bright when forward history exists. Home is
	 * dimmed only on the home_page_url page with its header at the top. Only initToolbar disables
	 * home; this method just re-enables it. It also re-hides the toolbar in fullscreen, since menu
	 * and float-button actions can make it visible.
	 */
	private void updateToolbar(HomePageLayout page) {

		if (BrowserPrefs.isFullscreen(this)) findViewById(R.id.toolbar1).setVisibility(View.GONE);

		if (page.isWebShowing()) {

			btnBack.setAlpha(fullAlpha);
		} else {
			btnBack.setAlpha(dimAlpha);

		}
		if (page.canGoForward()) {
			btnForward.setAlpha(fullAlpha);
		} else {
			btnForward.setAlpha(dimAlpha);

		}

		if (page.getHomePageUrl() != null && page.getHomePageUrl().equalsIgnoreCase("home_page_url") && page.isHeaderAtTop()) {
			btnHome.setAlpha(dimAlpha);

		} else {
			btnHome.setAlpha(fullAlpha);
			btnHome.setEnabled(true);
		}
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Returns true when it consumed the back action. A false result lets the key fall through in
	 * onKeyDown and is ignored by the home button.
	 */
	public interface BackHandler {
		public boolean handleBack();
	}

	/**
	 * Passes !checked to setLoadsImagesAutomatically, so checked=true stops image loading on every
	 * existing page, then persists the choice. Children that are not HomePageLayout are skipped.
	 */
	private void setNoImageMode(boolean checked) {
		Logger.logInfo("no image mode --- > " + checked);

		int childCount = pageContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = pageContainer.getChildAt(i);
			if (childAt instanceof HomePageLayout) {
				HomePageLayout h = ((HomePageLayout) childAt);
				h.getWebView().getSettings().setLoadsImagesAutomatically(!checked);
			}
		}

		BrowserPrefs.setNoImageMode(this, checked);
	}

	/**
	 * Only persists the flag; pages that are already open are not touched here.
	 */
	private void setNoHistoryMode(boolean checked) {
		BrowserPrefs.setNoHistoryMode(this, checked);
	}

	/**
	 * setFullscreen first swaps the toolbar and floating button and resizes the current page, then
	 * every page refreshes its header for the new mode.
	 */
	private void applyFullscreenMode(boolean checked) {
		setFullscreen(checked);
		BrowserPrefs.setFullscreen(this, checked);

		int childCount = pageContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = pageContainer.getChildAt(i);
			if (childAt instanceof HomePageLayout) {
				HomePageLayout h = ((HomePageLayout) childAt);

				h.refreshHeaderLayout(checked);
			}
		}
	}

	private void startBackgroundService() {

		Intent intent = new Intent(context, BrowserService.class);
		startService(intent);
	}

	/**
	 * The isTbsCoreInited guard skips preInit once the core is ready. initViews has already called
	 * the one-argument preInit unconditionally.
	 */
	private void initTbsCore() {

		if (!QbSdk.isTbsCoreInited()) {

			QbSdk.preInit(this, preInitCallback);// 设置X5初始化完成的回调接口

		}

	}

	/**
	 * The flag only affects web views created afterwards. initViews sets it before posting message
	 * 1, so the first page created by addPage already sees it.
	 */
	private void enableSmallWebView() {

		X5WebView.setSmallWebViewEnabled(true);// 设置之后，再创建WebView即为小webview

	}

	/**
	 * Fills webInfos in container order, so each list position matches the child index used by
	 * cur_index and need_remove_webview. The home_page_url page is named with R.string.first_page
	 * and other pages with the web view title. Each page's drawing cache is scaled into a 140x90
	 * dp bitmap and written to the cache dir as <url hashCode>.png.
	 */
	private void saveThumbnails() {
		if (pageContainer != null) { //跳转前截取当前页面快照存储起来
			webInfos.clear();
			int childCount = pageContainer.getChildCount();

			for (int i = 0; i < childCount; i++) {
				View childAt = pageContainer.getChildAt(i);
				if (childAt instanceof HomePageLayout) {
					HomePageLayout h = ((HomePageLayout) childAt);
					String homePageUrl = h.getHomePageUrl();
					BrowserWebInfo browserWebInfo = new BrowserWebInfo();
					browserWebInfo.name = titleCache.get(homePageUrl);

					if ("home_page_url".equals(homePageUrl)) {
						browserWebInfo.name = getString(R.string.first_page);
					} else {
						browserWebInfo.name = h.getWebView().getTitle();
					}
					browserWebInfo.url = homePageUrl;
					webInfos.add(browserWebInfo);

					// hashCode may be negative (giving a file like -1234.png), and pages with the
					// same URL map to the same file name.
					int hashCode = homePageUrl.hashCode();

					try {

						h.setDrawingCacheEnabled(true);
						Bitmap cache = h.getDrawingCache();

						final int width = DensityUtils.dpToPx(this, 140);
						final int height = DensityUtils.dpToPx(this, 90);

						Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

						Canvas canvas = new Canvas(thumbnail);

						// One factor scales both axes to keep the aspect ratio. Example: a 1080 px
						// wide page at density 3 gives 420 px / 1080 = 0.389, so the 270 px tall
						// thumbnail holds about the top 694 px of the page.
						float scale = width / (float) h.getWidth();

						Matrix mat = new Matrix();

						Logger.logInfo("pre add window --- > " + thumbnail.getWidth() + "x" + thumbnail.getHeight() + " cache : " + cache.getWidth() + "x" + cache.getHeight() + " scale: " + scale);

						mat.setScale(scale, scale);

						canvas.drawBitmap(cache, mat, null);

						try {
							File outputFile = new File(getCacheDir(), hashCode + ".png");

							// An existing file is kept, so a later snapshot of the same URL does
							// not replace the earlier image.
							if (!outputFile.exists()) {
								outputFile.createNewFile();

								FileOutputStream fos = new FileOutputStream(outputFile);
								thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.flush();
								fos.close();
							}

						} catch (Exception e) {
						} finally {
							// Runs after the write attempt whether or not it failed, so the
							// drawing cache is switched off again.
							h.setDrawingCacheEnabled(false);

						}

					} catch (Exception e) {
					}

				}
			}
		}

	}

	private void resetNavigationState() {
		// 执行网页导航之前，重置滑动导航
	}

	/**
	 * Does nothing when the menu has never been built or is not showing.
	 */
	private void dismissMoreMenu() {
		if (moreMenu != null && moreMenu.isShowing()) {

			moreMenu.getContentView();
			moreMenu.dismiss();
		}
	}

	/**
	 * Built once on first use and reused. Toggle states are read from prefs only at build time;
	 * after that onClick flips each view's selected state itself.
	 */
	PopupWindow moreMenu;

	private void showMoreMenu() {
		if (moreMenu == null) { // 创建菜单视图并初始化状态
			View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_menu_more, null, false);
			contentView.findViewById(R.id.iv_exit_menu_more).setOnClickListener(this);
			contentView.findViewById(R.id.iv_settings_menu_more).setOnClickListener(this);
			contentView.findViewById(R.id.iv_share_menu_more).setOnClickListener(this);
			contentView.findViewById(R.id.iv_add_favorite_menu_more).setOnClickListener(this);
			contentView.findViewById(R.id.iv_favorite_history_menu_more).setOnClickListener(this);

			boolean fullscreen = BrowserPrefs.isFullscreen(this);
			contentView.findViewById(R.id.iv_fullscreen_mode_menu_more).setOnClickListener(this);
			contentView.findViewById(R.id.iv_fullscreen_mode_menu_more).setSelected(fullscreen);

			boolean nohistoryMode = BrowserPrefs.isNoHistoryMode(this);
			contentView.findViewById(R.id.iv_no_history_menu_more).setOnClickListener(this);
			contentView.findViewById(R.id.iv_no_history_menu_more).setSelected(nohistoryMode);

			boolean noImageMode = BrowserPrefs.isNoImageMode(this);
			contentView.findViewById(R.id.iv_no_image_mode_menu_more).setOnClickListener(this);
			contentView.findViewById(R.id.iv_no_image_mode_menu_more).setSelected(noImageMode);

			Logger.logInfo("showMoreMenuPopupWindow --- > " + this.currentPage.getHomePageUrl());

			// Greys out bookmarking for the home_page_url page. 0.47058824 equals 120/255,
			// matching dimAlpha over fullAlpha.
			if (currentPage == null || "home_page_url".equals(currentPage.getHomePageUrl())) {
				ViewHelper.setAlpha(contentView.findViewById(R.id.iv_add_favorite_menu_more), 0.47058824f);

				contentView.findViewById(R.id.iv_add_favorite_menu_more).setEnabled(false);

			} else {
				ViewHelper.setAlpha(contentView.findViewById(R.id.iv_add_favorite_menu_more), 1);

				contentView.findViewById(R.id.iv_add_favorite_menu_more).setEnabled(true);

			}

			// Focusable=true together with a background drawable lets a tap outside the popup
			// dismiss it.
			moreMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			moreMenu.setAnimationStyle(android.R.style.Animation_InputMethod);
			moreMenu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			moreMenu.setBackgroundDrawable(new BitmapDrawable());// 点击外面的controlView消失
			moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Undoes what showMoreMenu and the more button set. In fullscreen it also
					// hides the toolbar and header again.
					maskView.setVisibility(View.GONE);
					btnMore.setSelected(false);
					if (BrowserPrefs.isFullscreen(BrowserActivity.this)) {
						findViewById(R.id.toolbar1).setVisibility(View.GONE);
						currentPage.refreshHeaderLayout(true);

					}
				}
			});
		}

		// Repeats the favorite-item check on every show, because the reused popup keeps the state
		// from its last display.
		View contentView = moreMenu.getContentView();
		if (currentPage == null || "home_page_url".equals(currentPage.getHomePageUrl())) {

			ViewHelper.setAlpha(contentView.findViewById(R.id.iv_add_favorite_menu_more), 0.47058824f);

			contentView.findViewById(R.id.iv_add_favorite_menu_more).setEnabled(false);

		} else {

			ViewHelper.setAlpha(contentView.findViewById(R.id.iv_add_favorite_menu_more), 1);

			contentView.findViewById(R.id.iv_add_favorite_menu_more).setEnabled(true);

		}

		maskView.setVisibility(View.VISIBLE);
		// With Gravity.BOTTOM, y is measured up from the bottom edge, so the popup sits btnMore's
		// height above it, clear of the toolbar.
		moreMenu.showAtLocation(btnMore, Gravity.BOTTOM, 0, btnMore.getHeight());

	}

	/**
	 * The buttons start dimmed and home starts disabled until the first updateToolbar call
	 * brightens them.
	 */
	private void initToolbar() {
		btnBack = (ImageView) findView(R.id.btnBack1);
		btnForward = (ImageView) findView(R.id.btnForward1);
		btnHome = (ImageView) findView(R.id.btnHome1);

		btnMore = (ImageView) findView(R.id.btnMore);
		// VERSION.SDK is the API level as a string; JELLY_BEAN is 16.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
			btnBack.setAlpha(dimAlpha);
			btnForward.setAlpha(dimAlpha);
			btnHome.setAlpha(dimAlpha);
		}
		btnHome.setEnabled(false);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetNavigationState();
				// Acts only on web history. Unlike the back key, it never consults backStack.
				if (currentPage != null && currentPage.isWebShowing()) {
					currentPage.goBack();

				}
			}
		});
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetNavigationState();

				if (currentPage != null && currentPage.canGoForward()) {
					currentPage.goForward();

				}
			}
		});

		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreMenu();
				btnMore.setSelected(true);
			}
		});
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPage != null) {
					// At the top or while web content shows, the search bar is hidden and the
					// toolbar refreshed through onFinishLoad. Otherwise one back handler is popped
					// and its result ignored.
					if (currentPage.isHeaderAtTop() || currentPage.isWebShowing()) {
						currentPage.showSearchBar(false);
						onFinishLoad();

					} else if (backStack != null && backStack.size() > 0) {
						BackHandler pop = backStack.pop();
						if (pop.handleBack()) {
							;
						}
					}
				}
			}
		});
		// Snapshots every page first so the page manager gets fresh names and thumbnails. Its
		// answer arrives in onActivityResult as request 10086.
		findView(R.id.rl_add_new_page).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetNavigationState();

				saveThumbnails();

				Logger.logInfo("add viewpage count 11 --- > " + webInfos.size());

				Intent intent = new Intent(BrowserActivity.this, AddWebviewActivity.class);

				intent.putExtra("loaded_url", webInfos);
				intent.putExtra("cur_index", pageContainer.indexOfChild(currentPage));

				BrowserActivity.this.startActivityForResult(intent, 10086);
			}
		});
	}

	/**
	 * Called when the settings result carries from_setting == 2.
	 */
	private void clearWebCaches() {
		if (pageContainer != null) {
			int childCount = pageContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childAt = pageContainer.getChildAt(i);
				if (childAt instanceof HomePageLayout) {
					HomePageLayout h = ((HomePageLayout) childAt);
					h.clearWebCache();
				}
			}
		}
	}

	/**
	 * index is a child position in pageContainer. Other children are set INVISIBLE rather than
	 * GONE, so they keep their layout. currentPage changes only when the child at index is a
	 * HomePageLayout.
	 */
	public void showPage(int index) {
		if (pageContainer != null) {
			Logger.logInfo("changed index --- > " + index);

			int childCount = pageContainer.getChildCount();
			for (int i = 0; i < childCount; i++) { //重置所有页面
				View childAt = pageContainer.getChildAt(i);

				if (i == index) {
					if (childAt instanceof HomePageLayout) {
						HomePageLayout h = ((HomePageLayout) childAt);
						currentPage = h;
					}
					childAt.setVisibility(View.VISIBLE);
				} else {
					childAt.setVisibility(View.INVISIBLE);

				}

			}

			updateToolbar(currentPage);
		}
	}

	public void addPage(Intent intent) {

		if (pageContainer != null) {
			if (pageContainer.getChildCount() >= 10) {
				Toaster.showToast(BrowserActivity.this, R.string.has_added_max_page);
			} else {
				if (intent != null && intent.getData() != null && currentPage != null) {

					String url = intent.getData().toString();
					Logger.logInfo("browser activity --- > " + url + " " + currentPage.getHomePageUrl());

					// 当前页面仍为首页时直接在当前页面打开网址
					if (!(url.startsWith("http")) || currentPage.getHomePageUrl().startsWith("http") || currentPage.canGoForward()) {
					} else {
						currentPage.openUrl(url);
						return;
					}

				}
				Logger.logInfo("add viewpage count 22 --- > " + currentPage + " " + hasInitialPage + " " + pageContainer.getChildCount());

				HomePageLayout newPage = (HomePageLayout) (LayoutInflater.from(this)).inflate(R.layout.webview_with_home_page, null, false);

				// Read from the activity's launch intent, not the intent passed in, with a fixed
				// class name used when the extra is absent.
				String scanClass = getIntent().getStringExtra("scan_class");
				if (scanClass == null) scanClass = "com.zxing.qr_codescan.MipcaActivityCapture";

				newPage.setmScanClassName(scanClass);

				FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

				// Appended last, so the new page's index equals the previous child count.
				pageContainer.addView(newPage, lp2);

				newPage.setOnFinishLoadListener(this);
				int indexOfChild = pageContainer.indexOfChild(newPage);

				int childCount = pageContainer.getChildCount();
				// Every other page is paused and hidden, and only the new one is shown and
				// resumed, so just one web view stays active.
				for (int i = 0; i < childCount; i++) { //重置所有页面，新添加一个页面
					View childAt = pageContainer.getChildAt(i);
					if (childAt instanceof HomePageLayout) {
						HomePageLayout h = ((HomePageLayout) childAt);
						if (indexOfChild != i) {
							h.pauseWebView();
							childAt.setVisibility(View.INVISIBLE);

						} else {
							childAt.setVisibility(View.VISIBLE);
							h.resumeWebView();

						}
					}
				}

				// Lets a long press on the new page's web view reach onCreateContextMenu.
				registerForContextMenu(newPage.getWebView());

				currentPage = newPage;

				// Opened only after currentPage points at the new page. A null intent, as from
				// addBlankPage, opens no URL.
				if (intent != null && intent.getData() != null) { //打开url
					currentPage.openUrl(intent.getData().toString());
				}
				if (pageCountText != null) {
					pageCountText.setText(pageContainer.getChildCount() + "");
				}
			}

		}

	}

	public void pushBackHandler(BackHandler h) {
		if (backStack == null) {
			backStack = new Stack<BackHandler>();
		}

		backStack.push(h);
	}

	public void setUploadCallback(ValueCallback<Uri> callback) {
		uploadCallback = callback;
	}

	/**
	 * Collects the views first and removes them afterwards, because removing by index one at a
	 * time shifts later indexes. Example: removing [1, 2] from four pages one by one would take
	 * the old pages 1 and 3. getChildAt returns null for an out-of-range index, and those entries
	 * are skipped.
	 */
	public void removePages(ArrayList<Integer> indexs) {
		if (pageContainer != null) {
			try {
				ArrayList<View> views = new ArrayList<View>();
				for (int i = 0; i < indexs.size(); i++) {
					View childAt = pageContainer.getChildAt(indexs.get(i));
					if (childAt instanceof WebView) {
						Logger.logInfo("add viewpage count 5555 --- > " + ((WebView) childAt).getUrl() + " " + String.valueOf(indexs.get(i)));

					}
					if (childAt != null) {
						views.add(childAt);

					}
				}
				for (View view : views) {
					pageContainer.removeView(view);
					if (view instanceof HomePageLayout) {
						((HomePageLayout) view).destroy();
					}
				}
			} catch (Exception e) {
				Logger.logInfo("add viewpage count 5555 --- > " + e);

			}
			// Runs even when removal threw, so the counter always matches the real child count.
			pageCountText.setText(pageContainer.getChildCount() + "");
		}
	}

	/**
	 * Created on the first fullscreen switch and reused for each later one.
	 */
	WindowManager.LayoutParams floatParams;
	ImageView floatButton;

	/**
	 * On enable, the floating button is added to the window manager and the toolbar is hidden. On
	 * disable, the button is removed and the toolbar shown. Either way the current page resizes
	 * through setFragmentHeight.
	 */
	void setFullscreen(boolean fullscreen) {
		if (fullscreen) { // 在非全屏和全屏两个状态下切换
			final WindowManager windowManager = getWindowManager();
			if (floatButton == null) {

				floatParams = new WindowManager.LayoutParams();
				floatParams.width = DensityUtils.dpToPx(this, 35);
				floatParams.height = DensityUtils.dpToPx(this, 35);

				// FLAG_NOT_FOCUSABLE keeps key and input focus with the activity window, so the
				// button does not take the back key.
				floatParams.flags = floatParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;// 不需要获取焦点

				floatParams.format = PixelFormat.RGBA_8888;

				// Starts at half the screen width, the same value a release on the positive side
				// snaps to.
				floatParams.x = getScreenWidth() / 2;
				floatParams.y = 210;

				floatButton = new ImageView(this);
				floatButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						findViewById(R.id.toolbar1).setVisibility(View.VISIBLE);
						currentPage.refreshHeaderLayout(false);

					}
				});

				floatButton.setOnTouchListener(new View.OnTouchListener() {

					// Captured on ACTION_DOWN so each MOVE can add the finger's raw-screen delta
					// to the button's starting position.
					float startParamX;
					float downX;
					float startParamY;
					float downY;

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						int action = event.getAction();
						float currentX = event.getRawX();
						float currentY = event.getRawY();
						switch (action & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN: {

							downX = currentX;
							downY = currentY;

							startParamX = floatParams.x;
							startParamY = floatParams.y;
							break;
						}
						case MotionEvent.ACTION_MOVE: {
							Logger.logInfo("update floatwindow --- >" + startParamX + " " + (currentX - downX));// 更新浮动窗口位置参数

							// Example: down at rawX 900 with x 540, move to rawX 700, so x becomes
							// 340.
							floatParams.x = (int) (startParamX + (currentX - downX));
							floatParams.y = (int) (startParamY + (currentY - downY));
							// 刷新
							windowManager.updateViewLayout(floatButton, floatParams);
							break;
						}
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP: {
							// Snaps by sign. With a 1080 px screen, x = -20 becomes -540 and x =
							// 300 becomes 540.
							if (floatParams.x < 0) {
								floatParams.x = -getScreenWidth() / 2;
							} else {
								floatParams.x = getScreenWidth() / 2;

							}
							windowManager.updateViewLayout(floatButton, floatParams);
							break;
						}
						}
						// Returning false leaves the event unconsumed, so the click listener still
						// sees taps.
						return false;
					}
				});
			}
			// Added on every enable; the disable branch and onDestroy remove it.
			windowManager.addView(floatButton, floatParams);
			floatButton.setBackgroundColor(0x33000000);
			int leftRightPadding = DensityUtils.dpToPx(this, 5);

			floatButton.setPadding(leftRightPadding, leftRightPadding, leftRightPadding, leftRightPadding);
			floatButton.setImageResource(R.drawable.selector_menu_fullscreen);

			findViewById(R.id.toolbar1).setVisibility(View.GONE);
		} else {
			if (floatButton != null) {
				WindowManager windowManager = getWindowManager();
				windowManager.removeView(floatButton);
			}
			findViewById(R.id.toolbar1).setVisibility(View.VISIBLE);

		}

		if (currentPage != null) {
			currentPage.setFragmentHeight(fullscreen);

		}

	}

	/**
	 * Order matters: the X5 SDK is prepared and the small-webview flag set before message 1
	 * triggers the first addPage.
	 */
	@Override
	protected void initViews() {
		startTime = System.currentTimeMillis();

		context = this;

		QbSdk.preInit(this);

		initTbsCore();

		startBackgroundService();

		maskView = (ImageView) findView(R.id.iv_mask_activity_browser);
		pageCountText = (TextView) findView(R.id.btn_add_new_page);

		Intent intent = getIntent();
		if (intent != null)
			try {
				// A launch intent without data throws NullPointerException here, which is caught
				// silently, leaving startUrl null.
				startUrl = new URL(intent.getData().toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {

			} catch (Exception e) {

				e.printStackTrace();
			}
		try {
			if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		} catch (Exception e) {
			e.printStackTrace();

		}
		pageContainer = (ViewGroup) findViewById(R.id.webView1);

		initToolbar();

		enableSmallWebView();

		// After a 10 ms delay, message 1 makes messageHandler call addPage(getIntent()) once
		// initViews has returned.
		messageHandler.sendEmptyMessageDelayed(1, 10);
	}

	/**
	 * Set at the start of initViews and subtracted in initData to log setup time.
	 */
	long startTime;

	public void addBlankPage() {
		addPage(null);
	}

	/**
	 * Called by a page when loading finishes, and by the home button. It dereferences currentPage,
	 * so a page must exist.
	 */
	@Override
	public void onFinishLoad() {
		currentPage.resetScrollLimit();
		updateToolbar(currentPage);
	}

	/**
	 * Request codes: 10086 is the page manager started from rl_add_new_page, 10087 and 0 deliver a
	 * chosen file to uploadCallback, and 10088 carries a settings result. A cancelled result
	 * always hands null to a pending upload callback and clears it, so the callback is answered
	 * only once. Every result is first handed to the fragments (the feed's detail returns 1998).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		TbsLog.d("SdkDemo", "onActivityResult, requestCode:" + requestCode + ",resultCode:" + resultCode);
		Logger.logInfo("on activityresult --- > " + resultCode + " " + requestCode);

		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 10086://webviews操作结果
				// The removal runs before the page switch, so need_open_webview counts positions
				// after the removal. Example: remove [0] and open 1 selects the old page 2.
				ArrayList<Integer> removeIndexes = intent.getIntegerArrayListExtra("need_remove_webview");

				// When the extra is absent, -1 is the default, and that value adds a blank page.
				int index = intent.getIntExtra("need_open_webview", -1);
				if (removeIndexes != null && removeIndexes.size() > 0) {
					removePages(removeIndexes);
				}
				Logger.logInfo("changed index 111 --- > " + index + " " + removeIndexes);

				Logger.logInfo("changed index 222 --- > " + index + " " + removeIndexes);

				if (index == -1) {
					addBlankPage();
				} else if (index >= 0) { //切换webview页面
					showPage(index);
				}

				break;
			case 10087:
				if (intent != null && intent.getData() != null) {
					intent.getData().getPath();
				}

				if (uploadCallback != null) {
					Uri data = null;

					if (intent != null && resultCode == RESULT_OK) {
						data = intent.getData();

					}
					uploadCallback.onReceiveValue(data);
					uploadCallback = null;
				}

				break;
			case 10088: //设置完成
				// Defaults to 0 when the extra is missing. Only 2 clears the caches.
				int clearType = intent.getIntExtra("from_setting", 0);

				if (clearType == 2) {
					clearWebCaches();
				}

				break;
			case 0:
				if (uploadCallback != null) {
					Uri data = null;

					if (intent != null && resultCode == RESULT_OK) {
						data = intent.getData();

					}
					uploadCallback.onReceiveValue(data);
					uploadCallback = null;
				}
				break;
			default:
				break;
			}
		} else if (RESULT_CANCELED == resultCode) {
			if (uploadCallback != null) {
				uploadCallback.onReceiveValue(null);
				uploadCallback = null;

			}
		}
	}

	/**
	 * Handles the more-menu items. Every branch except the exit branch dismisses the menu.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_exit_menu_more) { // 退出应用程序

			// Ends the process at once; no finish or destroy callbacks run.
			Process.killProcess(Process.myPid());
		} else if (id == R.id.iv_settings_menu_more) { // 设置
			dismissMoreMenu();
			startActivityForResult(new Intent(BrowserActivity.this, BrowserSettings.class), 10088);
		} else if (id == R.id.iv_share_menu_more) { // 分享
			dismissMoreMenu();
			Intent intents = new Intent(android.content.Intent.ACTION_SEND);
			if (currentPage.getHomePageUrl().equals("home_page_url")) {
				Toaster.showToast(this, getString(R.string.need_not_share_first_page));
			} else {
				intents.setType("text/*");
				// Shares the page's home URL as plain text through the system chooser.
				intents.putExtra(android.content.Intent.EXTRA_TEXT, currentPage.getHomePageUrl());
				startActivity(Intent.createChooser(intents, getString(R.string.choose_the_way_to_share)));
			}
		} else if (id == R.id.iv_add_favorite_menu_more) { // 添加书签
			dismissMoreMenu();
			if (currentPage != null && currentPage.getHomePageUrl() != null && !currentPage.getHomePageUrl().equals("home_page_url")) {
				BrowserWebInfo browserWebInfo = new BrowserWebInfo();
				browserWebInfo.name = currentPage.getTitle();
				browserWebInfo.url = currentPage.getHomePageUrl();
				browserWebInfo.date = System.currentTimeMillis();
				browserWebInfo.type = 101;

				favoriteStore.insert(browserWebInfo);

				Toaster.showToast(this, getString(R.string.toast_favorite_web_added));
			}
		} else if (id == R.id.iv_favorite_history_menu_more) { // 书签及历史记录列表
			startActivity(new Intent(this, FavoriteHistoryActivity.class));
			dismissMoreMenu();
		} else if (id == R.id.iv_fullscreen_mode_menu_more) { // 切换全屏模式
			// Flips the selected state, then applies the new value. Example: unselected becomes
			// selected, so fullscreen turns on and the enabled toast shows.
			boolean isSelected = view.isSelected();
			view.setSelected(!isSelected);
			applyFullscreenMode(view.isSelected());

			if (view.isSelected()) Toaster.showToast(BrowserActivity.this, getString(R.string.toast_fullscreen_mode_enabled));
			else Toaster.showToast(BrowserActivity.this, getString(R.string.toast_fullscreen_mode_disabled));
			dismissMoreMenu();
		} else if (id == R.id.iv_no_history_menu_more) { // 切换无历史模式
			boolean isSelected = view.isSelected();
			view.setSelected(!isSelected);
			setNoHistoryMode(view.isSelected());

			if (view.isSelected()) Toaster.showToast(BrowserActivity.this, R.string.toast_no_history_mode_enabled);
			else {
				Toaster.showToast(BrowserActivity.this, R.string.toast_no_history_mode_disabled);
			}

			dismissMoreMenu();
		} else if (id == R.id.iv_no_image_mode_menu_more) { // 切换无图模式
			boolean isSelected = view.isSelected();
			view.setSelected(!isSelected);
			setNoImageMode(view.isSelected());

			if (view.isSelected()) Toaster.showToast(BrowserActivity.this, R.string.toast_no_image_mode_enabled);
			else {
				Toaster.showToast(BrowserActivity.this, R.string.toast_no_image_mode_disabled);
			}
			dismissMoreMenu();
		}
	}

	/**
	 * requestFeature is only allowed before the content view is set, so both window calls come
	 * before super.onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		Logger.logInfo("on new intent --- > 1 " + getIntent() + " " + savedInstanceState);

		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		// onResume makes the same call, so a fresh start reports it twice.
		MobclickAgent.onResume(this); // 统计时长

	}

	/**
	 * Uses the web view's hit test. extra is the URL of the pressed image or link. Images offer
	 * save or copy; plain links offer open-in-new-page or copy. Other hit types show nothing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Logger.logInfo("on create context menu ? --- > " + v + " " + menuInfo);
		if (v instanceof WebView) {
			WebView webView = (WebView) v;
			WebView.HitTestResult result = webView.getHitTestResult();
			if (null == result) return;
			int type = result.getType();
			Logger.logInfo("context menu type --- >" + type);

			final SimpleChooseDialog simpleChooseDialog = new SimpleChooseDialog(this);
			final String extra = result.getExtra();
			if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				String[] dataArray = { getString(R.string.save_to_phone), getString(R.string.copy_url) };

				simpleChooseDialog.hideTitleBar().setChoices(dataArray, -1, new SimpleChooseDialog.OnChoiceListener() {

					@Override
					public void onChoiceSelected(int whichChoice, View clickedView) {
						if (whichChoice == 0) {
							// Downloads off the main thread and shows the outcome in a toast from
							// onPostExecute.
							new SaveImageTask(BrowserActivity.this, extra).execute(new String[0]);
						} else {

							ClipboardManager clipboardManager = (ClipboardManager) BrowserActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
							// Older API levels use the deprecated setText, since ClipData arrived
							// in HONEYCOMB.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 根据当前系统的版本决定复制网址到剪贴板
								android.content.ClipData clipData = ClipData.newPlainText(null, extra);
								clipboardManager.setPrimaryClip(clipData);

							} else {
								clipboardManager.setText(extra);
							}
							Toaster.showToast(BrowserActivity.this, "已复制网址到剪贴板");

						}
						simpleChooseDialog.dismiss();
					}
				});
				simpleChooseDialog.show();

			} else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {

				String[] dataArray = { getString(R.string.open_on_new_window), getString(R.string.copy_url) };

				simpleChooseDialog.hideTitleBar().setChoices(dataArray, -1, new SimpleChooseDialog.OnChoiceListener() {

					@Override
					public void onChoiceSelected(int whichChoice, View clickedView) {
						if (whichChoice == 0) {
							Intent intent = new Intent();
							intent.setData(Uri.parse(extra));
							// Goes through addPage's rules, so at the 10-page limit only a toast
							// appears.
							addPage(intent);
						} else {
							ClipboardManager clipboardManager = (ClipboardManager) BrowserActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 根据当前系统的版本决定复制网址到剪贴板
								android.content.ClipData clipData = ClipData.newPlainText(null, extra);
								clipboardManager.setPrimaryClip(clipData);

							} else {
								clipboardManager.setText(extra);
							}
							Toaster.showToast(BrowserActivity.this, "已复制网址到剪贴板");
						}
						simpleChooseDialog.dismiss();

					}

				});
				simpleChooseDialog.show();
			}
		}

	}

	/**
	 * Raw AsyncTask: doInBackground calls saveImage, and onPostExecute toasts the returned
	 * message. Any failure inside saveImage becomes a save_failed message instead of an exception.
	 */
	public static class SaveImageTask extends AsyncTask {

		private Context context;
		private String imageurl;

		public SaveImageTask(Context context, String imgurl) {
			this.context = context;
			this.imageurl = imgurl;
		}

		protected String saveImage(String... params) {
			String resultMessage = null;

			try {
				String sdCard = Environment.getExternalStorageDirectory().toString();
				File dir = new File(sdCard + "/Download");
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// Takes everything from the last dot. Values longer than 4 characters become .jpg:
				// a.png keeps .png, a.jpeg gives .jpg, and host.com/img?id=3 gives .jpg. With no
				// dot, substring(-1) throws and the catch reports failure.
				int idx = imageurl.lastIndexOf(".");
				String ext = imageurl.substring(idx);
				if (ext.length() > 4) {
					ext = ".jpg";
				}

				// The current time in milliseconds names the file, so repeated saves get distinct
				// names.
				File file = new File(dir, new Date().getTime() + ext);
				InputStream inputStream = null;

				URL url = new URL(imageurl);

				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("GET");
				urlConn.setConnectTimeout(20 * 1000);
				// A non-200 response leaves inputStream null. The read below then throws, and the
				// catch reports failure.
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = urlConn.getInputStream();
				}

				byte[] buffer = new byte[4096];
				int len = 0;
				FileOutputStream outStream = new FileOutputStream(file);
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				outStream.flush();
				outStream.close();
				inputStream.close();
				urlConn.disconnect();

				resultMessage = context.getString(R.string.save_image_to) + file.getAbsolutePath();
			} catch (Exception e) {
				resultMessage = context.getString(R.string.save_failed) + " ";
				Logger.logInfo("on long pressed image --- > " + e);
				e.printStackTrace();
			}

			return resultMessage;
		}

		/**
		 * Toasts whichever message saveImage produced.
		 */
		protected void showSaveResult(String result) {
			super.onPostExecute(result);

			Toaster.showToast(context, result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return saveImage();
		}

		@Override
		protected void onPostExecute(Object result) {
			showSaveResult((String) result);

		}
	}

	/**
	 * Removes the floating button only while it is attached (getParent non-null), destroys every
	 * page, then releases the cache manager, ignoring its exceptions.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (floatButton != null && floatButton.getParent() != null) {
			getWindowManager().removeView(floatButton);
		}
		if (pageContainer != null) {
			int childCount = pageContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childAt = pageContainer.getChildAt(i);
				if (childAt instanceof HomePageLayout) {
					HomePageLayout h = ((HomePageLayout) childAt);
					h.destroy();
				}
			}
		}
		try {
			WebCacheManager.getInstance(this).release();

		} catch (Exception e) {
		}

	}

	/**
	 * Back goes first to web history, then to the most recently pushed BackHandler. If that
	 * handler returns false, the key falls through to super. With no handler left, the process is
	 * killed, but only when the event's action is KeyEvent.ACTION_UP.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.logInfo("onbackpressed --- > " + backStack);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentPage != null && currentPage.isWebShowing()) {
				currentPage.goBack();
				// The toolbar refreshes right away only on API 16 and above.
				if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
					updateToolbar(currentPage);
				}
				return true;
			} else if (backStack != null && backStack.size() > 0) {
				BackHandler pop = backStack.pop();
				if (pop.handleBack()) {
					Logger.logInfo("onbackpressed --- > " + backStack.size());

					return true;
				}
			} else {
				if (KeyEvent.ACTION_UP == event.getAction()) {
					Process.killProcess(Process.myPid());
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With a URL and an existing page, this adds a new page. At the 10-page limit it opens the URL
	 * in the current page instead of showing addPage's toast.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.logInfo("on new intent --- > " + intent);

		if (intent != null && currentPage != null && intent.getData() != null) {
			if (pageContainer.getChildCount() >= 10) {
				currentPage.openUrl(intent.getData().toString());
			} else {
				addPage(intent);

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only the visible page is paused here; addPage already paused the others.
		if (currentPage != null) currentPage.pauseWebView();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Logger.logInfo("on new intent --- > 2 " + getIntent());
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
		if (currentPage != null) {

			currentPage.resumeWebView();
			updateToolbar(currentPage);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (keepState) {
			super.onSaveInstanceState(outState);
		}
	}

	/**
	 * what 1 adds the page for the launch intent. what 0, when outputHtmlEnabled, opens the next
	 * numbered file (htmlIndex 0 gives 0.html, then 1.html); when it is off, the method returns
	 * before the super call.
	 */
	private Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				addPage(getIntent());

				break;
			case 0:
				if (outputHtmlEnabled) {
					String fileUrl = "file:///sdcard/outputHtml/html/" + Integer.toString(htmlIndex) + ".html";
					if (currentPage != null) currentPage.openUrl(fileUrl);
					htmlIndex++;
				} else {
					return;
				}

				break;
			}
			super.handleMessage(msg);
		}
	};
	boolean[] settingFlags = new boolean[] { true, true, true, true, false, false, true };
	private TEST_ENUM_FONTSIZE fontSize = TEST_ENUM_FONTSIZE.FONT_SIZE_NORMAL;
	private final int startIndex = 0;
	private final int endIndex = 108;
	private int htmlIndex = 0;

	private enum TEST_ENUM_FONTSIZE {
		//@formatter:off  
	    FONT_SIZE_SMALLEST, FONT_SIZE_SMALLER, FONT_SIZE_NORMAL, FONT_SIZE_LARGER, FONT_SIZE_LARGEST;  
	    //@formatter:on  
	}

	/**
	 * screenWidth is set before setFullscreen, because the floating button's x is computed from
	 * it.
	 */
	@Override
	protected void initData() {
		if (favoriteStore == null) {
			favoriteStore = FavoriteDatabase.getInstance(getApplication());
		}

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		screenWidth = metrics.widthPixels;

		setFullscreen(BrowserPrefs.isFullscreen(this));

		Logger.logInfo("browser init complete --- > " + (System.currentTimeMillis() - startTime));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_browser;
	}

	/**
	 * Same id as pageContainer, so pages and fragments share one container.
	 */
	@Override
	protected int getFragmentContainerId() {
		return R.id.webView1;
	}

}
