/*
 * Robolectric test of the package and APK checks in DeviceUtils. A package registered through the
 * shadow package manager counts as installed, and unknown names do not. A file holding plain text
 * fails the APK check.
 */
package com.example.browser.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void installedPackagesAndApkFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo market = new PackageInfo();
        market.packageName = "com.market.app";
        // The shadow package manager makes this PackageInfo visible to lookups without any real
        // install.
        Shadows.shadowOf(context.getPackageManager()).installPackage(market);
        assertTrue(DeviceUtils.isPackageInstalled(context, "com.market.app"));
        assertFalse(DeviceUtils.isPackageInstalled(context, "com.absent.app"));
        assertFalse(DeviceUtils.isPackageInstalled(context, ""));

        File notApk = new File(context.getCacheDir(), "broken.apk");
        try (FileOutputStream out = new FileOutputStream(notApk)) {
            // These bytes are not a zip archive, so the APK check has to fail while parsing, not
            // because the file is missing.
            out.write("not an archive".getBytes("UTF-8"));
        }
        assertFalse(DeviceUtils.isApkValid(context, notApk));
    }
}
