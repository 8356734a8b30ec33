/*
 * Loads local images subsampled toward the screen size and saves bitmaps as JPEG under a byte
 * limit. screenWidth and screenHeight are shared state that callers set first; while either is
 * zero, images decode at full size.
 */
package com.hx.wwy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读取与压缩
 */
public class BitmapTool {

	public static int screenWidth;

	public static int screenHeight;

	/**
	 * 按屏幕大小采样读取本地图片
	 */
	public static Bitmap loadFromLocalStorage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (screenWidth > 0 && screenHeight > 0) {
			// Doubles the sample while one more halving still leaves a side at least as large as
			// the screen's. For example, a 4000x3000 image on a 1080x1920 screen stops at sample
			// 2, because 4000/4 = 1000 is under 1080.
			while (opts.outWidth / (sample * 2) >= screenWidth
					|| opts.outHeight / (sample * 2) >= screenHeight) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 降低jpeg质量直到不超过maxSize字节，写入file
	 */
	public static void compressBmpToFile(Bitmap bmp, File file, int maxSize) {
		if (bmp == null) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Steps quality down by ten from 90 and stops at 10, even if the result is still above
		// maxSize.
		while (baos.size() > maxSize && quality > 10) {
			baos.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
