/*
 * Starts ContentActivity hosting PageFragment and calls its get, post and upload helpers against
 * the routed test server, collecting each callback outcome in results. A success adds the parsed
 * Answer and a failure adds the status code as an Integer. awaitResult runs the main looper until
 * an entry exists and removes the oldest, so checks consume outcomes in call order. Further tests
 * cover a stopped server and an offline device.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.ServerTestBase;

/** BaseFragment's get, post and upload reach the server and come back to the JsonCallback. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentHttpTest extends ServerTestBase {

  /**
   * Filled from the response JSON by JsonCallback; each request fills only the field its check
   * reads.
   */
  public static class Answer {
    List<Item> list;
    int count;
    Map<String, Integer> parts;
  }

  public static class Item {
    String title;
  }

  private final List<Object> results = new ArrayList<>();
  private PageFragment page;

  @Before
  public void setUp() {
    ContentActivity activity = ContentActivityTest.start(ContentActivity.class, PageFragment.class, null);
    page = ContentActivityTest.find(activity, PageFragment.class);
  }

  /**
   * A success records the Answer and a failure records the status, so a test tells the two apart
   * by type.
   */
  private JsonCallback<Answer> callback() {
    return new JsonCallback<Answer>(Answer.class) {
      @Override
      public boolean onSuccess(Answer data) {
        results.add(data);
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
    runMainLooperUntil(() -> !results.isEmpty());
    // Removing the oldest entry lets successive requests in one test be checked one after another.
    return results.remove(0);
  }

  @Test
  public void getPostAndUploadReachTheServer() throws Exception {
    page.getForResult("http://content.example/api/boutique", "{\"tag_class\":\"2\",\"sub_class\":\"21\"}", callback());
    assertEquals("一只猫学会了开门", ((Answer) awaitResult()).list.get(0).title);

    page.postForResult("http://content.example/api/thumb_up", "{\"dynamic_id\":\"101\",\"status\":1}", callback());
    assertEquals(13, ((Answer) awaitResult()).count);

    page.postForResult("http://content.example/page/none", "{}", callback());
    // An unknown path reaches onFailure with the HTTP status, here 404.
    assertEquals(404, awaitResult());

    File file = new File(page.getActivity().getCacheDir(), "photo.jpg");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // Eight bytes, so the answer's parts map gives 8 for "avatar" and 1 for the one-character
      // uid "7": each part is reported by its length.
      out.write("JPEGDATA".getBytes("UTF-8"));
    }
    page.uploadForResult("http://content.example/api/upload", "{\"uid\":\"7\"}",
        Collections.singletonMap("avatar", file), callback());
    Map<String, Integer> parts = ((Answer) awaitResult()).parts;
    assertEquals(1, (int) parts.get("uid"));
    assertEquals(8, (int) parts.get("avatar"));
  }

  @Test
  public void noAnswerHidesLoadingAndFails() throws Exception {
    // With the server stopped no answer comes; postForResult with true shows the loading view at
    // child index 1 of the main view.
    server.stop();
    page.postForResult(true, "http://content.example/api/thumb_up", "{}", callback());
    View loading = page.getmViewMain().getChildAt(1);
    assertEquals(View.VISIBLE, loading.getVisibility());
    // A request that gets no answer fails with -1 and hides the loading view again.
    assertEquals(-1, awaitResult());
    assertEquals(View.GONE, loading.getVisibility());
  }

  @Test
  public void offlineShowsToastAndSendsNothing() throws Exception {
    ConnectivityManager cm = (ConnectivityManager) page.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the fragment treat the device as offline.
    shadowOf(cm).setActiveNetworkInfo(null);
    page.postForResult("http://content.example/api/event", "{\"event\":\"offline\"}", callback());
    assertEquals("网络不给力，请检查网络！", ShadowToast.getTextOfLatestToast());
    // Waits and idles so any request that had started could post its result; results staying empty
    // shows nothing was sent.
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(results.isEmpty());
  }
}
