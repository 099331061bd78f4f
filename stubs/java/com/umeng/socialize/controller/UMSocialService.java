// Stand-in for the Umeng social SDK (a sharing service, not rebuilt): it keeps what is to be
// shared, and says in a toast that nothing is posted; a post answers its listener as not sent.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	public static final int NOT_SENT = 40000;
	private final SocializeConfig config = new SocializeConfig();
	public String shareContent;
	public UMImage shareImage;

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Toast.makeText(activity, "Share is a stand-in here: " + shareContent, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The listener is answered at once on the caller's thread, not later after a network post as
	 * in the SDK.
	 */
	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, NOT_SENT, new SocializeEntity());
	}
}
