/*
 * Reports a request's start, response or failure, each tagged with the request id.
 */
package com.example.browser.net;

import org.apache.http.HttpResponse;

public interface HttpCallback {
    void onStart(int requestId);

    void onSuccess(int requestId, HttpResponse response);

    void onFailure(int requestId, Exception cause);

}
