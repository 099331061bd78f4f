/*
 * Feeds a list view with rows of up to four tag tiles, each showing a picture fetched through
 * AsyncImageLoader and a label. The data is a list of rows, and each row is a list of maps keyed
 * "pic" and "tag". getCount reports Integer.MAX_VALUE and getView wraps the position by modulo, so
 * the rows repeat without end while scrolling. Tapping a tile logs a "home_type_onclick" event
 * with MobclickAgent and opens SearchActivity with that tile's tag.
 */
package com.solrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrirel.R;
import com.solrirel.SearchActivity;
import com.solrirel.tool.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexMoreAdapter extends BaseAdapter {

	Integer[] picIds = { R.drawable.microblog_bottom,
			R.drawable.search_bottom, R.drawable.microblog_bottom };
	private Context context;
	/**
	 * Outer list holds the rows; each row holds one map per tile, read as String values under
	 * "pic" (the image URL given to the loader) and "tag" (label and search term). The outer list
	 * must not be empty, and every row needs at least one map.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> list;
	private AsyncImageLoader asyncImageLoader;

	public IndexMoreAdapter(Context context,
			ArrayList<ArrayList<HashMap<String, Object>>> list) {
		this.context = context;
		this.list = list;
		// One loader serves every image request this adapter makes.
		asyncImageLoader = new AsyncImageLoader(1);
	}

	@Override
	public int getCount() {
		// Reports a practically endless count so the list never reaches its end; getView maps each
		// position back into the real rows by modulo.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; taps are handled by listeners set on each tile
		// instead of the list's item callbacks.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Tile 1 is always filled from the row's first map; tiles 2 to 4 are filled only when the row
	 * has that many maps, and otherwise hidden with GONE.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(context);// 初始化解释器
		// convertView is not used and a new layout is inflated on each call, so the holder and
		// every callback below belong to this one view and no stale-image check is made.
		View view = li.inflate(R.layout.index_title_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.baobao1 = (ImageView) view.findViewById(R.id.baobao1);
		holder.baobao2 = (ImageView) view.findViewById(R.id.baobao2);
		holder.baobao3 = (ImageView) view.findViewById(R.id.baobao3);
		holder.baobao4 = (ImageView) view.findViewById(R.id.baobao4);
		holder.text1 = (TextView) view.findViewById(R.id.text1);
		holder.text2 = (TextView) view.findViewById(R.id.text2);
		holder.text3 = (TextView) view.findViewById(R.id.text3);
		holder.text4 = (TextView) view.findViewById(R.id.text4);
		view.setTag(holder);

		// Wraps the endless position into the real rows: with 3 rows, position 7 gives 7 % 3 = 1,
		// the second row. An empty list makes the modulo throw ArithmeticException.
		ArrayList<HashMap<String, Object>> data_tags = list.get(position
				% list.size());
		String pic = (String) data_tags.get(0).get("pic");
		final String tag = (String) data_tags.get(0).get("tag");
		holder.text1.setText(tag);

		// A bitmap the loader returns at once is set just below; otherwise the callback sets it
		// later and starts the R.anim.alpha animation on the tile, and a null result leaves the
		// tile as it is.
		Bitmap cachedImage = asyncImageLoader.loadDrawable(pic,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							Animation mAnimation = AnimationUtils.loadAnimation(
									context, R.anim.alpha);
							holder.baobao1.startAnimation(mAnimation);
							holder.baobao1.setImageBitmap(imageDrawable);
						}
					}

				});
		if (cachedImage != null) {
			holder.baobao1.setImageBitmap(cachedImage);
		}

		// tag is captured as a final local, so each listener searches for the tag of its own tile.
		holder.baobao1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "home_type_onclick");
				context.startActivity(new Intent(context, SearchActivity.class)
						.putExtra("from", "tag").putExtra("tag", tag));
			}
		});

		// A row with one map hides both the second label and image; the same test repeats for
		// tiles 3 and 4, so a row of 2 maps shows tiles 1 and 2 only.
		if (data_tags.size() > 1) {
			String pic1 = (String) data_tags.get(1).get("pic");
			final String tag1 = (String) data_tags.get(1).get("tag");
			holder.text2.setText(tag1);
			Bitmap cachedImage1 = asyncImageLoader.loadDrawable(pic1,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								Animation mAnimation = AnimationUtils
										.loadAnimation(context, R.anim.alpha);
								holder.baobao2.startAnimation(mAnimation);
								holder.baobao2.setImageBitmap(imageDrawable);
							}
						}

					});
			if (cachedImage1 != null) {
				holder.baobao2.setImageBitmap(cachedImage1);
			}
			holder.baobao2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_type_onclick");
					context.startActivity(new Intent(context,
							SearchActivity.class).putExtra("from", "tag")
							.putExtra("tag", tag1));
				}
			});
		} else {
			holder.text2.setVisibility(View.GONE);
			holder.baobao2.setVisibility(View.GONE);
		}

		if (data_tags.size() > 2) {
			String pic2 = (String) data_tags.get(2).get("pic");
			final String tag2 = (String) data_tags.get(2).get("tag");
			holder.text3.setText(tag2);
			Bitmap cachedImage2 = asyncImageLoader.loadDrawable(pic2,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								Animation mAnimation = AnimationUtils
										.loadAnimation(context, R.anim.alpha);
								holder.baobao3.startAnimation(mAnimation);
								holder.baobao3.setImageBitmap(imageDrawable);
							}
						}

					});
			if (cachedImage2 != null) {
				holder.baobao3.setImageBitmap(cachedImage2);
			}
			holder.baobao3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_type_onclick");
					context.startActivity(new Intent(context,
							SearchActivity.class).putExtra("from", "tag")
							.putExtra("tag", tag2));
				}
			});
		} else {
			holder.text3.setVisibility(View.GONE);
			holder.baobao3.setVisibility(View.GONE);
		}

		if (data_tags.size() > 3) {
			String pic3 = (String) data_tags.get(3).get("pic");
			final String tag3 = (String) data_tags.get(3).get("tag");
			holder.text4.setText(tag3);
			Bitmap cachedImage3 = asyncImageLoader.loadDrawable(pic3,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								Animation mAnimation = AnimationUtils
										.loadAnimation(context, R.anim.alpha);
								holder.baobao4.startAnimation(mAnimation);
								holder.baobao4.setImageBitmap(imageDrawable);
							}
						}

					});
			if (cachedImage3 != null) {
				holder.baobao4.setImageBitmap(cachedImage3);
			}
			holder.baobao4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_type_onclick");
					context.startActivity(new Intent(context,
							SearchActivity.class).putExtra("from", "tag")
							.putExtra("tag", tag3));
				}
			});
		} else {
			holder.text4.setVisibility(View.GONE);
			holder.baobao4.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Keeps the four images and four labels found in the inflated layout; it is stored as the
	 * view's tag.
	 */
	class ViewHolder {
		ImageView baobao1, baobao2, baobao3, baobao4;
		TextView text1, text2, text3, text4;
	}
}
