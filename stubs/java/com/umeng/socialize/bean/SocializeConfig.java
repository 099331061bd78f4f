// Stand-in for the Umeng social SDK (a sharing service, not rebuilt): keeps the chosen platforms
// and the link given for WeChat.
package com.umeng.socialize.bean;

import android.content.Context;

public class SocializeConfig {
	public SHARE_MEDIA[] platforms = {};
	public String url;

	/**
	 * The appId is ignored here, and both WeChat calls share one url, so the later call wins.
	 */
	public void supportWXPlatform(Context context, String appId, String url) {
		this.url = url;
	}

	public void supportWXCirclePlatform(Context context, String appId, String url) {
		this.url = url;
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
	}

	public void setShareMail(boolean show) {
	}

	public void setShareSms(boolean show) {
	}
}
