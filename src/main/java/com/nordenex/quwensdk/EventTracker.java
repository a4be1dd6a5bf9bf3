/*
 * Builds event reports as JSON objects, each holding an event code, an optional page name and
 * string parameters, and posts them to the content API's event path through HttpRequest.
 * getInstance hands out one shared instance, which keeps no state of its own. Each report is sent
 * once without retry, and its answer is ignored whatever the status.
 */
package com.nordenex.quwensdk;

import android.app.Activity;

import com.nordenex.base.http.HttpRequest;
import com.nordenex.base.http.JsonCallback;
import com.nordenex.base.model.response.BaseResponse;
import com.nordenex.quwensdk.api.ApiConfig.ApiPaths;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Event code sent when a page asks to download an app; the package name is its only parameter.
     */
    private static final int APP_DOWNLOAD_EVENT_CODE = 11;

    /**
     * Records that the page asked to download an app.
     *
     * @return false: the caller downloads it
     */
    public boolean handleAppDownload(Activity activity, String packageName) {
        track(activity, APP_DOWNLOAD_EVENT_CODE, packageName);
        return false;
    }

    /**
     * 统计事件：事件码和参数发到内容接口
     */
    public void track(int code, String... params) {
        post(code, null, params);
    }

    /**
     * 页面上的事件，附带页面名
     */
    public void track(Activity activity, int code, String... params) {
        // The page is the activity's simple class name; a null activity sends the event without a
        // page.
        post(code, activity == null ? null : activity.getClass().getSimpleName(), params);
    }

    private void post(int code, String page, String... params) {
        JSONObject event = new JSONObject();
        // For example, track(11, "a.b") gives {"code":11,"params":["a.b"]}. A null parameter
        // becomes "", so the array keeps its positions.
        try {
            event.put("code", code);
            if (page != null) event.put("page", page);
            JSONArray values = new JSONArray();
            for (String param : params) {
                values.put(param == null ? "" : param);
            }
            event.put("params", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        send(ApiPaths.EVENT_URL, event);
    }

    /** Posts a report to the content API; nothing waits for its answer. */
    public static void send(String url, JSONObject report) {
        // JsonCallback does not read the handlers' return values, so both only end the request.
        HttpRequest.post(url, report, new JsonCallback<BaseResponse>(BaseResponse.class) {
            @Override
            public boolean onSuccess(BaseResponse data) {
                return true;
            }

            @Override
            public boolean onFailure(int status) {
                return false;
            }
        });
    }
}
