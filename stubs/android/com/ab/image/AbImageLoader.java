// Stands in for the AndBase library: downloads, decodes, caches and shows images.
package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * display() downloads and decodes on a worker and sets the bitmap on the main thread, unless the
 * view has since been given another URL. The desired size (pixels, 0 = no bound) only bounds the
 * decoding and is taken when display() is called.
 */
public class AbImageLoader {

	private static AbImageLoader instance;
	private static final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "AbImageLoader");
		t.setDaemon(true);
		return t;
	});
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		protected int sizeOf(String key, Bitmap b) {
			return b.getByteCount();
		}
	};
	/** The URL each view was last given. */
	private final Map<ImageView, String> urls = new WeakHashMap<ImageView, String>();
	private int width, height;

	/** The loader shared by all screens. */
	public static synchronized AbImageLoader getInstance(Context context) {
		if (instance == null) instance = new AbImageLoader(context);
		return instance;
	}

	public AbImageLoader(Context context) {
	}

	public void setDesiredWidth(int px) {
		width = px;
	}

	public void setDesiredHeight(int px) {
		height = px;
	}

	/** An empty or null URL leaves the view as it is. */
	public void display(final ImageView view, final String url) {
		urls.put(view, url);
		if (url == null || url.isEmpty()) return;
		final int w = width, h = height;
		final String key = url + ' ' + w + 'x' + h;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		pool.execute(() -> {
			final Bitmap b = load(url, w, h);
			if (b != null) main.post(() -> {
				cache.put(key, b);
				if (url.equals(urls.get(view))) view.setImageBitmap(b);
			});
		});
	}

	/** Drops the cached bitmaps without recycling them: views may still show them. */
	public void release() {
		cache.evictAll();
	}

	private static Bitmap load(String url, int w, int h) {
		try {
			URLConnection c = new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) bytes.write(buf, 0, n);
			in.close();
			byte[] data = bytes.toByteArray();
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			int sample = 1;
			// Halve while the result stays at least the desired size in every bounded dimension.
			while ((w > 0 || h > 0) && (w <= 0 || o.outWidth / (sample * 2) >= w)
					&& (h <= 0 || o.outHeight / (sample * 2) >= h))
				sample *= 2;
			o = new BitmapFactory.Options();
			o.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, o);
		} catch (Exception e) {
			return null;
		}
	}
}
