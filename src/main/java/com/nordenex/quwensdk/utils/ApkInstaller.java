/*
 * Thin static front that hands each APK check and the install to DeviceUtils. install passes on
 * only the path of the uri as a File, which fits file uris.
 */
package com.nordenex.quwensdk.utils;

import android.content.Context;
import android.net.Uri;

import com.example.browser.image.DeviceUtils;

import java.io.File;

public class ApkInstaller {

    public static boolean isApkValid(Context context, File file) {
        return DeviceUtils.isApkValid(context, file);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return DeviceUtils.isPackageInstalled(context, packageName);
    }

    public static void install(Context context, Uri uri) {
        // Scheme and authority are dropped; only the path part becomes the file.
        DeviceUtils.installApk(context, new File(uri.getPath()));
    }
}
