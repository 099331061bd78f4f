/*
 * A FrameLayout with only the inflation constructor; it adds no layout, drawing or touch behaviour
 * of its own.
 */
package com.solrirel.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of the older sliding screen (SlideActivity2), which uses no more of it.
 */
public class SlideMenu extends FrameLayout {
	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
