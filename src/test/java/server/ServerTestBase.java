package server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server on a free local port for each test and points the JVM's HTTP
 * proxy at it, so the app's URLs stay as written.
 */
public abstract class ServerTestBase {

    protected static final File DATA = new File("stubs/server/data");

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // nineoldandroids keeps running animations per thread; Robolectric clears the looper
        // between tests, so an earlier test's unfinished animation would stall this test's.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        server = StandInServer.forAllHosts(DATA);
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.nonProxyHosts");
    }

    /** Runs the main looper's tasks one at a time, waiting for more, until done says so. */
    protected static void runMainLooperUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
    }
}
