/*
 * A Gallery that turns each fling into a single d-pad step, so a swipe moves exactly one item
 * whatever its speed.
 */
package com.solrirel.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A banner gallery that moves one picture a fling.
 */
public class GuideGallery extends Gallery {
	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A positive velocityX (finger moving right) sends DPAD_LEFT, the previous item, and zero or
	 * negative sends DPAD_RIGHT. super.onFling is never called, so no momentum scroll follows.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
