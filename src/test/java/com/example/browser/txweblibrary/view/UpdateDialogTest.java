/*
 * Checks the confirm button of UpdateDialog when the update asks to go to a market. With no market
 * app installed, confirming starts BrowserDownloadService with the update's apk url. Once the
 * market package is installed, confirming opens a market details uri for the app's package, pinned
 * to that market app. confirm builds a new dialog for each call, and the two calls must come
 * before and after the install.
 */
package com.example.browser.txweblibrary.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.example.zzb.txweblibrary.BrowserDownloadService;
import com.example.zzb.txweblibrary.R;
import com.example.zzb.txweblibrary.model.UpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    /**
     * Shows a new UpdateDialog in the given activity and taps its confirm button.
     */
    private static void confirm(FragmentActivity activity) {
        // The apk url and the package name given here are the values the assertions look for
        // later.
        UpdateInfo info = new UpdateInfo("新版本", "更快", "http://www.update-server.example/download/browser.apk",
                "com.example.zzb.txweblibrary", "立即更新", "以后再说");
        // jumpMarket is a String flag, and "true" turns on the market path.
        info.jumpMarket = "true";
        UpdateDialog dialog = new UpdateDialog();
        dialog.setUpdateInfo(info);
        dialog.setBottomSheet(false);
        dialog.show(activity.getSupportFragmentManager(), "update");
        // show commits the fragment transaction asynchronously, so the looper is idled before
        // getDialog() and its views are used.
        ShadowLooper.idleMainLooper();
        dialog.getDialog().findViewById(R.id.tv_confirm_update_browser).performClick();
    }

    @Test
    public void goesToAnInstalledMarketOrElseDownloads() {
        // A plain FragmentActivity hosts the dialog, and no market package is installed yet, so
        // confirming falls back to the download.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        confirm(activity);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BrowserDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://www.update-server.example/download/browser.apk", service.getStringExtra("down_url"));

        PackageInfo market = new PackageInfo();
        market.packageName = "com.xiaomi.market";
        // Registering the package with the shadow package manager lets the dialog's installed-app
        // check find it on the second confirm.
        shadowOf(activity.getPackageManager()).installPackage(market);
        confirm(activity);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The details uri is built from the package name passed in UpdateInfo.
        assertEquals(Uri.parse("market://details?id=com.example.zzb.txweblibrary"), open.getData());
        assertEquals("com.xiaomi.market", open.getPackage());
    }
}
