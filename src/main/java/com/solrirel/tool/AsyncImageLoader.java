/*
 * Fetches bitmaps for URLs on a fixed thread pool and keeps them in a static cache of soft
 * references, shared by every loader instance. A cache hit is returned directly. A miss returns
 * null and later calls the callback on the main thread with the bitmap, or with null on failure.
 * Entries can vanish under memory pressure, in which case the next request downloads again.
 */
package com.solrirel.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL on a pool of the given number of threads, keeps them in memory, and hands
 * each one (null when it could not be had) to its callback on the UI thread.
 */
public class AsyncImageLoader {
	public interface ImageCallback {
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	private static final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private final ExecutorService pool;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(int threads) {
		pool = Executors.newFixedThreadPool(threads);
	}

	public Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
		// The cache is shared with pool threads, so every access holds its lock.
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// Concurrent requests for the same uncached URL are not merged; each one downloads the
		// picture separately.
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(imageUrl);
				// The callback is posted to the main looper so it can touch views.
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap load(String imageUrl) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		try {
			InputStream in = new URL(imageUrl).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Only decodable pictures are cached. A null decode, or any exception, gives null to
			// the caller without caching.
			if (bitmap != null) {
				synchronized (cache) {
					cache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
