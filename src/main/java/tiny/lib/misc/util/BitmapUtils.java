/*
 * Decoding runs in two passes. The first reads only the image bounds and picks a power-of-two
 * sample size, and the second decodes at that size. The exact mode then scales the result down to
 * fit.
 */
package tiny.lib.misc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files scaled down to a size.
 */
public class BitmapUtils {

	/** A thumbnail that fits w x h. */
	public static Bitmap decodeScaled(String path, int w, int h) {
		return decodeFile(path, w, h, true);
	}

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps it at least
	 * maxWidth x maxHeight; with exact, the result is then scaled to fit inside that size.
	 * Returns null when the file is no image.
	 */
	public static Bitmap decodeFile(String path, int maxWidth, int maxHeight, boolean exact) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are loaded.
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
		// Example: 4000x3000 with max 500x500 steps to 2 and 4, then stops because 3000/8 is 375,
		// below 500. The decode comes out at about 1000x750.
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) sample *= 2;
		// Fresh options, so the bounds-only flag does not carry into the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null || !exact) return bitmap;
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		// A bitmap that already fits is returned as it is; images are never scaled up.
		if (scale >= 1f) return bitmap;
		// In the example, scale is min(0.5, 0.667) = 0.5, giving 500x375; the max with 1 keeps
		// both sides above zero.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
