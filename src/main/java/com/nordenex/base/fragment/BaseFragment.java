package com.nordenex.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvaza.android.utils.EmptyUtils;
import com.jalvaza.android.utils.NetworkUtils;
import com.jalvaza.android.utils.ToastUtils;
import com.nordenex.base.R;
import com.nordenex.base.http.HttpRequest;
import com.nordenex.base.http.JsonCallback;
import com.nordenex.base.listener.OnFragmentInteractionListener;
import com.nordenex.base.listener.OnToolbarAction;
import com.nordenex.base.view.StatusViews;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc: 所有fragment 的基类
 */

public abstract class BaseFragment extends Fragment {
  private static final String TAG = BaseFragment.class.getSimpleName();
  private View mViewContent;
  private View mViewLoading;
  private View mViewEmpty;
  private View mViewInvalidNetwork;
  private RelativeLayout mViewMain;
  /**
   * This one instance is shared by every view added to mViewMain.
   */
  private RelativeLayout.LayoutParams mParamsAddView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

  public RelativeLayout getmViewMain() {
    return mViewMain;
  }

  /**
   * ===================以下是 GETTER/SETTER====================
   */
  protected OnFragmentInteractionListener mInteractionListener;        //Fragment与Activity之间的交互事件
  protected OnToolbarAction mToolbarAction;

  protected OnFragmentInteractionListener getFragmentInteractionAction() {
    return mInteractionListener;
  }

  protected OnToolbarAction getToolbarAction() {
    return mToolbarAction;
  }

  /**
   * ===================以下是 生命周期相关方法重写====================
   */

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement both OnFragmentInteractionListener and OnToolbarAction, or
    // attaching throws ClassCastException.
    try {
      mInteractionListener = (OnFragmentInteractionListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
    }
    try {
      mToolbarAction = (OnToolbarAction) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnToolbarAction");
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent. The content view and the status views are all stacked inside this
    // RelativeLayout.
    mViewMain = (RelativeLayout) inflater.inflate(R.layout.fragment_base_app, null);
    mViewContent = onCreateContentView(inflater, container, savedInstanceState);
    if (EmptyUtils.isNotEmpty(mViewContent)) {
      mViewMain.addView(mViewContent, -1, mParamsAddView);
    }
    // A new mViewMain is built on each view creation, so status views from an earlier hierarchy
    // are dropped. setStatus creates them again on demand.
    mViewLoading = null;
    mViewEmpty = null;
    mViewInvalidNetwork = null;
    return mViewMain;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // onContentViewCreated is called only when onCreateContentView returned a view.
    if (EmptyUtils.isNotEmpty(mViewContent))
      onContentViewCreated(mViewContent, savedInstanceState);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // From here on, getFragmentInteractionAction and getToolbarAction return null.
    mInteractionListener = null;
    mToolbarAction = null;
  }

  /**
   * ===================以下方法是 供子类重写====================
   */

  /**
   * 创建 Fragment 主体内容视图，即 ContentView（内容布局）。
   * <p>
   * 此方法需要设置Fragment的主体布局
   *
   * @param inflater           布局填充器
   * @param container          the parent view that the fragment's UI should be attached to.  The
   *                           fragment should not add the view itself, but this can be used to generate
   *                           the LayoutParams of the view.
   * @param savedInstanceState
   */
  protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

  /**
   * 创建 Fragment 加载中状态的视图，即 Loading View。<br />
   * <p>
   * 若需要自定义 LoadingView，即复写此方法。
   *
   * @param inflater           布局填充器
   * @param container          the parent view that the fragment's UI should be attached to.  The
   *                           fragment should not add the view itself, but this can be used to generate
   *                           the LayoutParams of the view.
   * @param savedInstanceState
   */
  protected View onCreateLoadingView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return StatusViews.createLoadingView(inflater);
  }

  /**
   * 创建 Fragment 空状态的视图，即 Empty View.<br />
   * <p>
   * 若需要自定义 EmptyView，即复写此方法。
   *
   * @param inflater           布局填充器
   * @param container          the parent view that the fragment's UI should be attached to.  The
   *                           fragment should not add the view itself, but this can be used to generate
   *                           the LayoutParams of the view.
   * @param savedInstanceState
   */
  protected View onCreateEmptyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return StatusViews.createEmptyView(inflater);
  }

  /**
   * 创建 Fragment 无网络状态的视图，即 InvalidNetwork View.<br />
   * <p>
   * 若需要自定义 InvalidNetworkView，即复写此方法。
   *
   * @param inflater           布局填充器
   * @param container          the parent view that the fragment's UI should be attached to.  The
   *                           fragment should not add the view itself, but this can be used to generate
   *                           the LayoutParams of the view.
   * @param savedInstanceState
   */
  protected View onCreateInvalidNetworkView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return StatusViews.createInvalidNetworkView(inflater);
  }

  /**
   * 当 ContentView 创建后回调（ContentView 不为空时）。<br/>
   * <br/>
   * 此方法需要初始化ContentView的主题部分
   *
   * @param contentView        Fragment 主体内容视图 View
   * @param savedInstanceState
   */
  protected abstract void onContentViewCreated(View contentView, @Nullable Bundle savedInstanceState);

  /**
   * ====================以下方法是用来简化代码====================
   */

  protected <T extends View> T findView(View view, int id) {
    return (T) view.findViewById(id);
  }

  protected void getForResult(String url, String paramsJson, JsonCallback callback) {
    // When offline, only a toast is shown, and the callback is never invoked.
    if (NetworkUtils.isConnected(getActivity())) {
      HttpRequest.get(url, paramsJson, callback);
    } else {
      ToastUtils.show("网络不给力，请检查网络！");
    }
  }

  protected void getForResult(String url, JSONObject paramsJson, JsonCallback callback) {
    if (NetworkUtils.isConnected(getActivity())) {
      HttpRequest.get(url, paramsJson, callback);
    } else {
      ToastUtils.show("网络不给力，请检查网络！");
    }
  }

  protected void postForResult(String url, String paramsJson, JsonCallback callback) {
    if (NetworkUtils.isConnected(getActivity())) {
      HttpRequest.post(url, paramsJson, callback);
    } else {
      ToastUtils.show(R.string.no_network_please_check);
    }
  }

  protected void postForResult(String url, JSONObject paramsJson, JsonCallback callback) {
    if (NetworkUtils.isConnected(getActivity())) {
      HttpRequest.post(url, paramsJson, callback);
    } else {
      ToastUtils.show(R.string.no_network_please_check);
    }
  }

  /**
   * With showLoading, the loading view (10001) is shown before the request. On retry, status 10002
   * matches no known code, so loading, empty and network views go GONE and the content view goes
   * INVISIBLE.
   */
  protected void postForResult(final boolean showLoading, String url, String paramsJson, JsonCallback callback) {
    if (NetworkUtils.isConnected(getActivity())) {
      // A null callback logs an error, and no request or loading view follows.
      if (EmptyUtils.isEmpty(callback)) {
        Log.e(TAG, "callback is NULL");
      } else {
        if (showLoading) {
          setStatus(10001);
        }
        callback.setOnRetryListener(new JsonCallback.OnRetryListener() {
          @Override
          public boolean onRetry() {
            if (showLoading) {
              setStatus(10002);
            }
            return false;
          }
        });
        HttpRequest.post(url, paramsJson, callback);
      }
    } else {
      ToastUtils.show(R.string.no_network_please_check);
    }
  }


  protected void uploadForResult(String url, String params, Map<String, File> files, JsonCallback callback) {
    if (NetworkUtils.isConnected(getActivity())) {
      // A null callback means no upload is sent.
      if (EmptyUtils.isEmpty(callback)) {
        Log.e(TAG, "callback is NULL");
      } else {
        HttpRequest.upload(url, params, files, callback);
      }
    } else {
      ToastUtils.show(R.string.no_network_please_check);
    }
  }

  /**
   * This has no effect until setStatus(10001) has created the loading view.
   */
  protected void setLoadingViewOnClickListener(View.OnClickListener listener) {
    if (EmptyUtils.isNotEmpty(mViewLoading)) {
      mViewLoading.setOnClickListener(listener);
    }
  }

  /**
   * Return true to consume the back press. BaseActivity asks only the top visible fragment.
   */
  public boolean onBackPressed() {
    return false;
  }

  /**
   * 设置 Fragment 的表现形式，即当前持有的 item View 的可见性。
   * 10001：加载中；10006：内容；10005：空；10004：无网络。
   *
   * @param status ：表现形式
   */
  protected void setStatus(int status) {
    // Does nothing while detached, because status views need the activity to inflate.
    if (EmptyUtils.isEmpty(getActivity())) {
      return;
    }
    if (10001 == status) {
      if (EmptyUtils.isEmpty(mViewLoading)) {
        // Status views are created lazily on first use. Views added later sit above earlier ones
        // in mViewMain.
        mViewLoading = onCreateLoadingView(LayoutInflater.from(getActivity()), null, null);
        mViewMain.addView(mViewLoading, -1, mParamsAddView);
      }
      if (EmptyUtils.isNotEmpty(mViewLoading)) {
        mViewLoading.setVisibility(View.VISIBLE);
      }
    } else {
      if (EmptyUtils.isNotEmpty(mViewLoading)) {
        mViewLoading.setVisibility(View.GONE);
      }
    }
    if (10006 == status) {
      if (EmptyUtils.isNotEmpty(mViewContent)) {
        mViewContent.setVisibility(View.VISIBLE);
      }
    } else {
      // While loading, the content keeps its visibility, so the loading view overlays it. Any
      // other code except 10006 makes the content INVISIBLE, which keeps its layout space.
      if (EmptyUtils.isNotEmpty(mViewContent) && 10001 != status) {
        mViewContent.setVisibility(View.INVISIBLE);
      }
    }

    if (10005 == status) {
      if (EmptyUtils.isEmpty(mViewEmpty)) {
        mViewEmpty = onCreateEmptyView(LayoutInflater.from(getActivity()), null, null);
        if (EmptyUtils.isNotEmpty(mViewEmpty)) {
          mViewMain.addView(mViewEmpty, -1, mParamsAddView);
        }
      }
      if (EmptyUtils.isNotEmpty(mViewEmpty)) {
        mViewEmpty.setVisibility(View.VISIBLE);
      }
    } else {
      if (EmptyUtils.isNotEmpty(mViewEmpty)) {
        mViewEmpty.setVisibility(View.GONE);
      }
    }
    if (10004 == status) {
      if (EmptyUtils.isEmpty(mViewInvalidNetwork)) {
        mViewInvalidNetwork = onCreateInvalidNetworkView(LayoutInflater.from(getActivity()), null, null);
        if (EmptyUtils.isNotEmpty(mViewInvalidNetwork)) {
          mViewMain.addView(mViewInvalidNetwork, -1, mParamsAddView);
        }
      }
      if (EmptyUtils.isNotEmpty(mViewInvalidNetwork)) {
        mViewInvalidNetwork.setVisibility(View.VISIBLE);
      }
    } else {
      if (EmptyUtils.isNotEmpty(mViewInvalidNetwork)) {
        mViewInvalidNetwork.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    // Started through the activity, so the result comes back via BaseActivity.onActivityResult.
    // That method then passes it to every fragment.
    FragmentActivity activity = getActivity();
    if (EmptyUtils.isNotEmpty(activity)) {
      activity.startActivityForResult(intent, requestCode);
    } else {
      Log.e(TAG, "Fragment not attached to Activity");
    }
  }

}
