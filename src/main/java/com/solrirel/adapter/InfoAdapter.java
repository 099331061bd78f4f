/*
 * Binds a feed of entries, each a string-keyed map, into list rows that show a title, text, time,
 * three counts, a like toggle, a share button and a scaled picture. Callers pass data in through
 * setList, fresh or addData, and each of these triggers a redraw. getView then reads the entry at
 * its position and wires click handlers. Some handlers log an analytics event and open another
 * screen; others rewrite that entry and save it to, or delete it from, the shared UserData_love
 * store. Pictures arrive through an image loader, and a per-row counter in ViewHolder keeps late
 * results off rows that have since been rebound.
 */
package com.solrirel.adapter;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrirel.BuyActivity;
import com.solrirel.IndexRefreshActivity;
import com.solrirel.MainActivity;
import com.solrirel.NewBrand;
import com.solrirel.R;
import com.solrirel.SearchActivity;
import com.solrirel.data.UserData_love;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoAdapter extends BaseAdapter {

	int test = 0;
	int v = 0;
	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	private AsyncImageLoader asyncImageLoader;
	private boolean isFresh = false;
	/**
	 * Target picture width in pixels: the screen width from Config less 40, computed once in the
	 * constructor. Every picture's height is derived from it.
	 */
	int width;
	/**
	 * Like store keyed by the entry's "wid". isSave decides which toggle state a row shows, and
	 * the like handlers add or delete through it.
	 */
	UserData_love data;

	public InfoAdapter(Context context) {
		this.context = context;
		asyncImageLoader = new AsyncImageLoader(2);
		width = Config.WIDTH - 40;
		data = new UserData_love(context);
	}

	/**
	 * Keeps the caller's own list object, not a copy, so later edits made by the like handlers
	 * land in that same list.
	 */
	public void setList(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends to the current list. If no list has been set yet, the new entries are dropped, but
	 * the redraw still runs.
	 */
	public void addData(ArrayList<HashMap<String, Object>> news) {
		this.isFresh = false;
		if (list != null) {
			this.list.addAll(news);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Same as setList, but also raises the refresh flag, which finishFresh or the next addData
	 * lowers again.
	 */
	public void fresh(ArrayList<HashMap<String, Object>> list) {

		this.isFresh = true;
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void finishFresh() {
		this.isFresh = false;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list view can be drawn before any data arrives.
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		// No item object or id is exposed; rows are read straight from list by position inside
		// getView.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// First use of this row view: inflate it and look up every child once, keeping them in a
		// ViewHolder stored as the view's tag.
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(context);

			convertView = li.inflate(R.layout.index_item_test, null);

			holder = new ViewHolder();

			holder.comment_index = (TextView) convertView
					.findViewById(R.id.comment_index);
			holder.title_index = (TextView) convertView
					.findViewById(R.id.title_index);
			holder.time_index = (TextView) convertView
					.findViewById(R.id.time_index);
			holder.intro_index = (TextView) convertView
					.findViewById(R.id.intro_index);
			holder.love_index = (TextView) convertView
					.findViewById(R.id.love_index);
			holder.share_index = (TextView) convertView
					.findViewById(R.id.share_index);

			holder.share = (ImageView) convertView.findViewById(R.id.share);
			holder.image_index = (ImageView) convertView
					.findViewById(R.id.image_index);
			holder.love = (ImageView) convertView.findViewById(R.id.love);

			holder.relative_index = (RelativeLayout) convertView
					.findViewById(R.id.relative_index);
			holder.love_relative = (RelativeLayout) convertView
					.findViewById(R.id.love_relative);

			convertView.setTag(holder);
			holder.version++;

		} else {

			// Recycled view: blank every text and picture first, so nothing from the previous
			// entry shows while this one's image is still loading.
			holder = (ViewHolder) convertView.getTag();
			holder.comment_index.setText("");
			holder.title_index.setText("");
			holder.time_index.setText("");
			holder.intro_index.setText("");
			holder.love_index.setText("");
			holder.share_index.setText("");
			holder.love.setImageDrawable(null);
			holder.image_index.setImageDrawable(null);
			// Each bind, whether the view is new or recycled, bumps the row's counter. An image
			// callback created for an earlier bind then no longer matches it and is ignored.
			holder.version++;
		}

		holder.relative_index.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// These values are fixed for this bind. The handlers below also read list.get(position)
		// when clicked, so they see whatever entry sits at that index at that moment.
		final String title = (String) list.get(position).get("title");
		final String url_share = (String) list.get(position).get("url_origin");
		final String content = (String) list.get(position).get("content");
		final String time = (String) list.get(position).get("time");
		final String reposts_count = (String) list.get(position).get(
				"reposts_count");
		final String comments_count = (String) list.get(position).get(
				"comments_count");
		final String attitudes_count = (String) list.get(position).get(
				"attitudes_count");
		holder.title_index.setText(title);
		holder.title_index.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(context, "home_guang_title");
			}
		});
		holder.intro_index.setText("    " + content);
		holder.time_index.setText(time);
		holder.love_index.setText(attitudes_count);
		holder.comment_index.setText(comments_count);
		holder.share_index.setText(reposts_count);

		holder.share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "home_guang_share");
				// The cast needs the context to be an Activity whose parent receives the share.
				// The "url" value is read at click time, while content and url_origin were
				// captured at bind time.
				Config.share(content, (String) list.get(position).get("url"),
						url_share, ((Activity) context).getParent());
			}
		});

		final String wid = (String) list.get(position).get("wid");

		// Saved entries show the liked picture and take their like count from the stored copy,
		// replacing the feed count written above.
		if (data.isSave(wid)) {
			holder.love.setImageResource(R.drawable.love_index);
			holder.love_index.setText((String) data.getInfo(wid).get("attitudes_count"));
			final ViewHolder holder1 = holder;
			holder.love_relative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_like");
					holder1.love.setImageResource(R.drawable.love_select_index);
					// The new count starts from the feed entry's attitudes_count, not from the
					// stored count on screen; for example a feed value of "12" becomes 11. The
					// string must parse as an integer.
					int count = Integer.parseInt(attitudes_count) - 1;
					holder1.love_index.setText(count + "");
					// The entry is replaced by a new map rather than edited. Only the listed keys
					// carry over, "time" among them.
					HashMap<String, Object> map = list.get(position);
					HashMap<String, Object> map_weibo = new HashMap<String, Object>();

					map_weibo.put("wid", map.get("wid"));
					map_weibo.put("love_state", "0");
					map_weibo.put("title", map.get("title"));
					map_weibo.put("content", map.get("content"));
					map_weibo.put("url", map.get("url"));
					map_weibo.put("url_origin", map.get("url_origin"));
					map_weibo.put("time", map.get("time"));
					map_weibo.put("reposts_count", map.get("reposts_count"));
					map_weibo.put("comments_count", map.get("comments_count"));
					map_weibo.put("attitudes_count", count + "");
					map_weibo.put("imgWidth", map.get("imgWidth"));
					map_weibo.put("imgHeight", map.get("imgHeight"));
					map_weibo.put("url_type", map.get("url_type"));
					map_weibo.put("type", map.get("type"));
					map_weibo.put("tag", map.get("tag"));
					map_weibo.put("sort", map.get("sort"));
					map_weibo.put("_t_pic_id", map.get("_t_pic_id"));
					map_weibo.put("_vtid", map.get("_vtid"));
					map_weibo.put("album_id", map.get("album_id"));

					// Swapping the map at the same index keeps the list's order and size, so no
					// other position shifts.
					list.remove(position);
					list.add(position, map_weibo);

					// Deleting the saved record makes isSave false for this wid, so the redraw
					// that follows binds the row through the other branch.
					data.delUid((String) map.get("wid"));

					Toast.makeText(context,
							"取消收藏至'我的'成功", Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
				}
			});
		} else {
			// Unsaved entries: a click raises the count by one, for example "12" to 13, stores the
			// rebuilt entry with love_state "1" and redraws, so the row then takes the saved
			// branch.
			holder.love.setImageResource(R.drawable.love_select_index);
			final ViewHolder holder1 = holder;
			holder.love_relative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_like");
					holder1.love.setImageResource(R.drawable.love_index);
					int count = Integer.parseInt(attitudes_count) + 1;
					holder1.love_index.setText(count + "");
					HashMap<String, Object> map = list.get(position);
					HashMap<String, Object> map_weibo = new HashMap<String, Object>();

					map_weibo.put("wid", map.get("wid"));
					map_weibo.put("love_state", "1");
					map_weibo.put("title", map.get("title"));
					map_weibo.put("content", map.get("content"));
					map_weibo.put("url", map.get("url"));
					map_weibo.put("url_origin", map.get("url_origin"));
					map_weibo.put("time", map.get("time"));
					map_weibo.put("reposts_count", map.get("reposts_count"));
					map_weibo.put("comments_count", map.get("comments_count"));
					map_weibo.put("attitudes_count", count + "");
					map_weibo.put("imgWidth", map.get("imgWidth"));
					map_weibo.put("imgHeight", map.get("imgHeight"));
					map_weibo.put("url_type", map.get("url_type"));
					map_weibo.put("type", map.get("type"));
					map_weibo.put("tag", map.get("tag"));
					map_weibo.put("sort", map.get("sort"));
					map_weibo.put("_t_pic_id", map.get("_t_pic_id"));
					map_weibo.put("_vtid", map.get("_vtid"));
					map_weibo.put("album_id", map.get("album_id"));

					list.remove(position);
					list.add(position, map_weibo);
					// saveUser receives the rebuilt map, so the stored copy carries the raised
					// count that the saved branch later displays in place of the feed value.
					data.saveUser(map_weibo);
					notifyDataSetChanged();
					Toast.makeText(context, "收藏至'我的'成功", Toast.LENGTH_SHORT).show();
				}
			});
		}

		// Both sizes must be integer strings, and the width must be nonzero. With width 680 and a
		// 400 by 300 picture, the height is 680 * 300 / 400 = 510; multiplying before dividing
		// avoids losing precision to integer division.
		final String nWidth = (String) list.get(position).get("imgWidth");
		final String nHeight = (String) list.get(position).get("imgHeight");

		// Scale the image to the list width, keeping its aspect ratio
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				width, width * Integer.parseInt(nHeight)
						/ Integer.parseInt(nWidth));
		// The picture sits below the title with a 10 pixel top margin. New params are built on
		// every bind because each entry's picture has its own height.
		mLayoutParams.addRule(RelativeLayout.BELOW, R.id.title_index);
		mLayoutParams.topMargin = 10;
		holder.image_index.setLayoutParams(mLayoutParams);
		final String url_type = (String) list.get(position).get("url_type");
		// url_type must be non-null. Every branch sets handlers on both intro_index and
		// image_index, so a recycled row never keeps the previous entry's handlers. "album" opens
		// NewBrand with the album id and picture id.
		if (url_type.equals("album")) {
			final String album_id = (String) list.get(position).get("album_id");
			final String _t_pic_id = (String) list.get(position).get(
					"_t_pic_id");
			holder.intro_index.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_content");
					context.startActivity(new Intent(context, NewBrand.class)
							.putExtra("aid", album_id).putExtra("id",
									_t_pic_id));
				}
			});

			holder.image_index.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "user_weibo_event");
					context.startActivity(new Intent(context, NewBrand.class)
							.putExtra("aid", album_id).putExtra("id",
									_t_pic_id));
				}
			});
		} else if (url_type.equals("bestbuy")) {
			// This branch starts no new screen. It switches MainActivity's tab images to the buy
			// tab and fills its container with the decor view of BuyActivity, started under the id
			// "buy". That requires MainActivity.mainContext to be an ActivityGroup.
			final String _vtid = (String) list.get(position).get("_vtid");

			holder.intro_index.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_content");
					Config.BUY = true;
					MainActivity.index
							.setBackgroundResource(R.drawable.home_3);
					MainActivity.guang
							.setBackgroundResource(R.drawable.guang_3);
					MainActivity.buy
							.setBackgroundResource(R.drawable.buy_select_3);
					MainActivity.me.setBackgroundResource(R.drawable.me_3);
					// Clicking the same _vtid as the shared selection resets it to "0"; any other
					// value replaces it. For example, ids "7" and a click on _vtid "7" gives "0",
					// and a second click gives "7" again.
					if (_vtid.equals(IndexRefreshActivity.ids)) {
						IndexRefreshActivity.ids = "0";
					} else {
						IndexRefreshActivity.ids = _vtid;
					}
					MainActivity.container.removeAllViews();
					MainActivity.container.addView(((ActivityGroup) MainActivity.mainContext)
							.getLocalActivityManager()
							.startActivity(
									"buy",
									new Intent(context, BuyActivity.class))
							.getDecorView());
				}
			});

			holder.image_index.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "user_weibo_event");
					Config.BUY = true;
					MainActivity.index
							.setBackgroundResource(R.drawable.home_3);
					MainActivity.guang
							.setBackgroundResource(R.drawable.guang_3);
					MainActivity.buy
							.setBackgroundResource(R.drawable.buy_select_3);
					MainActivity.me.setBackgroundResource(R.drawable.me_3);
					if (_vtid.equals(IndexRefreshActivity.ids)) {
						IndexRefreshActivity.ids = "0";
					} else {
						IndexRefreshActivity.ids = _vtid;
					}
					MainActivity.container.removeAllViews();
					MainActivity.container.addView(((ActivityGroup) MainActivity.mainContext)
							.getLocalActivityManager()
							.startActivity(
									"buy",
									new Intent(context, BuyActivity.class))
							.getDecorView());
				}
			});
		} else {

			// Any other url_type opens SearchActivity in tag mode, passing the entry's tag, type,
			// sort and picture id.
			final String type = (String) list.get(position).get("type");
			final String tag = (String) list.get(position).get("tag");
			final String sort = (String) list.get(position).get("sort");
			final String _t_pic_id = (String) list.get(position).get(
					"_t_pic_id");
			holder.intro_index.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_content");
					context.startActivity(new Intent(context,
							SearchActivity.class).putExtra("from", "tag")
							.putExtra("tag", tag).putExtra("type", type)
							.putExtra("sort", sort)
							.putExtra("id", _t_pic_id));
				}
			});

			holder.image_index.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "user_weibo_event");
					context.startActivity(new Intent(context,
							SearchActivity.class).putExtra("from", "tag")
							.putExtra("sort", sort).putExtra("tag", tag)
							.putExtra("type", type).putExtra("id", _t_pic_id));
				}
			});

		}

		String url = (String) list.get(position).get("url");

		holder.image_index.setTag(url);

		final ViewHolder holder1 = holder;

		// The callback copies the counter at creation, after this bind's increment. A non-null
		// return is set right away below; otherwise the cleared picture stays until a matching
		// callback arrives.
		Bitmap cachedImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					// Ignore results that arrive after the view has been recycled
					int oldVersion = holder1.version;

					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {

						if (imageDrawable != null
								&& oldVersion == holder1.version) {
							holder1.image_index.setImageBitmap(imageDrawable);
						}
					}
				});

		if (cachedImage != null) {
			holder.image_index.setImageBitmap(cachedImage);
		}

		return convertView;
	}

	/**
	 * Child views of one row plus version, the bind counter. Only equality of counters is ever
	 * tested, so the starting value of 100 plays no part.
	 */
	class ViewHolder {

		TextView title_index;
		TextView time_index;
		TextView intro_index;
		TextView comment_index;
		TextView love_index;
		TextView share_index;
		ImageView love;
		ImageView share;
		RelativeLayout relative_index;

		ImageView image_index;
		RelativeLayout love_relative;
		int version = 100;
	}

}
