/*
 * Image loader shared by the whole process. DisplayImage shows a cached bitmap at once. Otherwise
 * it shows a placeholder colour and downloads the image on a pool of three threads, caching the
 * result and setting it on the main thread. The views map keeps the last URL requested for each
 * ImageView, so a slow download cannot overwrite a view that was since reused for another URL.
 */
package com.cyvero.xzg.common.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.cyvero.xzg.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 网络图片加载：内存缓存，否则后台下载后在主线程显示 */
public class ImageLoader {

	private static ImageLoader instance;

	/**
	 * The limit is one eighth of the maximum heap, and sizeOf counts bytes, so entries are evicted
	 * by total bitmap memory rather than by number. For example, a 64 MB heap gives an 8 MB cache.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	// 每个视图最近一次请求的URL
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final int placeholder;

	private ImageLoader(Context context) {
		placeholder = context.getResources().getColor(R.color.line);
	}

	/**
	 * synchronized, so concurrent first calls create only one instance. The constructor receives
	 * the application context and uses it only to read the placeholder colour.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		views.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(new ColorDrawable(placeholder));
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = download(url);
				// A failed download returns null; nothing is cached and the placeholder stays.
				if (bmp == null) {
					return;
				}
				cache.put(url, bmp);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Compares with the view's latest URL. A stale result is not shown but
						// stays in the cache.
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
