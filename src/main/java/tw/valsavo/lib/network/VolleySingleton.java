/*
 * Lazily creates one shared holder of a Volley RequestQueue and an ImageLoader backed by a bitmap
 * cache. Every getInstance call after the first returns the same object.
 */
package tw.valsavo.lib.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the whole process, built on the application
 * context.
 */
public class VolleySingleton {
    /**
     * Number of decoded bitmaps kept in memory by the image loader.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    /**
     * This is set by the first getInstance call, and the Context passed to any later call is
     * ignored.
     */
    private static VolleySingleton instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        // The application context keeps the queue from holding on to the Activity or other context
        // that first asked for it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so the LruCache counts entries rather than bytes and keeps
            // the 20 most recently used bitmaps by URL.
            private final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * The synchronized method stops two threads that arrive first at the same time from building
     * two queues.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
