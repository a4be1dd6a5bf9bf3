package com.nordenex.quwensdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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
     * An app the feed asks to download goes to an installed app market when there is one.
     *
     * @return true when a market took the download over; false leaves it to the caller
     */
    public boolean handleAppDownload(Activity activity, String packageName) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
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
        post(code, activity == null ? null : activity.getClass().getSimpleName(), params);
    }

    private void post(int code, String page, String... params) {
        JSONObject event = new JSONObject();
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
        HttpRequest.post(ApiPaths.EVENT_URL, event, new JsonCallback<BaseResponse>(BaseResponse.class) {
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
