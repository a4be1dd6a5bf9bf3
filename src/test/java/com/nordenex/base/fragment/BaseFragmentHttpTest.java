package com.nordenex.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.nordenex.base.fragment.ContentActivityTest.PageFragment;
import com.nordenex.base.http.JsonCallback;
import com.nordenex.quwensdk.ui.act.ContentActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** S9: BaseFragment's get, post and upload reach the server and come back to the JsonCallback. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentHttpTest {

  public static class Answer {
    String name;
  }

  private HttpServer server;
  private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  private final List<Object> results = new ArrayList<>();
  private PageFragment page;

  @Before
  public void setUp() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws java.io.IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
            + exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery()
            + " " + body.toString("UTF-8"));
        if (path.equals("/drop")) {
          exchange.close();
          return;
        }
        byte[] answer = (path.equals("/fail") ? "{\"msg\":\"bad\"}" : "{\"name\":\"n1\"}").getBytes("UTF-8");
        exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
      }
    });
    server.start();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    System.setProperty("http.nonProxyHosts", "");
    ContentActivity activity = ContentActivityTest.start(ContentActivity.class, PageFragment.class, null);
    page = ContentActivityTest.find(activity, PageFragment.class);
  }

  @After
  public void tearDown() {
    server.stop(0);
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
  }

  private JsonCallback<Answer> callback() {
    return new JsonCallback<Answer>(Answer.class) {
      @Override
      public boolean onSuccess(Answer data) {
        results.add(data.name);
        return true;
      }

      @Override
      public boolean onFailure(int status) {
        results.add(status);
        return false;
      }
    };
  }

  private Object awaitResult() throws InterruptedException {
    for (int i = 0; i < 1000 && results.isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return results.remove(0);
  }

  @Test
  public void getPostAndUploadReachTheServer() throws Exception {
    page.getForResult("http://api.example/list", "{\"page\":2,\"tag_class\":\"a b\"}", callback());
    assertEquals("n1", awaitResult());
    assertTrue(requests.get(0), requests.get(0).startsWith("GET api.example/list?"));
    assertTrue(requests.get(0), requests.get(0).contains("page=2") && requests.get(0).contains("tag_class=a+b"));

    page.postForResult("http://api.example/fail", "{\"id\":5}", callback());
    assertEquals(500, awaitResult());
    assertEquals("POST api.example/fail?null {\"id\":5}", requests.get(1));

    File file = new File(page.getActivity().getCacheDir(), "photo.jpg");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write("JPEGDATA".getBytes("UTF-8"));
    }
    page.uploadForResult("http://api.example/upload", "{\"uid\":\"7\"}",
        Collections.singletonMap("avatar", file), callback());
    assertEquals("n1", awaitResult());
    String upload = requests.get(2);
    assertTrue(upload, upload.contains("name=\"uid\"\r\n\r\n7\r\n"));
    assertTrue(upload, upload.contains("name=\"avatar\"; filename=\"photo.jpg\""));
    assertTrue(upload, upload.contains("JPEGDATA"));
  }

  @Test
  public void noAnswerHidesLoadingAndFails() throws Exception {
    page.postForResult(true, "http://api.example/drop", "{}", callback());
    View loading = page.getmViewMain().getChildAt(1);
    assertEquals(View.VISIBLE, loading.getVisibility());
    assertEquals(-1, awaitResult());
    assertEquals(View.GONE, loading.getVisibility());
  }

  @Test
  public void offlineShowsToastAndSendsNothing() throws Exception {
    ConnectivityManager cm = (ConnectivityManager) page.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    page.postForResult("http://api.example/list", "{}", callback());
    assertEquals("网络不给力，请检查网络！", ShadowToast.getTextOfLatestToast());
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(requests.isEmpty());
    assertTrue(results.isEmpty());
  }
}
