/*
 * Shrinks an image for upload by power-of-two subsampling and writes it as JPEG at quality 80,
 * synchronously on the calling thread. The result path or an error message goes back through the
 * listener.
 */
package cn.com.zalrilia.lvpai.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.zalrilia.lvpai.global.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传前按像素压缩图片：长边不超过1280像素，JPEG保存到编辑缓存目录（HaoUiUtil.cleanCacheFile清理）
 */
public class CompressImageUtil {

	/**
	 * Upper bound for the longer side after sampling.
	 */
	private static final int MAX_PIXEL = 1280;

	public interface CompressListener {
		void onCompressSuccessed(String imgPath);

		void onCompressFailed(String msg);
	}

	public void compressImageByPixel(String imgPath, CompressListener listener) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		int sample = 1;
		// Doubles until the long side fits; e.g. 4000x3000 gives 2000 at sample 2, then 1000 at
		// sample 4. If reading the bounds fails, outWidth and outHeight are -1 and the loop stays
		// at 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_PIXEL) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
		if (bitmap == null) {
			listener.onCompressFailed("图片读取失败");
			return;
		}
		// The name comes from the hash of the path, so compressing the same path again overwrites
		// the same file.
		File out = new File(Config.getEditPhotoCacheFolder(), "compress_" + Integer.toHexString(imgPath.hashCode()) + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onCompressFailed("图片压缩失败");
			return;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		listener.onCompressSuccessed(out.getAbsolutePath());
	}
}
