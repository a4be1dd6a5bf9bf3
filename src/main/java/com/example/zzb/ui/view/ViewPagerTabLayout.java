/*
 * A vertical strip of equal-width tabs above a sliding indicator, kept in step with a ViewPager.
 * setupTabs builds text tabs and adds the indicator and a 1 dp line directly to this layout.
 * setupIconsWithSelection builds icon tabs and puts the indicator in a 2 dp FrameLayout over a 1
 * px divider. Whichever of tabTitles or tabIcons is set decides the branch in onMeasure and
 * setIndicatorProgress, which size the indicator to one tab and shift it by page position. Clicks
 * switch pages only after setViewPager; page events then move the indicator, restyle the tabs and
 * notify the listeners.
 */
package com.example.zzb.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.launcher3d.common.DensityUtils;
import com.jalvaza.launcher3d.common.Logger;
import com.nineoldandroids.view.ViewHelper;
import com.example.zzb.baseframework.R;

import java.util.ArrayList;

public class ViewPagerTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Reassigned by each setup call. onClick and onPageSelected read the most recent container.
	 */
	LinearLayout tabContainer;

	private ViewPager viewPager;

	private String[] tabTitles;

	private ImageView indicator;

	private ArrayList<OnTabSelectListener> listeners;

	/**
	 * Used by setupTabs for the indicator and the bottom line, and by onPageSelected as the
	 * selected tab's text colour.
	 */
	private int indicatorColor = 0xff00c9b1;

	private int[] tabIcons;

	public ViewPagerTabLayout(Context context) {
		super(context);
		init();
	}

	public ViewPagerTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ViewPagerTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;
		// This layout becomes the pager's only page change listener and replaces any set before.
		viewPager.setOnPageChangeListener(this);
	}

	public interface OnTabSelectListener {
		/**
		 * onPageSelected passes -1 as position and the newly selected page as preferPosition.
		 */
		void onTabSelected(int position, int preferPosition);
	}

	public void addTabSelectListener(OnTabSelectListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<OnTabSelectListener>();
		}
		listeners.add(listener);
	}

	public void setupIcons(int[] tabIcons, int indicatorColor, int dividerColor) {
		setupIconsWithSelection(tabIcons, indicatorColor, dividerColor, 0);
	}

	public void setupIconsWithSelection(int[] tabIcons, int indicatorColor, int dividerColor, int selection) {
		this.tabIcons = tabIcons;
		Context context = getContext();

		tabContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(params);
		addView(tabContainer);
		for (int i = 0; i < tabIcons.length; i++) {
			ImageView view = new ImageView(context);
			// Only the icon at selection starts in the selected state, so a state-list drawable
			// can show which icon is selected.
			if (i == selection) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setImageResource(tabIcons[i]);
			// Zero width with weight 1 splits the row equally among the icons; each icon is 48 dp
			// tall.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams( 0, DensityUtils.dpToPx(getContext(), 48));
	          params1.weight = 1;  
	          params1.gravity = Gravity.CENTER;  
			view.setLayoutParams(params1);
			int padding = DensityUtils.dpToPx(getContext(), 15);
			view.setPadding(padding, padding, padding, padding);
			view.setOnClickListener(this);
			tabContainer.addView(view);
		}

		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 2)));
		addView(layout);

		ImageView view = new ImageView(context);
		// A 1 px divider at the bottom of the 2 dp frame; the 2 px indicator added next is drawn
		// over it.
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		params1.gravity = Gravity.BOTTOM;
		view.setLayoutParams(params1);
		view.setBackgroundColor(dividerColor);
		layout.addView(view);

		indicator = new ImageView(context);
		this.indicatorColor = indicatorColor;
		indicator.setBackgroundColor(this.indicatorColor);
		// The indicator starts with zero width; onMeasure sets it to one tab's width.
		FrameLayout.LayoutParams pm = new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 0), 2);
		pm.gravity = Gravity.BOTTOM;
		indicator.setLayoutParams(pm);
		layout.addView(indicator);

	}

	@Override
	public void onClick(View v) {
		// The page is the child's position in the current container; a view outside it gives -1
		// and is ignored.
		int index = tabContainer.indexOfChild(v);
		if (index == -1 || viewPager == null) {
			return;
		}
		viewPager.setCurrentItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is read after super.onMeasure, when it is valid. For example, 1080 px / 4 tabs
		// gives 270 px. Integer division drops the remainder: 1080 / 7 gives 154.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Logger.logInfo("measure full screen --- > " + this.getMeasuredWidth());
		if (tabTitles != null && indicator != null) {
			int measuredWidth = getMeasuredWidth();
			int oneElementWidth = measuredWidth / tabTitles.length;
			// This cast matches the indicator's parent in title mode, which is this LinearLayout.
			// The title branch is checked first.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
			params.width = oneElementWidth;
			indicator.requestLayout();
		} else if (tabIcons != null && indicator != null) {
			int measuredWidth = getMeasuredWidth();
			int oneElementWidth = measuredWidth / tabIcons.length;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
			params.width = oneElementWidth;
			indicator.requestLayout();
			Logger.logInfo("indicator width --- > " + params.width + " " + params.height);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Logger.logInfo("update viewpager data 1 --- > " + state + "  ");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// For example, page 1 scrolled a quarter of the way gives 1.25. With 270 px tabs, the
		// indicator moves to 337.5 px.
		setIndicatorProgress( position + positionOffset );
	}

	@Override
	public void onPageSelected(int position) {
		// The selected TextView takes indicatorColor and the others R.color.black; for ImageViews,
		// only the selected state changes.
		int childCount = tabContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = tabContainer.getChildAt(i);
			if (child instanceof TextView) {
				TextView title = (TextView) child;
				if (i == position) {
					title.setTextColor(indicatorColor);
				} else {
					title.setTextColor(getContext().getResources().getColor(R.color.black));
				}
			} else if (child instanceof ImageView) {
				ImageView icon = (ImageView) child;
				if (i == position) {
					icon.setSelected(true);
				} else {
					icon.setSelected(false);
				}
			}
		}
		if (listeners != null) {
			for (OnTabSelectListener listener : listeners) {
				listener.onTabSelected(-1, position);
			}
		}
	}

	/**
	 * Each indicator setter does nothing until a setup call has created the indicator.
	 */
	public void setIndicatorBackground(Drawable background) {
		if (indicator != null) {
			indicator.setBackgroundDrawable(background);
		}
	}

	public void setIndicatorBackgroundColor(int color) {
		if (indicator != null) {
			// The colour is stored too, so the selected tab's text in onPageSelected matches the
			// indicator.
			this.indicatorColor = color;
			indicator.setBackgroundColor(color);
		}
	}

	public void setIndicatorBackgroundResources(int resId) {
		if (indicator != null) {
			indicator.setBackgroundResource(resId);
		}
	}

	public void setIndicatorHeight(int height) {
		if (indicator != null) {
			// Height is given in dp. The indicator's parent is this LinearLayout after setupTabs and
			// a FrameLayout after the icon setup, so only the common params type is used.
			ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
			layoutParams.height = DensityUtils.dpToPx(getContext(), height);
			indicator.requestLayout();
		}
	}

	public void setIndicatorProgress(float progress) {
		// Progress is clamped to the tab range: -0.1 becomes 0, and with 3 tabs, 3.0 becomes 2.
		if (progress < 0) {
			progress = 0;
		}

		if (tabTitles != null) {
			if (progress >= tabTitles.length) {
				progress = tabTitles.length - 1;
			}
			int oneElementWidth = getMeasuredWidth() / tabTitles.length;
			ViewHelper.setTranslationX(indicator, progress * oneElementWidth);
		} else if (tabIcons != null) {
			if (progress >= tabIcons.length) {
				progress = tabIcons.length - 1;
			}
			int oneElementWidth = getMeasuredWidth() / tabIcons.length;
			ViewHelper.setTranslationX(indicator, progress * oneElementWidth);
		}
	}

	/**
	 * Only stores the colour; the current indicator is not repainted, but later setupTabs calls
	 * and text colouring use it.
	 */
	public void setmIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
	}

	public void setupTabs(String[] tabTitles) {
		this.tabTitles = tabTitles;
		Context context = getContext();

		tabContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(params);
		addView(tabContainer);

		for (int i = 0; i < tabTitles.length; i++) {
			TextView view = new TextView(context);
			view.setText(tabTitles[i]);
			LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			pm.weight = 1;
			pm.gravity = Gravity.CENTER;
			view.setLayoutParams(pm);
			view.setGravity(Gravity.CENTER);
			view.setOnClickListener(this);
			tabContainer.addView(view);
		}
		indicator = new ImageView(context);
		indicator.setBackgroundColor(indicatorColor);
		// The indicator is 3 dp tall and has zero width until onMeasure sizes it.
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams( DensityUtils.dpToPx(context, 0), DensityUtils.dpToPx(context, 3));
		indicator.setLayoutParams(pm);
		addView(indicator);
		ImageView view = new ImageView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 1)));
		// A 1 dp line under the indicator, drawn in the same colour.
		view.setBackgroundColor(indicatorColor);
		addView(view);
	}
}
