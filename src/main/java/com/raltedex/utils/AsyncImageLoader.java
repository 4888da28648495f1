/*
 * Loads images over HTTP into Drawables, either blocking or on a background thread with a
 * per-loader cache. loadDrawable returns a cached image at once; otherwise it starts a thread that
 * calls loadImageFromUrl and posts the result to the main looper, where it is cached and handed to
 * the callback. showImage builds on this for list rows by tagging the ImageView with its URL, so a
 * late result reaches only a view still showing that URL.
 */
package com.raltedex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.raltedex.o2o.xike.R;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLConnection;
import java.net.URL;
import java.util.HashMap;

// 图片加载: 同步加载, 或缓存 + 后台线程加载后在主线程回调
public class AsyncImageLoader {
	/**
	 * Keyed by URL; soft references let the system reclaim images under memory pressure, after
	 * which the next request downloads them again.
	 */
	private final HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Bound to the main looper so the cache write and the callback run on the UI thread, where
	 * views may be changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Resources res;

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageWithTag);
	}

	public AsyncImageLoader(Context context) { res = context.getResources(); }

	// 有缓存时直接返回; 否则返回 null, 加载完成后回调 imageLoaded (主线程, 失败时图片为 null)
	public Drawable loadDrawable(final String url, final String tag, final ImageCallback callback) {
		SoftReference<Drawable> ref = cache.get(url);
		Drawable d = ref == null ? null : ref.get();
		if (d != null)
			return d;
		new Thread() {
			@Override
			public void run() {
				// Runs on the background thread; any failure gives null rather than an exception.
				final Drawable img = loadImageFromUrl(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Failed loads are not cached, so a later call tries the URL again.
						if (img != null)
							cache.put(url, new SoftReference<Drawable>(img));
						callback.imageLoaded(img, tag);
					}
				});
			}
		}.start();
		return null;
	}

	// 同步加载, 无地址或失败返回 null
	public Drawable loadImageFromUrl(String url) {
		if (url == null || url.length() == 0)
			return null;
		try {
			URLConnection conn = new URL(url).openConnection();
			// Ten-second limits on connect and read keep an unresponsive host from holding the
			// thread indefinitely.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream gives null for data that is not an image, and that is returned as null
			// too.
			return b == null ? null : new BitmapDrawable(res, b);
		} catch (Exception e) {
			return null;
		}
	}

	// 列表行图片: 有缓存直接显示, 否则先显示 nopic, 加载后按 tag 在 list 中找回图片视图
	public void showImage(ImageView imageView, String imageUrl, final View list) {
		// The tag ties this view to the URL; a recycled row retagged to another URL is no longer
		// found by the lookup in the callback, so it never receives this image.
		imageView.setTag(imageUrl);
		Drawable cachedImage = loadDrawable(imageUrl, imageUrl, new ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
				ImageView imageViewByTAG = (ImageView) list.findViewWithTag(imageWithTag);
				if (imageViewByTAG != null && imageDrawable != null) {
					imageViewByTAG.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cachedImage == null) {
			// Placeholder until the background load's callback replaces it.
			imageView.setImageResource(R.drawable.nopic);
		} else {
			imageView.setImageDrawable(cachedImage);
		}
	}
}
