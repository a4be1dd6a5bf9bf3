/*
 * Puts bitmaps into ImageViews off the UI thread, trying a memory cache, then a disk file, then an
 * HTTP download. displayImageWithSample records in viewUrls the URL last asked for each view. It
 * then shows a cached bitmap at once, or shows a placeholder and queues a BitmapLoadTask on a
 * six-thread pool. The task loads and caches the bitmap and posts a BitmapDisplayer to the view's
 * activity. Both drop their result when the view's recorded URL no longer matches, so a reused
 * view does not show an older image.
 */
package com.example.browser.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.jalvaza.launcher3d.common.Logger;
import com.jalvaza.launcher3d.common.ViewAnimations;
import com.example.zzb.baseframework.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    public interface ImageLoadCallback {
        void onImageLoaded(final ImageView view,String url);
    }

    ExecutorService executor;
    BitmapMemoryCache memoryCache = new BitmapMemoryCache();
    IconFileCache diskCache;
    /**
     * Weak keys let views be collected; each view maps to the latest URL requested for it, and
     * every staleness check reads this map.
     */
    private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private HashMap<String,Runnable> taskMap = new HashMap<String, Runnable>();
    private List<ImageLoadCallback> pendingViews;

    private static ImageLoader instance = null;
    private ColorDrawable placeholder;
    /**
     * Static default shared by all instances; init sets it only on its first call, and the color
     * constructor only while it is still null.
     */
    private static ColorDrawable defaultPlaceholder;

    /**
     * Only compared with 0 to decide whether to show a placeholder; the drawable shown comes from
     * placeholder or defaultPlaceholder.
     */
    int placeholderResId = R.drawable.checkbox_unchecked;
    boolean fadeIn = true;
    private boolean needFullQuality;

    public ImageLoader(Context context,String cacheDirName) {
        diskCache = new IconFileCache(context,cacheDirName);
        executor = Executors.newFixedThreadPool(6);
    }

    public ImageLoader(Context context) {
        diskCache = new IconFileCache(context);
        executor = Executors.newFixedThreadPool(6);
    }

    public ImageLoader(Context context, int defPlaceholderColor) {
        this(context);
        if(defaultPlaceholder == null) {
            defaultPlaceholder = new ColorDrawable(defPlaceholderColor);
        }
    }
    
    /**
     * One value shared by all requests: each display call overwrites it, and decoding and cache
     * keys read whatever value is current when they run.
     */
    int sampleSize = 1;
    private Bitmap loadBitmapFile(File f) {  
       Bitmap b = null;  
       try {  
    	   //找到这个bitmap文件
          BitmapFactory.Options o = new BitmapFactory.Options();  
          // A sample size of 2 decodes at half width and height, e.g. a 1000x800 file gives
          // 500x400.
          o.inSampleSize = sampleSize;
          Logger.logInfo("imageloader set bitmap --- > 5555  " + sampleSize);
          b = BitmapFactory.decodeFile(f.getAbsolutePath(), o);  

       } catch (Exception e) {  
       }  
       // A missing or undecodable file yields null, which loadBitmap treats as a miss.
       return b;  
    }  

    /**
     * Null until init or initWithPlaceholder has run.
     */
    public static ImageLoader getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // 0x55000000 is black with alpha 0x55, that is 85 of 255.
        initWithPlaceholder(context, 0x55000000);
    }

    public static void initWithPlaceholder(Context context, int placeholderColor) {
        // Repeat calls keep the first instance and its placeholder color.
        if(instance == null) {
            instance = new ImageLoader(context);
            defaultPlaceholder = new ColorDrawable(placeholderColor);
        }
    }



    class BitmapLoadTask implements Runnable {
		ImageRequest request;
		BitmapLoadTask(ImageRequest request) {this.request= request;}
		public void run() {
			// Checked before loading so no work is done for a view already given another URL.
			if (isUrlStale(request)) {
				return;
			}
			Bitmap bitmap = loadBitmap(request.url);
		    if (needFullQuality) {
		    }
		    
		    memoryCache.put(request.url + sampleSize, bitmap);
		    if (!isUrlStale(request)) {
		    	if (bitmap != null) {
					Logger.logInfo("imageloader set bitmap --- > 1111 " + bitmap.getWidth() + "x" + bitmap.getHeight());
		    	}
		    	BitmapDisplayer bd= new BitmapDisplayer(bitmap, request);
		    	// Posting goes through the view's context cast to Activity, so the view must be
		    	// hosted in an activity.
		    	Activity a= (Activity)request.view.getContext();
		    	a.runOnUiThread(bd);
		    }
		}
	}
	
	boolean isUrlStale(ImageRequest request) {
		String url = viewUrls.get(request.view);
		// Stale when no URL is recorded for the view or a different one is.
		return url == null || !url.equals(request.url);
	}
	
	boolean isViewMissing(ImageRequest request) {
		String url = viewUrls.get(request.view);
		return url == null;
	}
	
    /**
     * Each queued callback receives the view and its recorded URL once and is then removed.
     */
    private void showPendingViews(ImageView except) {
        if(pendingViews != null) {
            List<ImageLoadCallback> consumed = new ArrayList<ImageLoadCallback>();
            for(ImageLoadCallback cb : pendingViews) {
                    cb.onImageLoaded(except,viewUrls.get(except));
                    consumed.add(cb);
            }
            pendingViews.removeAll(consumed);
        }
    }

    private void submitLoad(String url, ImageView imageView) {
        ImageRequest req = new ImageRequest(url, imageView);
        executor.submit(new BitmapLoadTask(req));
    }

	public Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;  
		// The disk cache file for the URL is tried first.
		File f = diskCache.getIconFile(url);  
       //Is the bitmap in our cache?  
	   bitmap = loadBitmapFile(f);
	   if (bitmap != null) {
		   Logger.logInfo("imageloader set bitmap --- > 3333 " + bitmap.getWidth() + "x" + bitmap.getHeight());

		   return bitmap;
	   }
		
	   if(url.startsWith("file://")) {
		   Logger.logInfo("display file --- >" + url);
		   f = new File(url.substring(7));
	   }
       
       bitmap = loadBitmapFile(f);
       if (bitmap != null) {
    	   Logger.logInfo("imageloader set bitmap --- > 4444 " + bitmap.getWidth() + "x" + bitmap.getHeight());
		return bitmap;
	}  
       
       { 
           //from web  
           try 
           {  
        	   // The cache file is created empty before the download, which then writes into it.
        	   if (!f.exists()) {
            	   f.createNewFile();
        	   }
              URL u = new URL(url);  
              HttpURLConnection conn = (HttpURLConnection) u.openConnection();  

              // Connecting and reading may each take up to 30 seconds before failing.
              conn.setConnectTimeout(30000);  
              conn.setReadTimeout(30000);  
              conn.setRequestMethod("GET");  
              conn.setInstanceFollowRedirects(true);  

              // Both streams are closed on every path, which also lets go of the connection.
              try (InputStream is = conn.getInputStream();
                   OutputStream os = new FileOutputStream(f)) {
                  // The response is decoded and then stored in the cache file as PNG, which is
                  // lossless, so the 90 quality value has no effect. If the response cannot be
                  // decoded, compress throws on the null bitmap and the catch returns null.
                  bitmap = BitmapFactory.decodeStream(is);
                  bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
              }
           } 
           catch (Exception e) 
           {  
        	   System.out.println("icon url exception --- >" + e.toString());
              e.printStackTrace();  
              bitmap = null;
           }  
       }  
       
       return bitmap;  
	}

    public void setLoadingDrawable(ColorDrawable placeholder) {
        this.placeholder = placeholder;
    }

    public void showPlaceholder(ImageView view) {
        // A placeholder set on this instance takes precedence over the static default.
        if(placeholder == null) {
            view.setImageDrawable(defaultPlaceholder);
        }
        else {
            view.setImageDrawable(placeholder);
        }
    }

    public void displayImage(String url, ImageView imageView) {
    	displayImageWithSample(url, imageView, 1);
    }
    
    public void displayImageWithSample(String url, ImageView imageView, int sample) {
        if(imageView != null) {
        	// The URL is recorded before the load is queued so the task's staleness check can see
        	// it.
        	sampleSize = sample;
            viewUrls.put(imageView, url);
            Bitmap bitmap = memoryCache.get(url + sampleSize);
            Logger.logInfo("display image --- > " + imageView +  " " + url + " " + bitmap);
            if(bitmap != null) {
                if (needFullQuality) {
                }
                Logger.logInfo("imageloader need ful 2--- >" + needFullQuality + " " + bitmap.getHeight() + " " + url);
            	imageView.setImageBitmap(bitmap);
                showPendingViews(imageView);
            } else {
                // The placeholder shown right after is replaced later by BitmapDisplayer on the UI
                // thread.
                submitLoad(url, imageView);
                if(placeholderResId != 0) {
                    showPlaceholder(imageView);
                }
            }
        }
    }

    private class ImageRequest {
        public ImageView view;
        public String url;

        public ImageRequest(String url, ImageView imageView) {
            this.url = url;
            this.view = imageView;
        }
    }

    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;

        ImageRequest request;

        public BitmapDisplayer(Bitmap b, ImageRequest req)
        {
            bitmap = b;
            request = req;
        }

        public void run()
        {
            // Returns early when no url is recorded for the view or it has since been given
            // another.
            if (isUrlStale(request) || isViewMissing(request)) {
                return;
            }
            // A null bitmap switches the view to the placeholder instead.
            if (bitmap != null) {
            	Logger.logInfo("imageloader set bitmap --- > " + bitmap.getWidth() + "x" + bitmap.getHeight());
            	request.view.setImageBitmap(bitmap);
                // With fadeIn set, the view is faded in after its bitmap is set.
                if(fadeIn) {
                    ViewAnimations.fadeVisibility(request.view, true, null);
                }
                showPendingViews(request.view);
            }
            else {

                showPlaceholder(request.view);

            }
        }
    }
}
