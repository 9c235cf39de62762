/*
 * Shrinks an image file in two stages. getBitmapimage reads the bounds first and picks a
 * power-of-two sample size that keeps the decoded bitmap at or above 800 by 480. getimage then
 * re-encodes that bitmap as JPEG, lowering the quality until the data fits the upload size.
 */
package cn.zalterix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩：按尺寸采样后再按质量压缩为 JPEG
 */
public class CompressImageUtil {

	/** 采样后的目标尺寸 */
	private static final int MAX_HEIGHT = 800;
	private static final int MAX_WIDTH = 480;
	/** 上传图片的目标大小 */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * 读取图片文件，返回压缩后的 JPEG 数据；文件无法解码时返回空数组
	 */
	public static byte[] getimage(String srcPath) {
		Bitmap bitmap = getBitmapimage(srcPath);
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps down by 10 from 100 and stops at 10, so the output can still exceed
		// MAX_BYTES when even quality 10 is too large.
		while (baos.size() > MAX_BYTES && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}

	/**
	 * 按 800x480 采样读取图片，用于预览；失败返回 null
	 */
	public static Bitmap getBitmapimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		// A missing or undecodable file leaves the bounds at -1, so this returns null before any
		// full decode.
		if (shortSide <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while both halved sides still reach 800 and 480. For example,
		// 4000x3000 gives sample 4 and decodes to 1000x750.
		while (longSide / (sample * 2) >= MAX_HEIGHT && shortSide / (sample * 2) >= MAX_WIDTH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(srcPath, options);
	}
}
