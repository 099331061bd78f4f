/*
 * Draws totalPage evenly spaced slots, each two dot sizes wide and centred as a row. setTotalPage
 * remeasures and redraws, while setCurrentPage and setImageId only redraw.
 */
package com.solrirel.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots under a banner: the current page is drawn with the given image, the others
 * as grey dots.
 */
public class PageIndicatorView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap image;
	private int totalPage;
	private int currentPage;

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xffbbbbbb);
	}

	public void setImageId(int resId) {
		image = BitmapFactory.decodeResource(getResources(), resId);
		invalidate();
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * One dot size is 12 dp in pixels, truncated, so at density 2 it is 24.
	 */
	private int dot() {
		return (int) (12 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 5 pages at density 2 the view asks for 240 by 48 pixels, and resolveSize lets the
		// parent cap that.
		setMeasuredDimension(resolveSize(totalPage * dot() * 2, widthMeasureSpec), resolveSize(dot() * 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = dot();
		// With width 480, 3 pages and size 24, left is (480 - 144) / 2 + 12 = 180, so items start
		// at 180, 228 and 276, each centred in its 48-pixel slot.
		int left = (getWidth() - totalPage * size * 2) / 2 + size / 2;
		for (int i = 0; i < totalPage; i++) {
			int x = left + i * size * 2;
			// A currentPage outside 0..totalPage-1, or no image yet, leaves every slot a grey dot
			// of radius size/3, drawn at half the view's height.
			if (i == currentPage && image != null) {
				canvas.drawBitmap(Bitmap.createScaledBitmap(image, size, size, true), x, size / 2, null);
			} else {
				canvas.drawCircle(x + size / 2, size, size / 3, paint);
			}
		}
	}
}
