/*
 * Checks that HttpRequestTask treats an HTTP error answer differently from a connection failure,
 * using a listener that records what it receives. A 404 from the test server arrives as a response
 * with no failure. With the server stopped, the request gives a failure and no response. The
 * server is started again at the end for later tests.
 */
package com.example.browser.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.apache.http.HttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest extends ServerTestBase {

    /**
     * Keeps the last request id started, response and exception so assertions can read them after
     * the run.
     */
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
    public void missingFileIsAnAnswerAndNoServerAFailure() throws Exception {
        Recorder recorder = new Recorder();
        // run() is called directly on this thread, so the listener has already been called when it
        // returns.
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
