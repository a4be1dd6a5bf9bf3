/*
 * Runnable that performs one GET through HttpExecutor, calling an optional listener's onStart and
 * then onSuccess with the response or onFailure with the exception. The URL must be set through
 * the constructor or setUrl before run.
 */
package com.example.browser.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class HttpRequestTask implements Runnable{

    private HttpGet request;

    private String url;

    public HttpCallback listener;

    public HttpRequestTask() {
    }

    public HttpRequestTask(String url) {
        this.url = url;
        request =new HttpGet(url);
    }

    public int getRequestId(){
        // The id is the task's hash code, fixed for its lifetime but not guaranteed unique.
        return hashCode();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public HttpRequestTask setListener(HttpCallback l){
        this.listener = l;
        return this;
    }

    public void setUrl(String url) {
        this.url = url;
        request =new HttpGet(url);
    }

    @Override
    public void run() {
        try{
            if (listener != null){
                listener.onStart(getRequestId());
            }

            HttpResponse response = HttpExecutor.execute(request);
            if (listener != null){
                listener.onSuccess(getRequestId(), response);
            }
        }catch (Exception e){
              if (listener != null){
                 listener.onFailure(getRequestId(), e);
              }
        }
    }

}
