/*
 * Returns a cached Drawable for a URL at once, or starts a Universal Image Loader fetch and hands
 * the result to an ImageCallback later. Loaded bitmaps are wrapped as BitmapDrawables and kept in
 * a URL-keyed map of soft references, so the garbage collector may drop them under memory pressure
 * and the next call loads them again.
 */
package com.dalmerel.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载图片 (经 Universal Image Loader), 按 url 缓存在内存里
 */
public class AsyncImageTask {
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public AsyncImageTask() {
	}

	/**
	 * 已缓存则直接返回; 否则返回 null, 在后台加载, 加载完在 UI 线程回调 cb.imageLoaded
	 */
	public Drawable loadImage(final int position, final String imageUrl, final ImageCallback cb) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		// A soft reference whose drawable was reclaimed counts as a miss and starts a fresh load.
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Drawable image = null;
				if (loadedImage != null) {
					image = new BitmapDrawable(loadedImage);
					imageCache.put(imageUrl, new SoftReference<Drawable>(image));
				}
				// The callback runs even when no bitmap arrived, with image null, so callers must
				// handle null; position only echoes the caller's value.
				cb.imageLoaded(image, position);
			}
		});
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Drawable image, int position);
	}
}
