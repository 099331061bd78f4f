// Stand-in for the Umeng social SDK (a sharing service, not rebuilt): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
