/*
 * Each non-success case falls back to the next unless it is overridden: onError calls
 * onFailure(int), and onFailure(int, JSONObject) calls onFailure(int). A subclass that implements
 * only the two abstract methods therefore sees every outcome other than success in onFailure(int).
 * onResponse decides which handler runs, and only HttpRequest calls it.
 */
package com.nordenex.base.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求回调，在主线程调用。2xx 的应答按 clazz 解析后交给 onSuccess，其它状态交给
 * onFailure(status, contents)，没有应答或应答无法解析时交给 onError。
 */
public abstract class JsonCallback<T> {
  private Class<T> clazz;
  private OnRetryListener retryListener;

  public JsonCallback(Class<T> clazz) {
    this.clazz = clazz;
  }

  /**
   * onResponse does not read the boolean these handlers return.
   */
  public abstract boolean onSuccess(T data);

  public abstract boolean onFailure(int status);

  /**
   * 服务器返回失败状态
   *
   * @param status   http 状态码
   * @param contents 应答内容，不是 json 时为 null
   */
  protected boolean onFailure(int status, JSONObject contents) {
    return onFailure(status);
  }

  /**
   * 请求没有得到应答（status 为 -1），或应答无法解析
   */
  protected boolean onError(int error, JSONObject errorObject) {
    // error is -1 when there was no answer, or the 2xx status whose body did not parse.
    return onFailure(error);
  }

  public void setOnRetryListener(OnRetryListener listener) {
    this.retryListener = listener;
  }

  /**
   * 请求没有得到应答时询问是否重发
   */
  boolean shouldRetry() {
    // Package-private so that only HttpRequest asks it; without a listener, it is false.
    return retryListener != null && retryListener.onRetry();
  }

  void onResponse(int status, String body) {
    if (status == -1) {
      onError(status, null);
    } else if (status / 100 == 2) {
      T data;
      try {
        // Gson returns null for a missing or empty body, so a 2xx answer without a body reaches
        // onSuccess with null rather than reaching onError.
        data = JsonUtils.fromJson(body, clazz);
      } catch (RuntimeException e) {
        onError(status, null);
        return;
      }
      onSuccess(data);
    } else {
      JSONObject contents = null;
      try {
        // contents stays null when the body is missing or is not a JSON object, for example an
        // HTML error page.
        contents = new JSONObject(body);
      } catch (JSONException | NullPointerException e) {
        // 应答不是 json
      }
      onFailure(status, contents);
    }
  }

  public interface OnRetryListener {
    /**
     * @return true 时重发请求
     */
    boolean onRetry();
  }
}
