/*
 * A GuideGallery that, once handed its ViewPager, keeps the pager from intercepting touches while
 * a gesture lasts.
 */
package com.solrirel.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A banner gallery inside a ViewPager page: while it is touched, the pager does not take the
 * swipe, so the swipe moves the banner one picture.
 */
public class JiuyanGallery_Viewpage extends GuideGallery {
	private ViewPager mPager;

	public JiuyanGallery_Viewpage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Until this is called mPager stays null and onTouchEvent leaves the pager alone.
	 */
	public void setmPager(ViewPager pager) {
		mPager = pager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The flag is true for down and move and false on up or cancel, so the pager may intercept
		// again on the next gesture.
		if (mPager != null) {
			mPager.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
					&& event.getAction() != MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(event);
	}
}
