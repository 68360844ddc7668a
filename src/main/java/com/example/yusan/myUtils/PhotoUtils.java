/*
 * Encodes a Bitmap as JPEG bytes, and decodes an image file shrunk by a power-of-two sample size
 * so that it fits a given bound.
 */
package com.example.yusan.myUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 头像图片处理
 */
public class PhotoUtils {

	/** 图片转为JPEG字节 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/** 按采样率缩小图片，使其放得进width x height */
	public static Bitmap zoomPhoto(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass fills only outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles until both sides fit. Example: 1000x1400 into 480x800 fails at 1 and at 2 (500 >
		// 480), and 4 gives 250x350.
		while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
