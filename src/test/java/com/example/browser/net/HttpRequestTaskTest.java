package com.example.browser.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.example.zzb.txweblibrary.model.WebEntity;
import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest extends ServerTestBase {

    static class Recorder implements HttpCallback {
        int started;
        HttpResponse response;
        Exception failure;

        public void onStart(int requestId) {
            started = requestId;
        }

        public void onSuccess(int requestId, HttpResponse response) {
            this.response = response;
        }

        public void onFailure(int requestId, Exception cause) {
            failure = cause;
        }
    }

    @Test
    public void releaseNoticeIsFetchedAndParsed() throws Exception {
        Recorder recorder = new Recorder();
        HttpRequestTask task = new HttpRequestTask("http://www.update-server.example/api_release.php").setListener(recorder);
        task.run();

        assertEquals(task.getRequestId(), recorder.started);
        assertNull(recorder.failure);
        assertEquals(200, recorder.response.getStatusLine().getStatusCode());
        WebEntity notice = new Gson().fromJson(EntityUtils.toString(recorder.response.getEntity(), "UTF-8"), WebEntity.class);
        assertEquals("summer-2018", notice.getData().getKey());
        assertEquals("浏览器 1.2 已发布：更快的首页，新的下载管理", notice.getData().getTitle());
        assertEquals("http://www.update-server.example/download/browser.apk", notice.getData().getUrl());
    }

    @Test
    public void missingFileIsAnAnswerAndNoServerAFailure() throws Exception {
        Recorder recorder = new Recorder();
        new HttpRequestTask("http://www.update-server.example/download/none.apk").setListener(recorder).run();
        assertEquals(404, recorder.response.getStatusLine().getStatusCode());
        assertNull(recorder.failure);

        stopServer();
        recorder = new Recorder();
        new HttpRequestTask("http://www.update-server.example/api_release.php").setListener(recorder).run();
        assertNull(recorder.response);
        assertNotNull(recorder.failure);
        startServer();
    }
}
