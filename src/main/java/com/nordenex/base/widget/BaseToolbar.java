/*
 * Holds the four views of an inflated toolbar layout and sets their text, icons, visibility and
 * click listeners. bindView must run first, because every other method uses the fields it fills.
 * If the layout lacks one of the ids, that field is left null.
 */
package com.nordenex.base.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordenex.base.R;

/**
 * 通用 toolbar：左边返回按钮，标题，右边按钮和菜单按钮
 */
public class BaseToolbar {
  private ImageButton leftButton;
  private TextView titleView;
  private ImageButton rightButton;
  private ImageButton menuButton;

  public void bindView(View toolbar) {
    leftButton = (ImageButton) toolbar.findViewById(R.id.imb_toolbar_left);
    titleView = (TextView) toolbar.findViewById(R.id.txv_toolbar_title);
    rightButton = (ImageButton) toolbar.findViewById(R.id.imb_toolbar_right);
    menuButton = (ImageButton) toolbar.findViewById(R.id.imb_toolbar_menu);
  }

  /**
   * One listener serves all three buttons and can tell them apart by view id.
   */
  public void setOnClickListener(View.OnClickListener listener) {
    leftButton.setOnClickListener(listener);
    rightButton.setOnClickListener(listener);
    menuButton.setOnClickListener(listener);
  }

  public void setLeftClickListener(View.OnClickListener listener) {
    // Replaces only the left button's listener, including one set earlier by setOnClickListener.
    leftButton.setOnClickListener(listener);
  }

  public void setTitle(int resId) {
    titleView.setText(resId);
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  public void setNavigationVisibility(int visibility) {
    // visibility is a View constant: VISIBLE, INVISIBLE or GONE.
    leftButton.setVisibility(visibility);
  }

  public void setLeftIcon(int res) {
    leftButton.setImageResource(res);
    // Setting an icon also shows the button, so a button hidden in the layout appears once it gets
    // an icon.
    leftButton.setVisibility(View.VISIBLE);
  }

  public void setRightIcon(int res) {
    rightButton.setImageResource(res);
    rightButton.setVisibility(View.VISIBLE);
  }

  public void setMenuIcon(int res) {
    menuButton.setImageResource(res);
    menuButton.setVisibility(View.VISIBLE);
  }
}
