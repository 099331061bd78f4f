/*
 * An activity that only calls through to the platform onCreate and sets no layout.
 */
package com.solrirel;

import android.app.Activity;
import android.os.Bundle;

/**
 * The code-scanning screen that the older mall home (XiuIndexActivity) opens. Nothing the app
 * reaches now opens it, so it holds no scanner.
 */
public class MipcaActivityCapture extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
