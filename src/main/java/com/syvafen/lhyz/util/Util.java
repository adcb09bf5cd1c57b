/*
 * Groups small stateless helpers used across the app: phone-number checks and masking, text
 * shortening and escaping, distance and count formatting, pixel conversion, and saving images to
 * files. An image goes to bytes through bitmapToBytes and then to disk through saveFile.
 * getFileNameByTime and makeDirs supply the file name and the folder.
 */
package com.syvafen.lhyz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：通用工具</br>
 */
public class Util {

	/**
	 * 生成日志标签，如 "===LoadActivity==="
	 */
	public static String makeLogTag(Class<?> cls) {
		return "===" + cls.getSimpleName() + "===";
	}

	/**
	 * dp 转像素
	 */
	public static int dpToPixel(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5, where a plain cast would give 4.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * null 转为空串
	 */
	public static String checkNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 是否为手机号：1 开头的 11 位数字
	 */
	public static boolean isPhone(String str) {
		return str != null && str.matches("^1\\d{10}$");
	}

	/**
	 * 隐藏手机号中间四位，如 13812345678 显示为 138****5678
	 */
	public static String hidePhoneMiddle4(String phone) {
		// Shorter strings come back unchanged, so no substring index goes out of range; longer
		// ones keep the first three characters and everything from index 7 on.
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * 是手机号则隐藏中间四位，否则原样返回
	 */
	public static String gethidePhoneMiddle(String str) {
		if (isPhone(str)) {
			return hidePhoneMiddle4(str);
		}
		return str;
	}

	/**
	 * 截取前 8 个字符，超出部分以 "..." 代替
	 */
	public static String subStringBigen8(String str) {
		if (str == null) {
			return "";
		}
		if (str.length() > 8) {
			return str.substring(0, 8) + "...";
		}
		return str;
	}

	/**
	 * 把非 ASCII 字符（如中文）转成 \\uXXXX 形式，其余字符不变
	 */
	public static String chinaToUnicode(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c > 127) {
				sb.append("\\u").append(String.format("%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 距离（米）显示：不足 1000 米显示 "xxxm"，否则显示 "x.xkm"
	 */
	public static String getDistanceStr(String distance) {
		if (StringUtil.isEmpty(distance)) {
			return "";
		}
		try {
			double meter = Double.parseDouble(distance);
			if (meter < 1000) {
				// The cast truncates, so 999.9 shows as 999m.
				return (int) meter + "m";
			}
			// For example, 1530 becomes 1.5km.
			return new DecimalFormat("0.0").format(meter / 1000d) + "km";
		} catch (NumberFormatException e) {
			return distance;
		}
	}

	/**
	 * 次数显示：一万及以上显示为 "x.x万"
	 */
	public static String getPhoneCountStr(int count) {
		if (count >= 10000) {
			// For example, 12345 becomes 1.2万.
			return new DecimalFormat("0.0").format(count / 10000d) + "万";
		}
		return String.valueOf(count);
	}

	/**
	 * 是否有可用的外部存储
	 */
	public static boolean isHasSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 创建目录（已存在则直接返回）
	 */
	public static File makeDirs(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 以当前时间生成文件名：type 为 0 时是图片（.jpg），否则是视频（.mp4）
	 */
	public static String getFileNameByTime(int type) {
		// Names are timestamps down to the millisecond, so calls in different milliseconds get
		// distinct names.
		String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
		return type == 0 ? name + ".jpg" : name + ".mp4";
	}

	/**
	 * 图片转为 JPEG 字节
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting, and a ByteArrayOutputStream needs no closing.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 把字节写入文件，成功返回 true
	 */
	public static boolean saveFile(File file, byte[] data) {
		if (file == null || data == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
			return true;
		} catch (IOException e) {
			LogX.getInstance().e("===Util===", e.toString());
			return false;
		} finally {
			// The stream is closed on both the success and the failure path; an error while
			// closing is ignored and does not change the result.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
