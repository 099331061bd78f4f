// Stand-in for the PLA (Pinterest-like adapter view) library, not served by any registry: a small
// working multi-column list. The adapter's items are laid in rows of plaColumnNumber columns
// (2 unless the layout says otherwise) inside a ListView that also holds the header and footer
// views. An item click reports the position counted with the headers. When the last row shows and
// the list holds at least one page (setPageCount), onLoadMore is called once until
// onLoadMoreComplete(). An adapter that grew without notice is taken as it is at the next layout.
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.huewu.pla.lib.internal.PLA_AdapterView;

/**
 * The library's list does its own layout and scrolling, but this one hands both to a nested
 * platform ListView, so header counts, selection and scrolling follow ListView rules.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	protected final ListView list;
	private final int columns;
	private ListAdapter adapter;
	private final Rows rows = new Rows();
	private OnItemClickListener itemClickListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean loadingMore;
	private int pageCount;

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		columns = columnNumber(context, attrs);
		list = new ListView(context) {
			@Override
			protected void layoutChildren() {
				if (rows.getCount() != rows.count) {
					rows.notifyDataSetChanged();
				}
				super.layoutChildren();
			}
		};
		list.setDivider(null);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (first + visible >= total && total > 0) {
					loadMore();
				}
			}
		});
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private static int columnNumber(Context context, AttributeSet attrs) {
		int attr = context.getResources().getIdentifier("plaColumnNumber", "attr", context.getPackageName());
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeNameResource(i) == attr) {
				return attrs.getAttributeIntValue(i, 2);
			}
		}
		return 2;
	}

	private void loadMore() {
		if (loadMoreListener != null && !loadingMore && adapter != null && adapter.getCount() > 0
				&& adapter.getCount() >= pageCount) {
			loadingMore = true;
			loadMoreListener.onLoadMore();
		}
	}

	public void setPageCount(int count) {
		pageCount = count;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void addHeaderView(View v, Object data, boolean isSelectable) {
		list.addHeaderView(v, data, isSelectable);
	}

	public void addFooterView(View v) {
		list.addFooterView(v);
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		list.addFooterView(v, data, isSelectable);
	}

	public boolean removeFooterView(View v) {
		return list.removeFooterView(v);
	}

	public void setSelection(int position) {
		list.setSelection(position);
	}

	public void smoothScrollToPosition(int position) {
		list.smoothScrollToPosition(position);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		list.setOnTouchListener(l);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(rows.observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(rows.observer);
		list.setAdapter(rows);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	public int getHeaderViewsCount() {
		return list.getHeaderViewsCount();
	}

	/** One list row a group of columns. */
	private class Rows extends BaseAdapter {
		int count;
		final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetChanged();
			}
		};

		@Override
		public void notifyDataSetChanged() {
			count = getCount();
			super.notifyDataSetChanged();
		}

		public int getCount() {
			return adapter == null ? 0 : (adapter.getCount() + columns - 1) / columns;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The PLA library puts each item into its shortest column, so heights stagger. Here items
		 * sit in fixed rows, each as tall as its tallest cell, and convertView is ignored, so
		 * every row and cell is built anew.
		 */
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout line = new LinearLayout(getContext());
			for (int c = 0; c < columns; c++) {
				final int position = row * columns + c;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				if (position >= adapter.getCount()) {
					line.addView(new View(getContext()), lp);
					continue;
				}
				final View cell = adapter.getView(position, null, line);
				if (itemClickListener != null) {
					cell.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							itemClickListener.onItemClick(MultiColumnListView.this, cell,
									position + list.getHeaderViewsCount(), adapter.getItemId(position));
						}
					});
				}
				line.addView(cell, lp);
			}
			return line;
		}
	}
}
