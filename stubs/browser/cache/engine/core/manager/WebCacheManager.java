// Stand-in for the web-cache library's manager (not served by any registry). The browser calls
// it under three names (abc.abc.abc.core.cache.WebCacheManager, this one, and the obfuscated
// abc.abc.abc.a.a.a_2 with a(context).a()); its callers all use this one. One manager per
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
