/*
 * Lets a fragment drive the host activity's toolbar: the title, the back button's visibility and
 * click handler, and the icons of the left, right and menu buttons.
 */
package com.nordenex.base.listener;

import android.view.View;

/**
 * Fragment 操作宿主 Activity 的 toolbar
 */
public interface OnToolbarAction {

  void setTitle(String title);

  void setNavigationVisibility(int visibility);

  void setToolbarTitle(String title);

  void setToolbarLeftClickListener(View.OnClickListener listener);

  void setToolbarLeftIcon(int res);

  void setToolbarRightIcon(int res);

  void setToolbarMenuIcon(int res);
}
