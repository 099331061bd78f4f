/*
 * Slides its last child sideways with 250 ms translation animations and leaves the layout itself
 * unchanged. setHider snaps the body back to 0 without animating, and every method needs at least
 * one child.
 */
package com.solrirel.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Holds a menu and, over it, a body (its last child). scrollLeft() slides the body to the right,
 * so the menu shows beside it; scrollRight() slides the body back over the menu.
 */
public class SlidingMenuView extends RelativeLayout {
	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View body() {
		return getChildAt(getChildCount() - 1);
	}

	/**
	 * The menu is child 0. When it is the body itself or not laid out yet, the width falls back to
	 * Config.WIDTH / 10 * 8 in integer steps, so 720 gives 576.
	 */
	private int menuWidth() {
		View menu = getChildAt(0);
		return menu != body() && menu.getWidth() > 0 ? menu.getWidth() : Config.WIDTH / 10 * 8;
	}

	public void setHider() {
		body().setTranslationX(0);
	}

	public void scrollLeft() {
		body().animate().translationX(menuWidth()).setDuration(250);
	}

	public void scrollRight() {
		body().animate().translationX(0).setDuration(250);
	}
}
