package com.example.browser.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private Activity activity;
    private ImageLoader loader;

    @Before
    public void setUp() {
        // Files that hold no image decode to null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        loader = new ImageLoader(activity, 0x55000000);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private Bitmap awaitBitmap(ImageView view) throws Exception {
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void fileImageShowsAfterPlaceholderThenComesFromCache() throws Exception {
        File file = new File(activity.getCacheDir(), "photo.png");
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            out.write(png(4, 3));
        }
        ImageView first = new ImageView(activity);
        loader.displayImage("file://" + file.getPath(), first);
        assertTrue(first.getDrawable() instanceof ColorDrawable);
        Bitmap bitmap = awaitBitmap(first);
        assertEquals(file.getPath(), shadowOf(bitmap).getCreatedFromPath());

        ImageView second = new ImageView(activity);
        loader.displayImage("file://" + file.getPath(), second);
        assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
    }

    @Test
    public void httpImageIsFetchedShownAndKeptOnDisk() throws Exception {
        final byte[] body = png(5, 2);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            String url = "http://img.example/logo-" + System.nanoTime() + ".png";
            ImageView view = new ImageView(activity);
            loader.displayImage(url, view);
            assertTrue(view.getDrawable() instanceof ColorDrawable);
            assertEquals(5, awaitBitmap(view).getWidth());
            assertTrue(loader.diskCache.getIconFile(url).length() > 0);
        } finally {
            server.stop(0);
        }
    }
}
