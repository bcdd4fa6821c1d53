/*
 * Holds one process-wide RequestQueue, plus an ImageLoader backed by an in-memory bitmap LRU
 * cache. init must run before getRequestQueue, addRequest or getImageLoader, each of which throws
 * IllegalStateException otherwise. Calls to init after the first one leave the existing queue and
 * cache in place.
 */
package hk.m4s.healthRecords.volley;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列与图片加载器，使用前先执行 init()
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private RequestManager() {
	}

	public static void init(Context context) {
		// Returns early on repeat calls, so the first context's queue and cache stay in use.
		if (mRequestQueue != null) {
			return;
		}
		mRequestQueue = Volley.newRequestQueue(context);
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 图片内存缓存取可用内存的 1/8
		int cacheSize = 1024 * 1024 * am.getMemoryClass() / 8;
		// With a memory class of 64, the budget is 1024*1024*64/8 = 8388608 bytes, which the cache
		// measures in the same units as sizeOf.
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestManager尚未初始化，在使用前应该执行init()");
		}
		return mRequestQueue;
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			// A null tag leaves the request's current tag alone; a tag lets callers cancel a group
			// through RequestQueue.cancelAll.
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}

	public static ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			throw new IllegalStateException("RequestManager尚未初始化，在使用前应该执行init()");
		}
		return mImageLoader;
	}

	private static class BitmapLruCache extends LruCache<String, Bitmap> implements
			ImageLoader.ImageCache {

		BitmapLruCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Bytes per bitmap, in the same units as the budget. For example, a 100x100 ARGB_8888
			// bitmap has 400 row bytes, and 400 * 100 = 40000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
