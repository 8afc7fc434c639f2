package com.ellaro.tools;

import android.graphics.Bitmap;

/**
 * Software box blur (three passes, close to a Gaussian) for backgrounds.
 */
public class FastBlurUtil {

	/**
	 * A blurred copy of the source; null for a null source. The source is left as it is.
	 */
	public static Bitmap toBlur(Bitmap src, int radius) {
		if (src == null) {
			return null;
		}
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		if (bitmap == null || radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] buffer = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			blurLines(pixels, buffer, w, h, radius);
			blurLines(buffer, pixels, h, w, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs each row of in (w x h) and writes it transposed to out (h x w).
	 */
	private static void blurLines(int[] in, int[] out, int w, int h, int radius) {
		int size = radius * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[row + clamp(i, w)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8)
						| (b / size);
				int pOut = in[row + clamp(x - radius, w)];
				int pIn = in[row + clamp(x + radius + 1, w)];
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
