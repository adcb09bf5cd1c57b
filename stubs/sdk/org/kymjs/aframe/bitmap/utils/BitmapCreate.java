package org.kymjs.aframe.bitmap.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the KJFrame library's BitmapCreate: decodes a bitmap resource with BitmapFactory,
 * scaled down to about the size asked for (a width or height of 0 or less keeps its own size).
 */
public class BitmapCreate {

	public static Bitmap bitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (reqWidth > 0 && reqHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= reqWidth
					&& options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
		}
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
