/*
 * Binds a list of string-valued maps to feed rows showing a title, text, time, three counts, a
 * sized image and a like toggle. Callers load data through setList or fresh and append through
 * addData, and each call redraws through notifyDataSetChanged. getView reads the row's map and
 * attaches click handlers chosen by url_type: "album" opens NewBrand, "bestbuy" swaps
 * MainActivity's container to BuyActivity, and any other value opens SearchActivity. The like
 * toggle adds or removes the entry in UserData_love, puts a copy of the map with an adjusted
 * attitudes_count at the same index, and redraws. Images come from AsyncImageLoader, and a
 * per-holder version counter drops results that arrive after the row has been rebound.
 */
package com.solrirel.adapter;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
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

public class IndexAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Fixed image width for every row, set to Config.WIDTH - 40 in the constructor; image heights
	 * are scaled from it.
	 */
	int w;
	int test = 0;
	UserData_love data;
	int v = 0;
	private boolean isFresh = false;
	DisplayImageOptions options;

	public void setList(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends in place and redraws. If no list has been set yet, nothing is added, and getCount
	 * stays 0.
	 */
	public void addData(ArrayList<HashMap<String, Object>> news) {

		isFresh = false;
		if (list != null) {
			list.addAll(news);
		}
		notifyDataSetChanged();
	}

	/**
	 * Holds the caller's list reference directly, so later changes to that list appear on the next
	 * redraw.
	 */
	public void fresh(ArrayList<HashMap<String, Object>> list) {
		isFresh = true;
		this.list = list;
		notifyDataSetChanged();
	}

	public void finishFresh() {
		isFresh = false;
	}

	public IndexAdapter(Context context) {
		super();
		this.context = context;
		asyncImageLoader = new AsyncImageLoader(2);

		w = Config.WIDTH - 40;
		data = new UserData_love(context);
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	class ViewHolder {

		ImageView share, image_index, love;
		TextView title_index, intro_index, love_index, share_index,
				comment_index, time_index;
		RelativeLayout relative_index, love_relative;
		/**
		 * Bumped on every bind, once when the holder is built (100 to 101) and once per reuse.
		 * Load callbacks compare against the value captured at request time.
		 */
		int version = 100;
	}

	@Override
	public int getCount() {

		// With a null or empty list the adapter reports no rows, so getView is never reached
		// without data.
		if (list != null && list.size() > 0) {

			return list.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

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
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still shows the previous entry's text and images. Clearing them keeps
			// that content from flashing while new values are set and the new image loads.
			holder.comment_index.setText("");
			holder.title_index.setText("");
			holder.time_index.setText("");
			holder.intro_index.setText("");
			holder.love_index.setText("");
			holder.share_index.setText("");
			holder.love.setImageDrawable(null);
			holder.image_index.setImageDrawable(null);

			// For example, a holder built at 101 and then reused becomes 102, so a callback that
			// captured 101 no longer matches.
			holder.version++;
		}

		// Replaces any listener left from an earlier bind with one that does nothing.
		holder.relative_index.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});
		// Every field is cast to String; a value of another type here throws ClassCastException.
		final String title = (String) list.get(position).get("title");

		final String url_share = (String) list.get(position).get("url_origin");

		final String content = (String) list.get(position).get("content");
		final String time = (String) list.get(position).get("time");
		final String reposts_count = (String) list.get(position).get("reposts_count");
		final String comments_count = (String) list.get(position).get("comments_count");
		final String attitudes_count = (String) list.get(position)
				.get("attitudes_count");
		holder.title_index.setText(title);
		holder.title_index.setOnClickListener(new View.OnClickListener() {
			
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

		holder.share.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Shares the text, the entry's "url" and its "url_origin", passing the hosting
				// activity's parent. The context must therefore be an Activity, or the cast fails.
				MobclickAgent.onEvent(context, "home_guang_share");
				// 分享
				Config.share(content, (String) list.get(position).get("url"),
						url_share, ((Activity) context).getParent());

			}

		});

		final String wid = (String) list.get(position).get("wid");

		// For a saved entry, the count shown comes from the stored copy in UserData_love rather
		// than the list map. Clicking then removes it from storage.
		if (data.isSave(wid)) {
			holder.love.setImageResource(R.drawable.love_index);
			holder.love_index.setText((String) data.getInfo(wid).get("attitudes_count"));
			holder.love_relative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_like");
					holder.love.setImageResource(R.drawable.love_select_index);
					// attitudes_count is the value captured at bind time from the list map, so
					// "12" becomes 11. A non-numeric count throws NumberFormatException.
					int allLoveNumRefresh = Integer.parseInt(attitudes_count) - 1;
					holder.love_index.setText(allLoveNumRefresh + "");

					// The entry is replaced by a new map with love_state and the adjusted count,
					// and "time" carries over. Removing and then inserting at the same
					// index leaves every other row in place.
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
					map_weibo.put("attitudes_count", allLoveNumRefresh + "");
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
					// Once the record is removed by wid, isSave is false on the next bind, and the
					// row renders through the unsaved branch.
					data.delUid((String) map.get("wid"));
					Toast.makeText(context, "取消收藏至'我的'成功",
							Toast.LENGTH_SHORT).show();
					// The redraw rebinds every visible row from the replaced map, overriding the
					// drawable and count set directly above.
					notifyDataSetChanged();
				}
			});
		} else {
			// Unsaved entries show the list map's attitudes_count, already set above; clicking
			// stores the entry.
			holder.love.setImageResource(R.drawable.love_select_index);
			holder.love_relative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_like");
					holder.love.setImageResource(R.drawable.love_index);
					// The captured count goes up by one, so "12" becomes 13 both on screen and in
					// the stored map.
					int allLoveNumClick = Integer.parseInt(attitudes_count) + 1;
					holder.love_index.setText(allLoveNumClick + "");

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
					map_weibo.put("attitudes_count", allLoveNumClick + "");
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
					// The stored map carries love_state "1" and the raised count. Because of this,
					// the next bind takes the saved branch and shows that count via getInfo.
					data.saveUser(map_weibo);
					notifyDataSetChanged();
					Toast.makeText(context, "收藏至'我的'成功", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

		String url = (String) list.get(position).get("url");
		// Height is w * imgHeight / imgWidth in integer math. With w = 680 and a 400x300 image,
		// that is 680 * 300 / 400 = 510. A missing size throws NumberFormatException, and a width
		// of "0" throws ArithmeticException.
		String nWidth = (String) list.get(position).get("imgWidth");
		String nHeight = (String) list.get(position).get("imgHeight");

		// keep the image's aspect ratio at the fixed width
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				w, w * Integer.parseInt(nHeight) / Integer.parseInt(nWidth));
		// Params are rebuilt on each bind because heights differ per entry. The image sits below
		// the title with a 10px top margin.
		mLayoutParams.addRule(RelativeLayout.BELOW, R.id.title_index);
		mLayoutParams.topMargin = 10;
		holder.image_index.setLayoutParams(mLayoutParams);

		String url_type = (String) list.get(position).get("url_type");
		// A row without url_type throws NullPointerException here. The three branches differ only
		// in the click targets they attach to the text and the image.
		if (url_type.equals("album")) {

			// Album entries pass album_id as "aid" and the picture id as "id" to NewBrand from
			// both the text and the image.
			final String aid = (String) list.get(position).get("album_id");
			final String imageId = (String) list.get(position).get("_t_pic_id");

			holder.intro_index.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_content");
					context.startActivity(new Intent(context, NewBrand.class)
							.putExtra("aid", aid).putExtra("id", imageId));
				}

			});

			holder.image_index.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_pic");
					context.startActivity(new Intent(context, NewBrand.class)
							.putExtra("aid", aid).putExtra("id", imageId));
				}

			});

		} else if (url_type.equals("bestbuy")) {

			final String vt_id = (String) list.get(position).get("_vtid");

			holder.intro_index.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_content");
					// Sets Config.BUY and changes the four MainActivity tab backgrounds so that
					// only buy uses its selected drawable.
					Config.BUY = true;
					MainActivity.index
							.setBackgroundResource(R.drawable.home_3);
					MainActivity.guang
							.setBackgroundResource(R.drawable.guang_3);
					MainActivity.buy
							.setBackgroundResource(R.drawable.buy_select_3);
					MainActivity.me.setBackgroundResource(R.drawable.me_3);
					// Clicking the entry whose vt_id already matches ids resets ids to "0"; any
					// other entry stores its own vt_id.
					if (vt_id.equals(IndexRefreshActivity.ids))
						IndexRefreshActivity.ids = "0";
					else
						IndexRefreshActivity.ids = vt_id;
					// The container is emptied first so that only the started activity's window
					// shows. MainActivity.mainContext must be an ActivityGroup, or the cast throws
					// ClassCastException.
					MainActivity.container.removeAllViews();
					MainActivity.container.addView(((ActivityGroup) MainActivity.mainContext).getLocalActivityManager()
							.startActivity("buy",
									new Intent(context, BuyActivity.class))
							.getDecorView());
				}

			});

			// Same switch to the buy tab as the text click; only the analytics event name differs.
			holder.image_index.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_pic");
					Config.BUY = true;
					MainActivity.index
							.setBackgroundResource(R.drawable.home_3);
					MainActivity.guang
							.setBackgroundResource(R.drawable.guang_3);
					MainActivity.buy
							.setBackgroundResource(R.drawable.buy_select_3);
					MainActivity.me.setBackgroundResource(R.drawable.me_3);
					if (vt_id.equals(IndexRefreshActivity.ids))
						IndexRefreshActivity.ids = "0";
					else
						IndexRefreshActivity.ids = vt_id;
					MainActivity.container.removeAllViews();
					MainActivity.container.addView(((ActivityGroup) MainActivity.mainContext).getLocalActivityManager()
							.startActivity("buy",
									new Intent(context, BuyActivity.class))
							.getDecorView());
				}

			});

		} else {
			// Other entries open SearchActivity with from set to "tag", passing type, tag, sort
			// and the picture id.
			final String type = (String) list.get(position).get("type");
			final String tag = (String) list.get(position).get("tag");
			final String sort = (String) list.get(position).get("sort");

			final String imageId = (String) list.get(position).get("_t_pic_id");

			holder.intro_index.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_content");
					context.startActivity(new Intent(context, SearchActivity.class)
							.putExtra("from", "tag").putExtra("tag", tag)
							.putExtra("type", type).putExtra("sort", sort)
							.putExtra("id", imageId));
				}

			});

			// Sends the same extras as the text click, in a different order.
			holder.image_index.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_guang_pic");
					context.startActivity(new Intent(context, SearchActivity.class)
							.putExtra("from", "tag").putExtra("sort", sort)
							.putExtra("tag", tag).putExtra("type", type)
							.putExtra("id", imageId));
				}

			});

		}
		// Captured after this bind's increment so that the callback can tell whether the holder
		// was rebound while the load was pending.
		final int oldVersion = holder.version;

		// The callback below checks the version rather than this tag.
		holder.image_index.setTag(url);
		Bitmap bitmap = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				// skip the image if the row has been recycled since the request
				if (imageDrawable != null) {
					if (oldVersion == holder.version) {
						holder.image_index.setImageBitmap(imageDrawable);
					}
				}
			}
		});
		// Only a bitmap returned at once is set here. Otherwise the image stays empty, cleared
		// above for recycled rows, until the callback fills it.
		if (bitmap != null) {
			holder.image_index.setImageBitmap(bitmap);
		}

		return convertView;
	}
}
