// Stand-in for the PLA (Pinterest-like adapter view) library, not served by any registry: the
// multi-column list with a pull-to-refresh header as its first header row. Pulling down from the
// top by a sixth of the screen height (setHeight) calls onRefresh once until onRefreshComplete().
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Only the down and up events are read here: the header neither follows the finger nor says when
 * letting go would refresh, as the library's header does while pulling.
 */
public class MultiColumnPullToRefreshListView extends MultiColumnListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	private int height;
	private float downY = -1;

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("下拉刷新");
		list.addHeaderView(header, null, false);
		height = context.getResources().getDisplayMetrics().heightPixels;
		super.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				pull(event);
				return false;
			}
		});
	}

	private void pull(MotionEvent event) {
		boolean atTop = list.getFirstVisiblePosition() == 0;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = atTop ? event.getY() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
			if (atTop && event.getY() - downY > height / 6 && !refreshing && refreshListener != null) {
				refreshing = true;
				header.setText("正在刷新…");
				refreshListener.onRefresh();
			}
			downY = -1;
		}
	}

	@Override
	public void setOnTouchListener(final OnTouchListener l) {
		super.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				pull(event);
				return l.onTouch(v, event);
			}
		});
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}
}
