package com.ixvabex.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * The view's tag holds the source last asked for, so a late network result does not overwrite a
 * newer picture in a recycled view.
 */
public class ImageUtils {
	/**
	 * Decodes the file scaled down by powers of two to about the view's size, or the screen's
	 * while the view is not laid out yet. An unreadable file clears the view.
	 */
	public static void loadLocal(Context context, String path, ImageView view) {
		view.setTag(path);
		int w = view.getWidth() > 0 ? view.getWidth() : Utils.getScreenW(context);
		int h = view.getHeight() > 0 ? view.getHeight() : Utils.getScreenH(context);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		view.setImageBitmap(BitmapFactory.decodeFile(path, options));
	}

	public static void load(Context context, int resId, ImageView view) {
		view.setTag(resId);
		view.setImageResource(resId);
	}

	/**
	 * Fetches and decodes on a new thread, then sets the picture on the main thread; a failed
	 * fetch leaves the view as it is.
	 */
	public static void load(Context context, final String url, final ImageView view) {
		view.setTag(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null && url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
