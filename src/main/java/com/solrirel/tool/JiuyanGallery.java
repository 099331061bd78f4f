/*
 * Adds no behaviour to GuideGallery; its only constructor is the one layout inflation calls.
 */
package com.solrirel.tool;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The banner and brand galleries of the index feed: one picture a fling.
 */
public class JiuyanGallery extends GuideGallery {
	public JiuyanGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
