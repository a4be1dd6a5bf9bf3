/*
 * Robolectric tests of how ImageLoader shows file and http urls in an ImageView. Each test builds
 * a real activity and a new loader, then runs the main looper until the result has been posted.
 * The tests cover the placeholder shown before decoding and reuse of the cached bitmap. They also
 * check that a stale load cannot cover a newer request and that an http image is written to the
 * disk cache. A final test checks that a body which is not an image leaves no open descriptor on
 * the cache file.
 */
package com.example.browser.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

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
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import server.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends ServerTestBase {

    private Activity activity;
    private ImageLoader loader;

    @Before
    public void setUp() {
        // Files that hold no image decode to null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        loader = new ImageLoader(activity, 0x55000000);
    }

    /**
     * Encodes a blank RGB image of the given size as PNG with desktop ImageIO, so the files hold
     * real data that can be decoded.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, running the main looper each round so
     * posted results are applied. If no bitmap arrives, the cast below throws and the test fails.
     */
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
        // The placeholder is set at once, before any background decode has run.
        assertTrue(first.getDrawable() instanceof ColorDrawable);
        Bitmap bitmap = awaitBitmap(first);
        // The shadow bitmap records the path it was decoded from, which shows this bitmap came
        // from the file just written.
        assertEquals(file.getPath(), shadowOf(bitmap).getCreatedFromPath());

        ImageView second = new ImageView(activity);
        loader.displayImage("file://" + file.getPath(), second);
        // The same Bitmap object is there at once, with no looper run, so it came from the memory
        // cache and not from a new decode.
        assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());

        // another file's load, already handed to the UI thread, must not cover the url asked next
        File other = new File(activity.getCacheDir(), "other.png");
        try (OutputStream out = new java.io.FileOutputStream(other)) {
            out.write(png(2, 2));
        }
        loader.displayImage("file://" + other.getPath(), second);
        // Shutting down and awaiting the executor lets the other file's decode finish and post its
        // result to a main looper that has not run yet.
        loader.executor.shutdown();
        assertTrue(loader.executor.awaitTermination(10, TimeUnit.SECONDS));
        // The first url is asked again before that posted result runs. After idling, the view must
        // still show the first bitmap, so a result for a url the view no longer wants has to be
        // dropped.
        loader.displayImage("file://" + file.getPath(), second);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
    }

    @Test
    public void httpImageIsFetchedShownAndKeptOnDisk() throws Exception {
        String url = "http://api.example/icons/news.png";
        ImageView view = new ImageView(activity);
        loader.displayImage(url, view);
        assertTrue(view.getDrawable() instanceof ColorDrawable);
        // Comparing the width with the file read straight from DATA shows that the served image
        // was decoded.
        assertEquals(ImageIO.read(new File(DATA, "files/api.example/icons/news.png")).getWidth(), awaitBitmap(view).getWidth());
        // The fetched bytes must also be stored in the loader's disk cache file for this url.
        assertTrue(loader.diskCache.getIconFile(url).length() > 0);
    }

    @Test
    public void httpAnswerThatIsNoImageLeavesNoFileOpen() throws Exception {
        String url = "http://img.example/broken.png";
        // Any path on this host is answered with status 200, an image content type and a text
        // body.
        server.route("img.example", "/", request -> request.send(200, "image/png", "not an image"));
        loader.displayImage(url, new ImageView(activity));
        loader.executor.shutdown();
        // Waiting for the executor ends the fetch and the failed decode before any descriptors are
        // inspected.
        assertTrue(loader.executor.awaitTermination(10, TimeUnit.SECONDS));
        String cached = loader.diskCache.getIconFile(url).getCanonicalPath();
        // On Linux each entry under /proc/self/fd is a symbolic link to a file this process holds
        // open, and none of them may point at the cache file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertNotEquals(cached, Files.readSymbolicLink(fd.toPath()).toString());
            } catch (NoSuchFileException e) {
                // the listing's own descriptor, closed by now
            }
        }
    }
}
