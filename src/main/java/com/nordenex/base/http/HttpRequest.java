/*
 * Sends HTTP GET, JSON POST and multipart upload requests on a shared thread pool and hands the
 * status and body text to a JsonCallback on the main thread. Every public method funnels into
 * send, which opens an HttpURLConnection, writes a body only when a content type is given, then
 * reads the response or error stream as UTF-8. Any IOException turns into status -1. On the main
 * thread a -1 first asks the callback whether to retry, and a retry queues the whole request again
 * from scratch.
 */
package com.nordenex.base.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * http 请求：在后台线程发送，应答在主线程交给 JsonCallback
 */
public class HttpRequest {
  private static final String TAG = HttpRequest.class.getSimpleName();
  /**
   * Must match the boundary named in upload's Content-Type header and in every part that
   * writeMultipart writes.
   */
  private static final String BOUNDARY = "----HttpRequestBoundary7MA4YWxk";
  /**
   * A cached pool makes a new thread whenever none is idle, so concurrent requests do not wait on
   * each other.
   */
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

  /**
   * 参数作为 query 拼到 url 后
   */
  public static void get(String url, String paramsJson, JsonCallback callback) {
    // query starts with '?', or with '&' when the url already has one; for example, url a?x=1 with
    // {"b":"c d"} becomes a?x=1&b=c+d.
    send("GET", url + query(url, paramsJson), null, null, null, callback);
  }

  /**
   * Null params mean no query string.
   */
  public static void get(String url, JSONObject params, JsonCallback callback) {
    get(url, params == null ? null : params.toString(), callback);
  }

  /**
   * json 作为请求体
   */
  public static void post(String url, String paramsJson, JsonCallback callback) {
    // Because a content type is set, a null body still opens the output stream, and the POST goes
    // out with an empty body.
    send("POST", url, "application/json; charset=utf-8", paramsJson, null, callback);
  }

  public static void post(String url, JSONObject params, JsonCallback callback) {
    post(url, params == null ? null : params.toString(), callback);
  }

  /**
   * multipart 上传：params 的每个字段一个表单项，files 的每个文件以其 key 为表单名
   */
  public static void upload(String url, String params, Map<String, File> files, JsonCallback callback) {
    // send writes multipart parts only when files is non-null; params must be a JSON object whose
    // fields become text parts.
    send("POST", url, "multipart/form-data; boundary=" + BOUNDARY, params, files, callback);
  }

  private static void send(final String method, final String url, final String contentType,
                           final String body, final Map<String, File> files, final JsonCallback callback) {
    EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        // -1 stands for no answer at all, the value that both the retry check and JsonCallback
        // test for.
        int status = -1;
        String answer = null;
        try {
          HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
          conn.setRequestMethod(method);
          // Both limits are 15 s; a timeout throws an IOException, so the request ends as -1.
          conn.setConnectTimeout(15000);
          conn.setReadTimeout(15000);
          // Only the POST paths pass a content type. GET never asks for output, since setDoOutput
          // would make HttpURLConnection send a POST.
          if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            if (files == null) {
              if (body != null) out.write(body.getBytes("UTF-8"));
            } else {
              writeMultipart(out, body, files);
            }
            out.close();
          }
          // getResponseCode sends the request if it has not gone yet and blocks until the status
          // line arrives.
          status = conn.getResponseCode();
          // For 4xx and 5xx, getInputStream throws, so the error body is read instead.
          // getErrorStream may be null when there is no body, which leaves answer null.
          InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
          answer = in == null ? null : new String(readAll(in), "UTF-8");
          conn.disconnect();
        } catch (IOException e) {
          Log.e(TAG, method + " " + url + " failed: " + e);
          // This also covers failures after getResponseCode, such as a read timeout, so a status
          // already received is dropped and the request counts as unanswered.
          status = -1;
        }
        final int finalStatus = status;
        final String finalAnswer = answer;
        // The callback runs on the main thread so it can touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            // A retry reruns send with the same arguments, so each failed attempt asks shouldRetry
            // again and the request repeats for as long as the listener returns true. The failed
            // attempt itself never reaches onResponse.
            if (finalStatus == -1 && callback.shouldRetry()) {
              send(method, url, contentType, body, files, callback);
            } else {
              callback.onResponse(finalStatus, finalAnswer);
            }
          }
        });
      }
    });
  }

  /**
   * Turns the fields of a JSON object into url-encoded key=value pairs. optString turns numbers,
   * booleans and nested objects into their text. Null or empty input, or a string that does not
   * parse, gives "", and the request then goes out without parameters.
   */
  private static String query(String url, String paramsJson) {
    if (TextUtils.isEmpty(paramsJson)) return "";
    StringBuilder sb = new StringBuilder();
    try {
      JSONObject params = new JSONObject(paramsJson);
      Iterator<String> keys = params.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        // The separator of the first pair depends on whether the url already has a '?'; every
        // later pair uses '&'.
        sb.append(sb.length() == 0 ? (url.contains("?") ? "&" : "?") : "&")
            .append(URLEncoder.encode(key, "UTF-8")).append('=')
            .append(URLEncoder.encode(params.optString(key), "UTF-8"));
      }
    } catch (JSONException | IOException e) {
      Log.e(TAG, "params is not a json object: " + paramsJson);
    }
    return sb.toString();
  }

  /**
   * Writes one text part per JSON field of params, then one part per file, then the closing
   * boundary, which ends with two extra dashes.
   */
  private static void writeMultipart(OutputStream out, String params, Map<String, File> files) throws IOException {
    // Empty params mean the body holds only file parts. Params that do not parse are logged, and
    // the files are still sent.
    if (!TextUtils.isEmpty(params)) {
      try {
        JSONObject fields = new JSONObject(params);
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
              + fields.optString(key) + "\r\n").getBytes("UTF-8"));
        }
      } catch (JSONException e) {
        Log.e(TAG, "params is not a json object: " + params);
      }
    }
    for (Map.Entry<String, File> file : files.entrySet()) {
      out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
          + "\"; filename=\"" + file.getValue().getName()
          + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
      InputStream in = new FileInputStream(file.getValue());
      // Each file is read whole into memory before it is written. readAll closes the file stream.
      out.write(readAll(in));
      out.write("\r\n".getBytes("UTF-8"));
    }
    out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
  }

  /**
   * Reads the stream to its end in 4 KB chunks and then closes it; it serves both response bodies
   * and uploaded files.
   */
  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) != -1) {
      bytes.write(buffer, 0, n);
    }
    in.close();
    return bytes.toByteArray();
  }
}
