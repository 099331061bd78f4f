// Stand-in for the Sina Weibo SDK (a sign-in service, not rebuilt): authorize signs in one local
// account at once and answers the listener with its uid and token, as the real service does.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public static final String LOCAL_UID = "1000001";

	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", LOCAL_UID);
		values.putString("access_token", "local-access-" + LOCAL_UID);
		values.putString("expires_in", "157679999");
		values.putString("remind_in", "157679999");
		listener.onComplete(values);
	}

	/**
	 * This is empty here, whereas the SDK finishes its sign-in from this activity result.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
