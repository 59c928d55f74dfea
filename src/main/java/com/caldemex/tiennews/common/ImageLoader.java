/*
 * Loads a remote image into an ImageView off the main thread. disPlayImage first checks
 * MemoryCache; otherwise a pool thread calls loadBitmap, which reads a per-URL file in cacheDir or
 * downloads it there first. The decoded bitmap goes into MemoryCache and is posted to the main
 * thread, where it is applied only if views still binds that ImageView to the same URL. putImage
 * seeds MemoryCache directly, and clearFileCache empties cacheDir.
 */
package com.caldemex.tiennews.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：先查内存缓存(MemoryCache)，再查文件缓存，最后下载。
 * 加载完成前 ImageView 保持原来的占位图。
 */
public class ImageLoader {

	/**
	 * Static, so all ImageLoader instances share at most five downloads at a time; further
	 * requests wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(5);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后要显示的 url，列表复用时丢掉旧结果 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		// Created up front so that FileOutputStream in loadBitmap can open files inside it.
		cacheDir.mkdirs();
	}

	public void disPlayImage(final String url, final ImageView imageView) {
		// Recorded before the early return, so a slower load for an older URL on the same view is
		// rejected later.
		views.put(imageView, url);
		Bitmap bitmap = MemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = loadBitmap(url);
				if (bmp == null) {
					return;
				}
				MemoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Example: a recycled row is bound to A, then to B; if A finishes last,
						// views holds B, so A's bitmap is dropped here but stays cached.
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	/** 把已有的图片放入缓存(如刚上传的头像) */
	public void putImage(String url, Bitmap bitmap) {
		MemoryCache.put(url, bitmap);
	}

	/** 清空文件缓存 */
	public void clearFileCache() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** 文件缓存里有就用，没有就下载到文件缓存再读 */
	private Bitmap loadBitmap(String url) {
		// The file name is the URL's hashCode written as decimal text, which can be negative, e.g.
		// "-1234".
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!file.exists()) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.close();
				is.close();
				conn.disconnect();
			} catch (IOException e) {
				// A failed download leaves no partial file, so the next request downloads again
				// instead of decoding a truncated image.
				file.delete();
				return null;
			}
		}
		// Returns null if the file cannot be decoded; disPlayImage then leaves the placeholder and
		// caches nothing.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
