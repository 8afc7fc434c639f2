package com.ellaro.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ellaro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Universal-Image-Loader (set up in DamiTVAPP) and the app's own bitmap files.
 */
public class ImageUtils {

	/** Longest side of a picked picture after scaleBitmapSize. */
	private static final int MAX_PICK_SIZE = 800;
	/** Width and height of a cropped picture. */
	private static final int CROP_SIZE = 300;

	private static DisplayImageOptions sAvatarOptions;
	private static DisplayImageOptions sGiftImgOptions;

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public static DisplayImageOptions getAvatarOptions() {
		if (sAvatarOptions == null) {
			sAvatarOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_default)
					.showImageForEmptyUri(R.drawable.icon_default)
					.showImageOnFail(R.drawable.icon_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return sAvatarOptions;
	}

	/**
	 * Cached, without placeholders, in full colour (gift images have transparency).
	 */
	public static DisplayImageOptions getGiftImgOptions() {
		if (sGiftImgOptions == null) {
			sGiftImgOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.build();
		}
		return sGiftImgOptions;
	}

	/**
	 * Like the loader's defaults, with corners rounded by the given radius in pixels.
	 */
	public static DisplayImageOptions getImgDisplayerOptions(int cornerRadiusPx) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default)
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(cornerRadiusPx))
				.build();
	}

	/**
	 * Writes the bitmap to dir/fileName, replacing any file there: JPEG for a .jpg or .jpeg
	 * name, else PNG. Returns that path (dir + File.separator + fileName) even if writing failed.
	 */
	public static String saveBitmap(File dir, String fileName, Bitmap bitmap) {
		String path = dir.getAbsolutePath() + File.separator + fileName;
		if (bitmap == null) {
			LogUtils.e("ImageUtils", "no bitmap to save to " + path);
			return path;
		}
		dir.mkdirs();
		String lower = fileName.toLowerCase();
		boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		} catch (IOException e) {
			LogUtils.e("ImageUtils", "cannot save " + path + ": " + e.getMessage());
		} finally {
			close(out);
		}
		return path;
	}

	/**
	 * Decodes the picture at uri, scaled down by a power of two until its longest side is at
	 * most 800 px. Null when it cannot be read.
	 */
	public static Bitmap scaleBitmapSize(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			close(in);
			int sampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_PICK_SIZE) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			LogUtils.e("ImageUtils", "cannot read " + uri + ": " + e.getMessage());
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * A square crop of the picture at uri (300 x 300); the result comes back as the bitmap extra
	 * "data".
	 */
	public static Intent startPhotoZoom(Context context, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("return-data", true);
		return intent;
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
