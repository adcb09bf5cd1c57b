package org.kymjs.aframe.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for the KJFrame library's KJBitmap: shows a picture in an ImageView, an http(s) URL
 * through universal-image-loader, a local file through BitmapFactory (scaled down to at most
 * FILE_MAX_SIDE pixels a side). config.loadingBitmap shows while a URL loads or when a file cannot
 * be read.
 */
public class KJBitmap {
	private static final int FILE_MAX_SIDE = 480;

	public final Config config = new Config();

	/** 显示配置 */
	public static class Config {
		public Bitmap loadingBitmap;
	}

	public static KJBitmap create() {
		return new KJBitmap();
	}

	public void display(ImageView imageView, String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true);
			if (config.loadingBitmap != null) {
				options.showImageOnLoading(new BitmapDrawable(imageView.getResources(), config.loadingBitmap));
			}
			ImageLoader.getInstance().displayImage(path, imageView, options.build());
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > FILE_MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		imageView.setImageBitmap(bitmap != null ? bitmap : config.loadingBitmap);
	}
}
