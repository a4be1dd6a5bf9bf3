/*
 * Static helpers for screen and status bar sizes, running a command, launching the system
 * installer for an APK file, and checking archives and installed packages. installApkWithCleanup
 * can register a receiver that deletes the APK once the named package is reported as added. It
 * then runs chmod through execCommand before starting the install activity. The package checks ask
 * PackageManager and turn an unparsable archive or an unknown package into false.
 */
package com.example.browser.image;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DeviceUtils {
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		// A null context yields 0 rather than throwing.
		if (context == null) {
			return 0;
		}
		DisplayMetrics dm = new DisplayMetrics();
		// "window" is the value of Context.WINDOW_SERVICE.
		Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();

		defaultDisplay.getMetrics(dm);

		int width = 0;
		try {
			Point realSize = new Point();
			// getRealSize is called by reflection; if the method is absent or throws, the
			// exception is swallowed and width stays 0. The metrics width used as a fallback may
			// leave out areas taken by system bars.
			Display.class.getMethod("getRealSize", Point.class).invoke(defaultDisplay, realSize);
			width = realSize.x;
		} catch (Exception ex) {
		}

		if (width == 0) {
			width = dm.widthPixels;
		}
		return width;
	}
	
	/** 执行命令 */
	public static String execCommand(String[] command) {
		// The array is run directly, not through a shell, so each element is passed as one
		// argument.
		ProcessBuilder processBuilder = new ProcessBuilder(command);
		Process process = null;

		InputStream errIs = null;
		InputStream inIs = null;
		String result = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			process = processBuilder.start();

			// Standard error is read to its end, then a newline is added, then standard output is
			// read, so the result is the error text followed by the normal output.
			errIs = process.getErrorStream();
			int read = -1;
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
			baos.write('\n');

			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}

			byte[] data = baos.toByteArray();
			// The bytes are decoded with the platform default charset.
			result = new String(data);
		} catch (IOException e) {
			// On any exception the result stays the empty string, so callers cannot tell a failure
			// from empty output.
			System.out.println("theme file --->" + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("theme file55 --->" + e.toString());
			e.printStackTrace();
		} finally {
			try {
				if (errIs != null) {
					errIs.close();
				}
				if (inIs != null) {
					inIs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The process is destroyed once both streams are closed; its exit status is never
			// read.
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}
	
	@SuppressLint("InlinedApi")
	public static void installApkWithCleanup(Context context, String pkgName,final File file) {
		// A null file shows a toast and returns before any receiver is registered or activity
		// started.
		if (file == null) {
			Toast.makeText(context, "文件被破坏或不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// The cleanup receiver is registered only for a non-empty package name; installApk passes
		// null, so its file is kept.
		if (!TextUtils.isEmpty(pkgName)) {
	        BroadcastReceiver receiver = new BroadcastReceiver() {
	            public void onReceive(Context context, Intent intent) {
	                String action = intent.getAction();
	                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) { 
	                    String packageName = null;
	                    String data = intent.getDataString();
	                    if (data != null) {
	                    	// Package-added data strings have the form "package:<name>", and the
	                    	// 8-character prefix is cut off, e.g. "package:com.foo" gives
	                    	// "com.foo".
	                    	if (data.trim().length() > 8) {
	                    		packageName = intent.getDataString().substring(8);
	                    	}
	                    }
	                    // A match on either the stripped name or the whole data string counts as
	                    // the target package being installed.
	                    if (pkgName.equals(packageName)
	                    		|| data.equals(pkgName)) { 
	                    	if (file.exists()) {
		                    	file.delete();
	                    	}
	                    	// The receiver unregisters itself once pkgName is installed; other
	                    	// packages' broadcasts leave it waiting.
	                    	context.unregisterReceiver(this);
	                    }
	                }
	            }
	        };  
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
	        filter.addDataScheme("package");
	        context.registerReceiver(receiver, filter);
		}
		String absolutePath = file.getAbsolutePath();
        // Mode 705 gives the owner read, write and execute and others read and execute, letting
        // other processes such as the installer read the file.
        execCommand(new String[] {"chmod", "705", absolutePath});
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the activity start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The APK MIME type on a file URI routes the view intent to the package installer.
        intent.setDataAndType(
                        Uri.fromFile(file),
                        "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
	/**
	 * Runs 200 ms later on the view's thread, and shows the keyboard for the view whether or not
	 * it is shown already.
	 */
	public  static void showKeyboard(final View view) {
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, 200);
    }
	
    /** 安装app */
    public static void installApk(Context context, final File file) {
    	// With a null package name no receiver is registered, so the APK stays after installation.
    	installApkWithCleanup(context, null, file);
    }

    /** 判断Apk安装文件是否有效 */
    public static boolean isApkValid(Context context, File file) {
    	PackageManager pm = context.getPackageManager();
    	PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
    	// A null result means PackageManager could not parse the file as a package archive.
    	if (packageInfo == null) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /** 获取指定路径apk安装文件的包信息 */
    public static PackageInfo getApkPackageInfo(Context context, String filePath) {
    	PackageManager pm = context.getPackageManager();
    	PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
    	return packageInfo;
    }
    
    /** 判断一个应用程序是否已经安装 */
    public static boolean isPackageInstalled(Context context, String packageName) {
		return hasPackage(context.getPackageManager(), packageName);
	}

	public static boolean hasPackage(PackageManager pm, String packageName) {
		// A null or empty name returns false without asking PackageManager.
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		boolean isExist = false;
		try {
			// An unknown package throws NameNotFoundException, which is caught and leaves false.
			ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (info != null) {
				isExist = true;
			}
		} catch (PackageManager.NameNotFoundException e) {}
		return isExist;
	}
	
	/**
	 * @return 状态条高度
	 */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // The height comes from the framework package's status_bar_height dimension; any
            // failure, including a missing identifier, leaves 0.
            Context createPackageContext = context.createPackageContext("android", Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = createPackageContext.getResources();
            int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resId);
        } catch (Exception e) {
        }
        return result;
    }
    
	/**
	 * Works like getScreenWidth but reads the y coordinate and heightPixels.
	 */
	public static int getScreenHeight(Context context) {
		if (context == null) {
			return 0;
		}
		int height = 0;
		DisplayMetrics dm = new DisplayMetrics();
		Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
		defaultDisplay.getMetrics(dm);

		try {
			Point realSize = new Point();
			Display.class.getMethod("getRealSize", Point.class).invoke(defaultDisplay, realSize);
			height = realSize.y;
		} catch (Exception ex) {
		}
		if (height == 0) {
			height = dm.heightPixels;
		}
		return height;
	}
}
