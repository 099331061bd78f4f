// Stand-in for the Umeng analytics SDK (a statistics service, not rebuilt): events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onEvent(Context context, String event) {
		Log.d("MobclickAgent", event);
	}

	/**
	 * This and onResume are both empty here, whereas the SDK times sessions with them.
	 */
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
