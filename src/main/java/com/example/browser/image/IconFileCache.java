/*
 * Maps URLs to files in one cache directory, chosen on external storage when it is mounted and
 * otherwise the app's cache directory.
 */
package com.example.browser.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class IconFileCache {

	public static String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	private File cacheDir;  
	public IconFileCache(Context context){
		this(context, "LauncherShow_ThemeIcons");
	}
	
	public IconFileCache(Context context, String extFile){
		//找一个用来缓存图片的目录  
		if(Environment.getExternalStorageState().equals(  
				Environment.MEDIA_MOUNTED))//如果SD卡已经挂载  
			cacheDir=new File(externalDir, extFile);  
		else  
			cacheDir=context.getCacheDir();//获取系统提供的存储文件目录
		// A plain file at the directory path is deleted so mkdirs can create the directory there.
		if(cacheDir.exists() && !cacheDir.isDirectory()){
			cacheDir.delete();
		}
		if(!cacheDir.exists())  
			cacheDir.mkdirs();  
	}  

	public File getIconFile(String url){
		// The name is "icon_" plus the URL's String.hashCode, so URLs with equal hashes share one
		// file; the file itself is not created here.
		String filename= "icon_" + url.hashCode();
		File f = new File(cacheDir, filename);  
		return f;  

	}


}
