package com.example.browser.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Soft references let the runtime drop bitmaps under memory pressure. get then returns null, just
 * as for a missing key.
 */
public class BitmapMemoryCache {
	private Map<String, SoftReference<Bitmap>> map=Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public Bitmap get(String id) {
        if(!map.containsKey(id)) return null;
        return map.get(id).get();
    }

    public void put(String id, Bitmap bitmap){
        map.put(id, new SoftReference<Bitmap>(bitmap));
    }	
}
