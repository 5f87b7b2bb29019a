// Stand-in for Umeng social (com.umeng.socialize): a share to one platform (share) or through the
// platform board (open). How it ends is UMShareAPI's answer.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private SHARE_MEDIA platform;
	private SHARE_MEDIA[] displayList = {};
	private UMShareListener[] listeners = {};

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setListenerList(UMShareListener... listeners) {
		this.listeners = listeners;
		return this;
	}

	public void share() {
		UMShareAPI.share(platform, listeners);
	}

	/** The board: the user picks the first listed platform a share result is set for, or closes it (cancel, no platform). */
	public void open() {
		SHARE_MEDIA picked = null;
		for (SHARE_MEDIA p : displayList) {
			if (UMShareAPI.hasShareResult(p)) {
				picked = p;
				break;
			}
		}
		UMShareAPI.share(picked, listeners);
	}
}
