package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zzb.txweblibrary.BrowserActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Starts the browser: BrowserActivity launched in Robolectric (outside the test suite), its home
 * page given a few seconds to load from the servers (the JVM's http.proxyHost / http.proxyPort
 * pointing at the stand-in server), then what the screen shows is printed and drawn, with
 * Robolectric's native graphics, into a PNG.
 *
 * Run by launcher/run.sh; arguments: [screenshot.png] [seconds].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowserLauncher {

    public static void main(String[] args) {
        // System properties, not fields: Robolectric loads this class again in its own sandbox.
        if (args.length > 0) {
            System.setProperty("launcher.screenshot", args[0]);
        }
        if (args.length > 1) {
            System.setProperty("launcher.seconds", args[1]);
        }
        Result result = JUnitCore.runClasses(BrowserLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Native graphics' one-time JNI set-up is not thread-safe: run it here, before ImageLoader's threads race to it in decodeFile.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + Integer.getInteger("launcher.seconds", 6) * 1000L;
        while (System.currentTimeMillis() < end) {
            looper.idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());

        System.out.println("screen of " + activity.getClass().getSimpleName() + " (" + screen.getWidth() + "x" + screen.getHeight() + "):");
        print(screen, "");

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("launcher.screenshot", "target/browser-screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /** Each shown text and picture, indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable image = ((ImageView) view).getDrawable();
            System.out.println(indent + "image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight()
                    + " at " + view.getLeft() + "," + view.getTop());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
