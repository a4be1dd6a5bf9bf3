/*
 * Base activity that hosts fragments in one container, wraps a toolbar, forwards activity results
 * to fragments and decides what the back key does. showFragment finds a fragment by its class-name
 * tag or instantiates it, then replaces the container's content and pushes a back-stack entry. The
 * toolbar setters only work after initToolbar has stored a BaseToolbar; before that they just log
 * an error. onBackPressed first offers the key to the topmost visible BaseFragment, then pops the
 * back stack, then applies the double-back and move-to-back hooks, and otherwise finishes.
 */
package com.nordenex.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.jalvaza.android.utils.EmptyUtils;
import com.jalvaza.android.utils.ToastUtils;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.nordenex.base.R;
import com.nordenex.base.listener.OnFragmentInteractionListener;
import com.nordenex.base.listener.OnToolbarAction;
import com.nordenex.base.widget.BaseToolbar;

import java.util.List;

/**
 * 父类Activity
 */

public abstract class BaseActivity extends FragmentActivity implements OnFragmentInteractionListener, OnToolbarAction {
  private static final String TAG = BaseActivity.class.getSimpleName();
  /**
   * Time in milliseconds of the press that last showed the double-back toast; it is 0 until then,
   * so the first press always falls outside the 2000 ms window.
   */
  private long lastBackPressTime = 0;//上一次点击返回键的时间
  /**
   * 控制Fragment 的容器
   */
  private int fragmentContainerId = 0;
  private BaseToolbar toolbar = null;
  private Fragment currentFragment;
  /**
   * Only the left toolbar button is handled, and it behaves exactly like the back key.
   */
  private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (R.id.imb_toolbar_left == v.getId()) {
        onBackPressed();
      }

    }
  };

  /**
   * 以递归的方式处理子Fragment
   *
   * @param fragment    父Fragment
   * @param requestCode
   * @param resultCode
   * @param data
   */
  private void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
    // Masks to the low 16 bits; onActivityResult only calls this when the high bits are zero, so
    // the code reaches the fragment unchanged. Each fragment gets the result before its children,
    // depth first.
    fragment.onActivityResult(0xFFFF & requestCode, resultCode, data);
    // Recursion ends at a fragment whose child manager reports no fragments.
    List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
    if (childFragments != null) {
      for (Fragment frg : childFragments) {

        if (frg != null)
          dispatchActivityResult(frg, requestCode, resultCode, data);
      }
    }
  }

  @Override
  public void setTitle(int resId) {
    // toolbar stays null until initToolbar runs, so calls made earlier only log and change
    // nothing.
    if (EmptyUtils.isNotEmpty(toolbar)) {
      toolbar.setTitle(resId);
    } else {
      Log.e(TAG, "toolbar 未初始化");
    }
  }

  /**
   * 获取fragment 容器id
   *
   * @return
   */
  protected abstract int getFragmentContainerId();

  /**
   * 通过资源ID 获取view
   *
   * @param resId 资源id
   * @param <T>
   * @return
   */
  protected <T> T findViewByResId(int resId) {
    // Unchecked cast: a wrong T fails with ClassCastException only where the caller assigns the
    // result.
    return (T) findViewById(resId);
  }

  @Override
  public void setToolbarLeftClickListener(View.OnClickListener listener) {
    if (EmptyUtils.isNotEmpty(toolbar)) {
      toolbar.setLeftClickListener(listener);
    } else {
      Log.e(TAG, "toolbar 未初始化");
    }
  }

  /**
   * 按两遍返回退出程序
   *
   * @return
   */
  protected boolean isDoubleBackToExit() {
    // With the default false, a back press that neither a fragment nor the back stack consumes
    // finishes the activity.
    return false;
  }

  /**
   * 两秒内再次点击返回键时调用
   */
  protected void onRepeatBackPressed() {

  }

  /**
   * 为 true 时不弹出 Fragment 回退栈
   *
   * @return
   */
  protected boolean isBackStackPopEnabled() {
    // Returning true stops onBackPressed from popping the back stack, so every press falls through
    // to the exit handling.
    return false;
  }

  /**
   * 点击返回键时,是否将任务移到后台
   *
   * @return
   */
  protected boolean shouldMoveTaskToBack() {
    // Consulted only when isDoubleBackToExit returns true; it then replaces the toast and repeat
    // logic with moveTaskToBack.
    return false;
  }

  protected void initToolbar(View toolbar) {
    this.toolbar = new BaseToolbar();
    this.toolbar.bindView(toolbar);//此处需要先保存一下引用，然后方可设置点击事件。
    this.toolbar.setOnClickListener(toolbarClickListener);
  }

  public BaseToolbar getToolbar() {
    return toolbar;
  }

  /**
   * 显示Fragment
   *
   * @param frgName    Fragment名，也是Tag
   * @param argsBundle 参数
   */
  public void showFragment(String frgName, Bundle argsBundle) {
    // 0 means the id has not been fetched yet; after a valid id is fetched it is cached, while a
    // result of 0 leaves the field at 0 so the next call asks again.
    if (0 == fragmentContainerId) {
      fragmentContainerId = getFragmentContainerId();
      if (0 >= fragmentContainerId) {
        Log.e(TAG, "未设置Fragment容器，无法填充Fragment");
        return;
      }
    }
    // frgName is both the class name and the tag, so an existing instance is reused and argsBundle
    // is then ignored.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(frgName);
    if (EmptyUtils.isEmpty(fragment)) {
      try {
        Log.d(TAG, "new Fragment:" + frgName);
        // instantiate throws if the class cannot be found or created; the exception is logged,
        // fragment stays null and no transaction runs.
        fragment = Fragment.instantiate(this, frgName, argsBundle);
      } catch (Exception e) {
        e.printStackTrace();
        Log.e(TAG, "frgName错误，找不到该fragment");
      }
    }


    if (EmptyUtils.isNotEmpty(fragment)) {
      FragmentTransaction ft = getSupportFragmentManager()
          .beginTransaction();
      ft.replace(fragmentContainerId, fragment, frgName);
      // Each successful call pushes one entry, even when the same fragment is shown again;
      // onBackPressed relies on this count.
      ft.addToBackStack(null);
      ft.commit();
    }
    // Assigned even when instantiation failed, in which case it becomes null.
    currentFragment = fragment;
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every attached fragment, and every one of its descendants, receives each result of a request
    // the activity started. Fragments must therefore check requestCode themselves. A request a
    // support Fragment started itself (its index in the high 16 bits) is routed by the superclass
    // to that fragment alone.
    super.onActivityResult(requestCode, resultCode, data);
    List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
    // A negative requestCode also gives a nonzero shift and is not dispatched.
    if ((requestCode >> 16) == 0 && EmptyUtils.isNotEmpty(fragments)) {
      for (Fragment frg : fragments) {
        if (EmptyUtils.isNotEmpty(frg))
          dispatchActivityResult(frg, requestCode, resultCode, data);//递归调用
      }
    }
  }


  /**
   * 显示toolbar 左边图标
   *
   * @param res 图标id
   */
  @Override
  public void setToolbarLeftIcon(int res) {
    if (EmptyUtils.isNotEmpty(toolbar)) {
      toolbar.setLeftIcon(res);
    } else {
      Log.e(TAG, "toolbar 未初始化");
    }
  }

  /**
   * toolbar 右边按钮，确定/发送
   *
   * @param res
   */
  @Override
  public void setToolbarRightIcon(int res) {
    if (EmptyUtils.isNotEmpty(toolbar)) {
      toolbar.setRightIcon(res);
    } else {
      Log.e(TAG, "toolbar 未初始化");
    }
  }

  @Override
  public void setToolbarTitle(String title) {
    if (EmptyUtils.isNotEmpty(toolbar)) {
      toolbar.setTitle(title);
    } else {
      Log.e(TAG, "toolbar 未初始化");
    }
  }

  @Override
  public void setTitle(String title) {
    setToolbarTitle(title);
  }

  @Override
  public void setNavigationVisibility(int visibility) {
    if (EmptyUtils.isNotEmpty(toolbar)) {
      toolbar.setNavigationVisibility(visibility);
    } else {
      Log.e(TAG, "toolbar 未初始化");
    }
  }

  @Override
  public void setToolbarMenuIcon(int res) {
    if (EmptyUtils.isNotEmpty(toolbar)) {
      toolbar.setMenuIcon(res);
    } else {
      Log.e(TAG, "toolbar 未初始化");
    }
  }

  @Override
  public void onBackPressed() {
    List<Fragment> frgs = this.getSupportFragmentManager().getFragments();
    if (EmptyUtils.isNotEmpty(frgs)) {
      // The last fragment in the manager's list is treated as the top one.
      Fragment topfrg = frgs.get(frgs.size() - 1);
      // Glide's request-manager fragment is matched by class name and skipped only when another
      // fragment sits below it.
      if (EmptyUtils.isNotEmpty(topfrg) && topfrg.getClass().toString().equals(SupportRequestManagerFragment.class.toString()) && frgs.size() > 1) {
        //最上层是 Glide 添加的 Fragment 时，取其下一个
        topfrg = frgs.get(frgs.size() - 2);
      }
      // Only a visible BaseFragment is offered the key; if its onBackPressed returns true the
      // press is consumed and nothing else happens.
      if (EmptyUtils.isNotEmpty(topfrg) && topfrg.isVisible()) {
        BaseFragment frg = null;
        if (topfrg instanceof BaseFragment) {
          frg = (BaseFragment) topfrg;
        }
        if (EmptyUtils.isNotEmpty(frg) && frg.onBackPressed()) {
          return;
        }
      }
    }
    // More than one entry is required so the first fragment shown is never popped and the
    // container left empty. Example: after three showFragment calls the count is 3; two presses
    // pop down to 1, and the third reaches the exit branch below.
    if ((getSupportFragmentManager().getBackStackEntryCount() > 1)
        && !isBackStackPopEnabled()) {
      super.onBackPressed();
    } else if (isDoubleBackToExit()) {
      if (shouldMoveTaskToBack()) {
        moveTaskToBack(true);
      } else if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
        ToastUtils.show(R.string.double_back_to_exit);
        lastBackPressTime = System.currentTimeMillis();
      } else {
        onRepeatBackPressed();
      }
    } else {
      finish();
    }
  }
}
