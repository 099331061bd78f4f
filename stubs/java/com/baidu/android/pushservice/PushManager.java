// Stand-in for the Baidu push SDK (a push service, not rebuilt): startWork binds at once and tells
// the app's receiver its push ids through the RECEIVE broadcast, as the real service does.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	/**
	 * loginType is ignored; the ids derive from the key's hash, not from a server.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		String userId = "push-user-" + Math.abs(apiKey.hashCode());
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", ("{\"response_params\":{\"user_id\":\"" + userId
				+ "\",\"channel_id\":\"push-channel-1\"}}").getBytes());
		context.sendBroadcast(intent);
	}
}
