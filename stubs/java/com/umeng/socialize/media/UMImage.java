// Stand-in for Umeng social (com.umeng.socialize.media): the image a share carries. This stand-in sends
// no share anywhere, so it keeps nothing.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, Bitmap bitmap) {
	}
}
