// Stand-in for Umeng social (com.umeng.socialize): the platforms' sign-in and share service. No platform
// can be reached here, so each request answers cancel (the user backed out) unless a test's own call
// has set the identity a platform signs in with (setIdentity) or how the next share to it ends
// (setShareResult). Answers come on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {
	private static final int AUTH = 0, DELETE = 1, INFO = 2;
	private static final Map<SHARE_MEDIA, Map<String, String>> identities = new HashMap<SHARE_MEDIA, Map<String, String>>();
	private static final Map<SHARE_MEDIA, Throwable> shareResults = new HashMap<SHARE_MEDIA, Throwable>();
	private static final Set<SHARE_MEDIA> authorized = new HashSet<SHARE_MEDIA>();
	private static final UMShareAPI instance = new UMShareAPI();

	/** A test's own call: the platform's user signs in with this identity (the data of doOauthVerify and getPlatformInfo); null: nobody does. */
	public static synchronized void setIdentity(SHARE_MEDIA platform, Map<String, String> identity) {
		if (identity == null) {
			identities.remove(platform);
		} else {
			identities.put(platform, new HashMap<String, String>(identity));
		}
	}

	/** A test's own call: the next share to the platform succeeds (error null) or fails with error. */
	public static synchronized void setShareResult(SHARE_MEDIA platform, Throwable error) {
		shareResults.put(platform, error);
	}

	public static UMShareAPI get(Context context) {
		return instance;
	}

	public synchronized void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> identity = identities.get(platform);
		if (identity != null) {
			authorized.add(platform);
		}
		answer(platform, AUTH, identity, listener);
	}

	public synchronized void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, INFO, identities.get(platform), listener);
	}

	public synchronized void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, DELETE, authorized.remove(platform) ? new HashMap<String, String>() : null, listener);
	}

	/** Platform screens would answer through here; this stand-in answers directly. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static void answer(final SHARE_MEDIA platform, final int action, final Map<String, String> data, final UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (data == null) {
					listener.onCancel(platform, action);
				} else {
					listener.onComplete(platform, action, data);
				}
			}
		});
	}

	static synchronized void share(final SHARE_MEDIA platform, final UMShareListener[] listeners) {
		final boolean answered = platform != null && shareResults.containsKey(platform);
		final Throwable error = answered ? shareResults.remove(platform) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (UMShareListener l : listeners) {
					if (!answered) {
						l.onCancel(platform);
					} else if (error == null) {
						l.onResult(platform);
					} else {
						l.onError(platform, error);
					}
				}
			}
		});
	}

	static synchronized boolean hasShareResult(SHARE_MEDIA platform) {
		return shareResults.containsKey(platform);
	}
}
