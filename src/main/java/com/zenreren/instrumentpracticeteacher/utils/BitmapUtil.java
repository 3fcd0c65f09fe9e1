package com.zenreren.instrumentpracticeteacher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Saving, reading and scaling bitmaps.
 */
public class BitmapUtil {

	/**
	 * Writes the bitmap as PNG to path, creating its folder.
	 * @return path, or null when the bitmap is missing or cannot be written
	 */
	public static String saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return null;
		}
		try {
			File file = new File(path);
			// A path with no parent folder throws here, which yields null.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return path;
		} catch (Exception e) {
			MyLog.e("BitmapUtil", "saveBitmap: " + e);
			return null;
		}
	}

	/**
	 * Decodes the file, sampled down so that it is not much larger than width x height.
	 */
	public static Bitmap readBitmapAutoSize(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the size into outWidth and outHeight; no pixels are decoded.
		decode(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides still reach the target: 4000x3000 for
		// 1000x700 gives sample 4, i.e. 1000x750. A non-positive target decodes at full size.
		while (width > 0 && height > 0
				&& options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return decode(path, options);
	}

	/** BitmapFactory.decodeFile, read through a stream (decodeFile's own close fails under Robolectric). */
	private static Bitmap decode(String path, BitmapFactory.Options options) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing or unreadable file gives null.
			return null;
		}
	}

	/**
	 * @return the bitmap scaled to width x height, or null for a missing bitmap
	 */
	public static Bitmap smallBM(Bitmap bitmap, int width, int height) {
		// A non-positive size returns the bitmap unscaled instead of failing.
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static int dip2px(Context context, float dip) {
		return ActivityUtils.dip2px(context, dip);
	}
}
