// Stand-in for the Umeng social SDK (a sharing service, not rebuilt): keeps the chosen platforms.
package com.umeng.socialize.bean;

import android.content.Context;

public class SocializeConfig {
	public SHARE_MEDIA[] platforms = {};

	public void supportWXPlatform(Context context, String appId, String url) {
	}

	public void supportWXCirclePlatform(Context context, String appId, String url) {
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
	}

	public void setShareMail(boolean show) {
	}

	public void setShareSms(boolean show) {
	}
}
