package com.example.browser.txweblibrary.view;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.example.zzb.txweblibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import server.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest extends ServerTestBase {

    @Test
    public void confirmDownloadsUnderTheEditedName() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadDialog dialog = new DownloadDialog().setDownloadUrl("http://www.update-server.example/download/browser.apk")
                .setFileName("browser.apk");
        dialog.show(activity.getSupportFragmentManager(), "download");
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.getDialog().findViewById(R.id.et_filename_download_dialogfragment)).setText("mine.apk");
        dialog.getDialog().findViewById(R.id.tv_confirm_download_dialogfragment).performClick();

        runMainLooperUntil(() -> shadowOf(activity.getApplication()).getNextStartedActivity() != null);
        File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/mine.apk");
        assertArrayEquals(Files.readAllBytes(new File(DATA, "files/www.update-server.example/download/browser.apk").toPath()),
                Files.readAllBytes(file.toPath()));
    }
}
