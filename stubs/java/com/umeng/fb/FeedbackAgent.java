// Stand-in for the Umeng feedback SDK (a feedback service, not rebuilt): it says so in a toast.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Toast.makeText(context, "Feedback is a stand-in here: no feedback service", Toast.LENGTH_SHORT).show();
	}
}
