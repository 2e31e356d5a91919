/*
 * Turns image files and bitmaps into small JPEG images and Base64 text. getImageFromPath decodes a
 * file at a reduced sample size, then hands the result to compressImage, which does the exact fit
 * and the lossy pass. getBitmapStrBase64 turns the final bitmap into the string sent to Unity, and
 * getScale is the shared fit rule for both steps.
 */
package com.garratix.haxy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks photos for Unity, which receives them as Base64 JPEG text.
 */
public class PhotoUtil {

	/**
	 * The image at path scaled down to fit maxW x maxH (never up) and passed through JPEG at
	 * quality. Null when the file can't be decoded.
	 */
	public static Bitmap getImageFromPath(String path, int quality, float maxW, float maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only reads the size into options; no pixels are decoded and the returned
		// bitmap is null.
		BitmapFactory.decodeFile(path, options);
		// Decode at the largest power-of-two reduction that still covers the target size, so a
		// full-size camera photo is never held in memory whole.
		float scale = getScale(options.outWidth, options.outHeight, maxW, maxH);
		options.inSampleSize = 1;
		// Example: a 4000x3000 file with maxW 500 and maxH 750 gives scale 0.125. The loop stops
		// at inSampleSize 8, which decodes a 500x375 bitmap, and compressImage then leaves that
		// size as it is.
		while (options.inSampleSize * 2 * scale <= 1f) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			DebugHelper.e("getImageFromPath: can't decode " + path);
			return null;
		}
		return compressImage(bitmap, quality, maxW, maxH);
	}

	/**
	 * The bitmap scaled down to fit maxW x maxH, JPEG-compressed at quality and decoded back, so
	 * it carries the compression's loss. The source bitmap is left as it is.
	 */
	public static Bitmap compressImage(Bitmap bitmap, int quality, float maxW, float maxH) {
		float scale = getScale(bitmap.getWidth(), bitmap.getHeight(), maxW, maxH);
		Bitmap scaled = bitmap;
		if (scale < 1f) {
			// Math.max keeps at least one pixel per side, so a very thin image can't round to zero
			// width or height.
			scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		byte[] bytes = out.toByteArray();
		// When no scaling happened, scaled is the caller's own bitmap and is only read; the
		// decoded copy returned here is always a new bitmap.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * The bitmap's JPEG bytes as one line of Base64; "" for no bitmap. Encoded at full quality:
	 * the quality loss was already taken once in compressImage.
	 */
	public static String getBitmapStrBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The factor that fits width x height inside maxW x maxH, at most 1. An unknown size (0)
	 * gives 1.
	 */
	private static float getScale(int width, int height, float maxW, float maxH) {
		// BitmapFactory reports a failed bounds read as a size of -1, which this check also maps
		// to 1.
		if (width <= 0 || height <= 0) {
			return 1f;
		}
		return Math.min(1f, Math.min(maxW / width, maxH / height));
	}
}
