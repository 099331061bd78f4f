/*
 * Feeds a list view with rows of up to six brand logos, read from a list of rows in which each row
 * is a list of maps holding a "logo" image URL and an "album_id". getCount reports
 * Integer.MAX_VALUE and getView wraps the position by modulo, so rows repeat without end. Row
 * views are recycled through a ViewHolder kept in the view's tag. Each ImageView's own tag holds
 * the URL it should show now, and the AsyncImageLoader callbacks check it before setting a bitmap.
 * Tapping a logo logs a "home_brand_logo" event with MobclickAgent and opens NewBrand with the
 * album id under "aid".
 */
package com.solrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solrirel.NewBrand;
import com.solrirel.R;
import com.solrirel.tool.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexMore_New_Adapter extends BaseAdapter {

	private Context context;
	/**
	 * Every row must hold at least one map, with String values under "logo" and "album_id". An
	 * empty outer list makes the modulo in getView throw ArithmeticException.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> list;
	private AsyncImageLoader asyncImageLoader;

	public IndexMore_New_Adapter(Context context,
			ArrayList<ArrayList<HashMap<String, Object>>> list) {
		this.context = context;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader(2);
	}

	@Override
	public int getCount() {
		// Endless count; getView folds each position back onto the real rows.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// No items or ids are exposed; each logo handles its own taps.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled convertView already carries its ViewHolder in its tag, so only a new view is
		// inflated and searched for its six ImageViews.
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(context);// 初始化解释器
			convertView = li.inflate(R.layout.index_title_item_test, null);
			holder = new ViewHolder();
			holder.brand1 = (ImageView) convertView.findViewById(R.id.brand1);
			holder.brand2 = (ImageView) convertView.findViewById(R.id.brand2);
			holder.brand3 = (ImageView) convertView.findViewById(R.id.brand3);
			holder.brand4 = (ImageView) convertView.findViewById(R.id.brand4);
			holder.brand5 = (ImageView) convertView.findViewById(R.id.brand5);
			holder.brand6 = (ImageView) convertView.findViewById(R.id.brand6);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With 4 rows, position 10 maps to 10 % 4 = 2, the third row.
		ArrayList<HashMap<String, Object>> data_tags = list.get(position
				% list.size());
		String pic = (String) data_tags.get(0).get("logo");
		// album_id is read as a String and kept final so this logo's click listener sends this
		// row's id.
		final String tag = (String) data_tags.get(0).get("album_id");

		// The callback sets the bitmap when it arrives, unless the recycled slot shows another logo
		// by then. A bitmap the loader returns at once is set just below, or null clears the slot.
		holder.brand1.setTag(pic);
		Bitmap cachedImage = asyncImageLoader.loadDrawable(pic,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (imageDrawable != null && imageUrl.equals(holder.brand1.getTag())) {
							holder.brand1.setImageBitmap(imageDrawable);
						}
					}

				});
		holder.brand1.setImageBitmap(cachedImage);

		// The listener is set again on every call because a recycled view still holds the
		// listener, and so the album id, of the row it showed before.
		holder.brand1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "home_brand_logo");
				context.startActivity(new Intent(context, NewBrand.class)
						.putExtra("aid", tag));
			}
		});

		if (data_tags.size() > 1) {
			// A recycled row may have hidden this slot with GONE while showing a shorter row, so
			// it is made visible again before being filled.
			holder.brand2.setVisibility(View.VISIBLE);
			String pic1 = (String) data_tags.get(1).get("logo");
			final String tag1 = (String) data_tags.get(1).get("album_id");
			// Tagging the slot with its URL before loadDrawable lets a late callback see the slot
			// has moved on: if the view was reused for another row, its tag no longer equals the
			// callback's URL and that bitmap is dropped.
			holder.brand2.setTag(pic1);
			Bitmap cachedImage1 = asyncImageLoader.loadDrawable(pic1,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null && imageUrl.equals(holder.brand2.getTag())) {
								holder.brand2.setImageBitmap(imageDrawable);
							}
						}

					});
			holder.brand2.setImageBitmap(cachedImage1);
			holder.brand2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_brand_logo");
					context.startActivity(new Intent(context, NewBrand.class)
							.putExtra("aid", tag1));
				}
			});
		} else {
			// A row with one map hides this slot; slots 3 to 6 follow the same test, each needing
			// one more map, so a row of 4 maps shows brand1 to brand4 and hides brand5 and brand6.
			holder.brand2.setVisibility(View.GONE);
		}

		if (data_tags.size() > 2) {
			holder.brand3.setVisibility(View.VISIBLE);
			String pic2 = (String) data_tags.get(2).get("logo");
			final String tag2 = (String) data_tags.get(2).get("album_id");
			holder.brand3.setTag(pic2);
			Bitmap cachedImage2 = asyncImageLoader.loadDrawable(pic2,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null && imageUrl.equals(holder.brand3.getTag())) {
								holder.brand3.setImageBitmap(imageDrawable);
							}
						}

					});
			holder.brand3.setImageBitmap(cachedImage2);
			holder.brand3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_brand_logo");
					context.startActivity(new Intent(context, NewBrand.class)
							.putExtra("aid", tag2));
				}
			});
		} else {
			holder.brand3.setVisibility(View.GONE);
		}

		if (data_tags.size() > 3) {
			holder.brand4.setVisibility(View.VISIBLE);
			String pic3 = (String) data_tags.get(3).get("logo");
			final String tag3 = (String) data_tags.get(3).get("album_id");
			holder.brand4.setTag(pic3);
			Bitmap cachedImage3 = asyncImageLoader.loadDrawable(pic3,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null && imageUrl.equals(holder.brand4.getTag())) {
								holder.brand4.setImageBitmap(imageDrawable);
							}
						}

					});
			holder.brand4.setImageBitmap(cachedImage3);
			holder.brand4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_brand_logo");
					context.startActivity(new Intent(context, NewBrand.class)
							.putExtra("aid", tag3));
				}
			});
		} else {
			holder.brand4.setVisibility(View.GONE);
		}

		if (data_tags.size() > 4) {
			holder.brand5.setVisibility(View.VISIBLE);
			// pic3 and cachedImage3 are reused as names in this block and the next; each is local
			// to its block and holds that slot's logo.
			String pic3 = (String) data_tags.get(4).get("logo");
			final String tag4 = (String) data_tags.get(4).get("album_id");
			holder.brand5.setTag(pic3);
			Bitmap cachedImage3 = asyncImageLoader.loadDrawable(pic3,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null && imageUrl.equals(holder.brand5.getTag())) {
								holder.brand5.setImageBitmap(imageDrawable);
							}
						}

					});
			holder.brand5.setImageBitmap(cachedImage3);
			holder.brand5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_brand_logo");
					context.startActivity(new Intent(context, NewBrand.class)
							.putExtra("aid", tag4));
				}
			});
		} else {
			holder.brand5.setVisibility(View.GONE);
		}

		// The sixth slot is the last one filled; maps past index 5 in a row are never shown.
		if (data_tags.size() > 5) {
			holder.brand6.setVisibility(View.VISIBLE);
			String pic3 = (String) data_tags.get(5).get("logo");
			final String tag5 = (String) data_tags.get(5).get("album_id");
			holder.brand6.setTag(pic3);
			Bitmap cachedImage3 = asyncImageLoader.loadDrawable(pic3,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null && imageUrl.equals(holder.brand6.getTag())) {
								holder.brand6.setImageBitmap(imageDrawable);
							}
						}

					});
			holder.brand6.setImageBitmap(cachedImage3);
			holder.brand6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_brand_logo");
					context.startActivity(new Intent(context, NewBrand.class)
							.putExtra("aid", tag5));
				}
			});
		} else {
			holder.brand6.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the six logo ImageViews found once per inflated view and reached afterwards through
	 * the view's tag.
	 */
	class ViewHolder {
		ImageView brand1,brand2,brand3,brand4,brand5,brand6;
	}
}
