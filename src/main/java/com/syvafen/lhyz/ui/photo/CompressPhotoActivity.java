/*
 * Shrinks one picture and previews it. initViews calls compress, which reads the image from path
 * or uri twice through decode (first for its size only, then sampled), scales it down, writes a
 * JPEG to a cache directory and returns the path shown in the ImageView. Tapping the title's right
 * view returns that path with result code 1000 and closes. If compression failed, the screen
 * closes with no result set.
 */
package com.syvafen.lhyz.ui.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩预览：把拍照或相册选的图片缩小（最长边 800 像素，JPEG 质量 80）存到缓存目录并显示，
 * 点击右上角后以结果码 1000 返回压缩后的路径 "picPath"
 */
public class CompressPhotoActivity extends BaseActivity implements View.OnClickListener {

	/** 压缩后的最长边 */
	private static final int MAX_SIZE = 800;

	/** 压缩质量 */
	private static final int QUALITY = 80;

	/** 返回给上个界面的结果码 */
	private static final int RESULT_COMPRESS = 1000;

	/** 图片文件路径（拍照时有） */
	private String path;

	/** 图片的uri（拍照和相册都有） */
	private String uri;

	/** 压缩后的图片路径 */
	private String picPath;

	private ImageView mImageView;

	private View rightView;

	@Override
	public int getActivityLayout() {
		return R.layout.compress_photo;
	}

	@Override
	public void getBundle() {
		path = getIntent().getStringExtra("path");
		uri = getIntent().getStringExtra("uri");
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, "预览", "确定", false, false);
		rightView = findViewById(R.id.common_title_right);
		mImageView = (ImageView) findViewById(R.id.compress_image);
		// Compression runs on the main thread inside onCreate, before bindListener runs.
		picPath = compress();
		if (picPath == null) {
			showToast("抱歉，获取图片失败！");
		} else {
			mImageView.setImageBitmap(BitmapFactory.decodeFile(picPath));
		}
	}

	@Override
	public void bindListener() {
		rightView.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_title_right) {
			if (picPath != null) {
				Intent data = new Intent();
				data.putExtra("picPath", picPath);
				setResult(RESULT_COMPRESS, data);
			}
			finish();
		}
	}

	/**
	 * 缩小图片并写入缓存目录
	 * 
	 * @return 压缩后的文件路径，失败返回 null
	 */
	private String compress() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the size fields are filled; when neither source can be
		// read, they are not positive.
		decode(options);
		int longest = Math.max(options.outWidth, options.outHeight);
		if (longest <= 0) {
			return null;
		}
		// 先按 2 的幂采样，再精确缩放到最长边 MAX_SIZE
		int sample = 1;
		// Doubling stops before the sampled longest side would drop under MAX_SIZE. For 4000 px,
		// 2000 and 1000 still pass but 500 does not, so sample is 4 and the decoded side is about
		// 1000.
		while (longest / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = decode(options);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (Math.max(width, height) > MAX_SIZE) {
			// Scales the rest of the way: 1000×750 times 800/1000 = 0.8 gives 800×600. An image
			// already within 800 px is kept as decoded.
			float scale = (float) MAX_SIZE / Math.max(width, height);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale),
					Math.round(height * scale), true);
			// createScaledBitmap may return the same bitmap, which must not be recycled while it
			// is still in use.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		// The external cache is used when available, otherwise the internal cache.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// The millisecond timestamp gives each compression a new file name.
		File file = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			// The bitmap is freed in every outcome, since only the written file is needed after
			// this.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 从文件路径读，没有路径时从uri读
	 */
	private Bitmap decode(BitmapFactory.Options options) {
		InputStream in = null;
		try {
			// A path whose file is missing falls through to the uri.
			if (path != null && new File(path).exists()) {
				in = new FileInputStream(path);
			} else if (uri != null) {
				in = getContentResolver().openInputStream(Uri.parse(uri));
			} else {
				return null;
			}
			// In bounds-only mode decodeStream returns null, so the size pass reads options rather
			// than the result.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
