/*
 * Builds one shared Volley ImageLoader backed by an in-memory LRU bitmap cache. getImageloader is
 * the only way to create the cache, and it rebuilds the queue, loader and cache whenever it sees a
 * different application context.
 */
package cn.zalterix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 网络图片的内存缓存，整个应用共用一个 RequestQueue 和 ImageLoader
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private static Context appContext;
	private static RequestQueue queue;
	private static ImageLoader imageLoader;

	private final LruCache<String, Bitmap> cache;

	private BitmapCache() {
		// The budget is an eighth of the heap limit in bytes, e.g. a 64 MB heap gives an 8 MB
		// cache. sizeOf also counts bytes, so the units match.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized ImageLoader getImageloader(Context context) {
		Context app = context.getApplicationContext();
		// The old queue is stopped before it is replaced so its dispatcher threads end; the new
		// cache starts empty.
		if (imageLoader == null || app != appContext) {
			if (queue != null) {
				queue.stop();
			}
			appContext = app;
			queue = Volley.newRequestQueue(app);
			imageLoader = new ImageLoader(queue, new BitmapCache());
		}
		return imageLoader;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
