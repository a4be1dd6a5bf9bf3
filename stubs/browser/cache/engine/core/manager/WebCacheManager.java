// Stand-in for the web-cache library's manager (not served by any registry). One manager per
// process; release() lets go of it.
package browser.cache.engine.core.manager;

import android.content.Context;

public class WebCacheManager {

    private static WebCacheManager instance;

    public static synchronized WebCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebCacheManager();
        }
        return instance;
    }

    public void release() {
        synchronized (WebCacheManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
