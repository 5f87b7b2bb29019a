/*
 * Bitmap helpers that read images from files or the media store, subsample large files while
 * decoding, and scale, crop or save the result. decodeSampled is the shared step. It picks a
 * power-of-two sample size from the file's bounds, so later scaling starts from a bitmap not much
 * bigger than needed.
 */
package cn.com.zalrilia.lvpai.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 按宽度等比缩放
	 */
	public static Bitmap resizeImageByWidth(Bitmap bitmap, int width) {
		if (bitmap == null || width <= 0 || bitmap.getWidth() == 0) {
			return bitmap;
		}
		// Keeps the aspect ratio; e.g. 800x600 at width 400 gives height 300. Height is at least
		// 1, so 1000x1 at width 10 gives 1 instead of 0.
		int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * file:// 形式的Uri直接取其路径，其它Uri返回null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri == null || !"file".equals(uri.getScheme())) {
			return null;
		}
		return uri.getPath();
	}

	/**
	 * 从媒体库查询content:// 图片的文件路径，查不到时返回null
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		// Works only for URIs the media store can resolve; getColumnIndexOrThrow throws if the
		// result has no DATA column.
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 按文件名从媒体库取系统缩略图（kind 为 MediaStore.Images.Thumbnails.MICRO_KIND/MINI_KIND），没有时返回null
	 */
	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		ContentResolver cr = context.getContentResolver();
		// Matches on display name only, so when several images share that name the first row wins.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{imgName}, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// getLong(0) is the _ID, the only projected column.
			return MediaStore.Images.Thumbnails.getThumbnail(cr, cursor.getLong(0), kind, null);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 读取本地图片并裁剪缩放为 width x height 的缩略图，无法解码时返回null
	 */
	public static Bitmap loadImgThumbnail(String filePath, int width, int height) {
		// Asking for a short side of at least max(width, height) leaves enough pixels for
		// extractThumbnail to scale and center-crop to width x height.
		Bitmap bitmap = decodeSampled(filePath, Math.max(width, height));
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/**
	 * 生成缩略图文件：长边缩到squareSize像素以内，以quality质量保存为JPEG
	 */
	public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
			int squareSize, int quality) throws IOException {
		// The image is sampled so its short side stays at least squareSize, then scaled down so
		// its long side fits; e.g. 4000x3000 with 200 samples by 8 to 500x375, then scales by 0.4
		// to 200x150.
		Bitmap bitmap = decodeSampled(largeImagePath, squareSize);
		if (bitmap == null) {
			throw new IOException("无法读取图片：" + largeImagePath);
		}
		float scale = Math.min(1f, (float) squareSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		// A failure to open or write surfaces as IOException; the stream is closed in every case.
		FileOutputStream out = new FileOutputStream(thumbfilePath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 按2的幂采样解码，使短边不小于minSide
	 */
	private static Bitmap decodeSampled(String path, int minSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles while half the current short side still reaches minSide; e.g. a 3000px short
		// side with minSide 480 stops at sample 4 (750px). A minSide of 0 or less keeps full size.
		while (minSide > 0 && Math.min(options.outWidth, options.outHeight) / (sample * 2) >= minSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
