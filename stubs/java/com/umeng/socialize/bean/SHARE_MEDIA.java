// Stand-in for Umeng social (com.umeng.socialize.bean): the sign-in and share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
