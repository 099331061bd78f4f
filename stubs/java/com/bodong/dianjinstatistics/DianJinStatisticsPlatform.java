// Stand-in for the Bodong DianJin statistics SDK (a statistics service, not rebuilt): does nothing.
package com.bodong.dianjinstatistics;

import android.content.Context;

public class DianJinStatisticsPlatform {
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
