/*
 * Shows a list of brand rows. Each row holds up to three brands with a logo, a name and a follow
 * toggle, and one divider row has a button that swaps the last two rows for server-recommended
 * brands. getView maps list positions around the divider, binds each slot and wires clicks that
 * either open a brand page or flip the follow flag. Follow, unfollow and refresh requests run on
 * background threads. Each stores its JSON reply in a field and posts a message to the handler,
 * which parses it on the handler's thread and then updates the list or shows a failure toast.
 */
package com.solrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrirel.BrandTimeLIne;
import com.solrirel.NewBrand;
import com.solrirel.R;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each element of list is one displayed row. Each map in a row carries the keys name, album_id,
 * logo and yg, where yg "1" selects the brand_my icon and the unfollow path on click.
 */
public class BrandAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ArrayList<HashMap<String, Object>>> list;
	/**
	 * One loader instance fetches the logo bitmaps for every slot of every row this adapter
	 * builds.
	 */
	private AsyncImageLoader asyncImageLoader;

	public BrandAdapter(Context context,
			ArrayList<ArrayList<HashMap<String, Object>>> list) {
		this.context = context;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader(2);
	}

	@Override
	public int getCount() {
		// One extra position is reserved for the divider row. A null or empty list shows nothing,
		// so the divider never appears alone. For example, five rows give six positions.
		if (list != null && list.size() > 0)
			return list.size() + 1;
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are read straight from list in getView, so no item or id lookup is offered.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view and holder are built on every call. convertView is not reused, so the tag
		// set below is never read back here.
		ViewHolder holder = new ViewHolder();
		LayoutInflater li = LayoutInflater.from(context);
		View view;
		// The divider sits at position size-2, just before the last two rows, which handler case 1
		// fills with recommendations. With five rows, it is position 3.
		if (position == list.size() - 2) {
			view = li.inflate(R.layout.brand_change_diver, null);
			holder.change = (ImageView) view.findViewById(R.id.change);
		} else {
			view = li.inflate(R.layout.brand_item, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.name2 = (TextView) view.findViewById(R.id.name2);
			holder.name3 = (TextView) view.findViewById(R.id.name3);
			holder.logo = (ImageView) view.findViewById(R.id.logo);
			holder.logo2 = (ImageView) view.findViewById(R.id.logo2);
			holder.logo3 = (ImageView) view.findViewById(R.id.logo3);
			holder.guanzhu = (ImageView) view.findViewById(R.id.guanzhu);
			holder.guanzhu2 = (ImageView) view.findViewById(R.id.guanzhu2);
			holder.guanzhu3 = (ImageView) view.findViewById(R.id.guanzhu3);
		}
		view.setTag(holder);
		if (position == list.size() - 2) {
			holder.change.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The request runs off the main thread, and only handler message 1 touches the
					// list after the reply is stored in jsonObj. An exception here sends no
					// message, which leaves the list as it was.
					new Thread() { public void run() {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						jsonObj = Config.getMethod(context,
								"http://brands.example/client/android/api/getUserBrand",
								params);
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					} }.start();
				}
			});
		} else {
			int i;
			// Positions past the divider are shifted back by one to skip it. With five rows,
			// positions 4 and 5 read rows 3 and 4, while positions 0 to 2 read rows 0 to 2.
			if (position > list.size() - 2) {
				i = position - 1;
			} else {
				i = position;
			}
			final ArrayList<HashMap<String, Object>> data_tags = list.get(i);
			// Slot one is read unconditionally, and yg has to be present as a String because
			// equals is called on it directly.
			final String yg = (String) data_tags.get(0).get("yg");
			if (yg.equals("1")) {
				holder.guanzhu.setImageResource(R.drawable.brand_my);
			} else {
				holder.guanzhu.setImageResource(R.drawable.brand_re);
			}
			final String logo = (String) data_tags.get(0).get("logo");
			String name = (String) data_tags.get(0).get("name");
			holder.name.setText(name);
			final String album_id = (String) data_tags.get(0).get("album_id");
			holder.guanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// yg was captured when the row was bound, so the click acts on the state
					// currently shown. The map swap and refresh below rebind the row with the new
					// value before the next click.
					if (yg.equals("1")) {
						HashMap<String, Object> map = data_tags
								.get(0);
						HashMap<String, Object> map_brand = new HashMap<String, Object>();
						map_brand.put("name", map.get("name"));
						map_brand.put("album_id", map.get("album_id"));
						map_brand.put("logo", map.get("logo"));
						map_brand.put("yg", "0");
						// The old map is replaced by a copy with the flipped yg rather than edited
						// in place. Removing and then adding at the same index keeps the slot
						// order.
						data_tags.remove(0);
						data_tags.add(0, map_brand);
						// Refreshing the adapter makes getView rebuild this row from the new map.
						// The icon is also set directly on the view still on screen.
						BrandAdapter.this.notifyDataSetChanged();
						holder.guanzhu.setImageResource(R.drawable.brand_re);
						// The server call is fired after the local state has already changed. Its
						// outcome only produces a toast on failure and never rolls the flag back.
						cancel_watch(album_id);
						MobclickAgent.onEvent(context, "user_Unfollow");
						// Keeps the shared count in BrandTimeLIne in step with the toggles: minus
						// one on unfollow, plus one on follow.
						BrandTimeLIne.brand_count--;
					} else {
						HashMap<String, Object> map = data_tags
								.get(0);
						HashMap<String, Object> map_brand = new HashMap<String, Object>();
						map_brand.put("name", map.get("name"));
						map_brand.put("album_id", map.get("album_id"));
						map_brand.put("logo", map.get("logo"));
						map_brand.put("yg", "1");
						data_tags.remove(0);
						data_tags.add(0, map_brand);
						BrandAdapter.this.notifyDataSetChanged();
						holder.guanzhu.setImageResource(R.drawable.brand_my);
						watch(album_id);
						BrandTimeLIne.brand_count++;
					}
				}
			});
			// The loader either hands back a bitmap at once or returns null. In the null case, the
			// callback sets the logo once the image arrives and skips null results.
			Bitmap cachedImage = asyncImageLoader.loadDrawable(logo,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								holder.logo.setImageBitmap(imageDrawable);
							}
						}
					});
			// Applies a bitmap returned at once, so a logo that is already loaded shows without
			// waiting for the callback.
			if (cachedImage != null) {
				holder.logo.setImageBitmap(cachedImage);
			}
			// Tapping a logo logs an analytics event and opens the brand page, passing album_id as
			// the aid extra.
			holder.logo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "home_brand_logo");
					context.startActivity(new Intent(context, NewBrand.class)
							.putExtra("aid", album_id));
				}
			});
			// Slots two and three mirror slot one at indexes 1 and 2. A row with fewer maps hides
			// the missing slots with INVISIBLE, so those slots keep their space in the layout.
			if (data_tags.size() > 1) {
				final String yg2 = (String) data_tags.get(1).get("yg");
				if (yg2.equals("1")) {
					holder.guanzhu2.setImageResource(R.drawable.brand_my);
				} else {
					holder.guanzhu2.setImageResource(R.drawable.brand_re);
				}
				final String logo2 = (String) data_tags.get(1).get("logo");
				String name2 = (String) data_tags.get(1).get("name");
				holder.name2.setText(name2);
				final String album_id2 = (String) data_tags.get(1).get(
						"album_id");
				holder.guanzhu2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (yg2.equals("1")) {
							HashMap<String, Object> map = data_tags
									.get(1);
							HashMap<String, Object> map_brand = new HashMap<String, Object>();
							map_brand.put("name", map.get("name"));
							map_brand.put("album_id", map.get("album_id"));
							map_brand.put("logo", map.get("logo"));
							map_brand.put("yg", "0");
							data_tags.remove(1);
							data_tags.add(1, map_brand);
							BrandAdapter.this.notifyDataSetChanged();
							holder.guanzhu2.setImageResource(R.drawable.brand_re);
							cancel_watch(album_id2);
							MobclickAgent.onEvent(context, "user_Unfollow");
							BrandTimeLIne.brand_count--;
						} else {
							HashMap<String, Object> map = data_tags
									.get(1);
							HashMap<String, Object> map_brand = new HashMap<String, Object>();
							map_brand.put("name", map.get("name"));
							map_brand.put("album_id", map.get("album_id"));
							map_brand.put("logo", map.get("logo"));
							map_brand.put("yg", "1");
							data_tags.remove(1);
							data_tags.add(1, map_brand);
							BrandAdapter.this.notifyDataSetChanged();
							holder.guanzhu2.setImageResource(R.drawable.brand_my);
							watch(album_id2);
							BrandTimeLIne.brand_count++;
						}
					}
				});
				Bitmap cachedImage1 = asyncImageLoader.loadDrawable(logo2,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									holder.logo2.setImageBitmap(imageDrawable);
								}
							}
						});
				if (cachedImage1 != null) {
					holder.logo2.setImageBitmap(cachedImage1);
				}
				holder.logo2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "home_brand_logo");
						context.startActivity(new Intent(context,
								NewBrand.class).putExtra("aid", album_id2));
					}
				});
			} else {
				holder.name2.setVisibility(View.INVISIBLE);
				holder.guanzhu2.setVisibility(View.INVISIBLE);
				holder.logo2.setVisibility(View.INVISIBLE);
			}
			if (data_tags.size() > 2) {
				final String yg3 = (String) data_tags.get(2).get("yg");
				if (yg3.equals("1")) {
					holder.guanzhu3.setImageResource(R.drawable.brand_my);
				} else {
					holder.guanzhu3.setImageResource(R.drawable.brand_re);
				}
				final String logo3 = (String) data_tags.get(2).get("logo");
				String name3 = (String) data_tags.get(2).get("name");
				holder.name3.setText(name3);
				final String album_id3 = (String) data_tags.get(2).get(
						"album_id");
				holder.guanzhu3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (yg3.equals("1")) {
							HashMap<String, Object> map = data_tags
									.get(2);
							HashMap<String, Object> map_brand = new HashMap<String, Object>();
							map_brand.put("name", map.get("name"));
							map_brand.put("album_id", map.get("album_id"));
							map_brand.put("logo", map.get("logo"));
							map_brand.put("yg", "0");
							data_tags.remove(2);
							data_tags.add(2, map_brand);
							BrandAdapter.this.notifyDataSetChanged();
							holder.guanzhu3.setImageResource(R.drawable.brand_re);
							cancel_watch(album_id3);
							BrandTimeLIne.brand_count--;
						} else {
							HashMap<String, Object> map = data_tags
									.get(2);
							HashMap<String, Object> map_brand = new HashMap<String, Object>();
							map_brand.put("name", map.get("name"));
							map_brand.put("album_id", map.get("album_id"));
							map_brand.put("logo", map.get("logo"));
							map_brand.put("yg", "1");
							data_tags.remove(2);
							data_tags.add(2, map_brand);
							BrandAdapter.this.notifyDataSetChanged();
							holder.guanzhu3.setImageResource(R.drawable.brand_my);
							watch(album_id3);
							BrandTimeLIne.brand_count++;
						}
					}
				});
				Bitmap cachedImage2 = asyncImageLoader.loadDrawable(logo3,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									holder.logo3.setImageBitmap(imageDrawable);
								}
							}
						});
				if (cachedImage2 != null) {
					holder.logo3.setImageBitmap(cachedImage2);
				}
				holder.logo3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "home_brand_logo");
						context.startActivity(new Intent(context,
								NewBrand.class).putExtra("aid", album_id3));
					}
				});
			} else {
				holder.name3.setVisibility(View.INVISIBLE);
				holder.guanzhu3.setVisibility(View.INVISIBLE);
				holder.logo3.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	class ViewHolder {
		TextView name;
		ImageView logo;
		TextView name2;
		ImageView logo2;
		TextView name3;
		ImageView logo3;
		ImageView guanzhu;
		ImageView guanzhu2;
		ImageView guanzhu3;
		ImageView change;
	}

	/**
	 * Scratch list where handler case 1 assembles the new rows before copying them into list.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> list_now = new ArrayList<ArrayList<HashMap<String, Object>>>();

	/**
	 * These hold the latest replies of the refresh, unfollow and follow requests. The worker
	 * threads write them, and handler cases 1, 4 and 5 read them.
	 */
	JSONObject jsonObj;
	JSONObject jsonObj_cancel;
	JSONObject jsonObj_watch;
	/**
	 * Created without a looper argument, so messages run on the thread that built the adapter.
	 * Case 1 refreshes the recommendations, and cases 4 and 5 report unfollow and follow failures.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				list_now.clear();
				try {
					// Keeps every row before the last two, which are the ones being replaced. With
					// five rows, rows 0 to 2 are kept.
					for (int i = 0; i < list.size() - 2; i++) {
						list_now.add(list.get(i));
					}
					JSONObject jsonObj2 = jsonObj.getJSONObject("data");
					JSONArray jsonArray_Recommend = jsonObj2.getJSONArray("recommend_brand");
					JSONObject jsonObj_brand;
					ArrayList<HashMap<String, Object>> data_brand = new ArrayList<HashMap<String, Object>>();
					// Exactly six recommended brands are read. A shorter array throws
					// JSONException, which is caught before list is cleared, so the rows on screen
					// stay unchanged.
					for (int i = 0; i < 6; i++) {
						jsonObj_brand = jsonArray_Recommend.getJSONObject(i);
						String name = jsonObj_brand.getString("name");
						String clogo = jsonObj_brand.getString("clogo");
						String album_id = jsonObj_brand.getString("album_id");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", name);
						map.put("album_id", album_id);
						map.put("logo", clogo);
						map.put("yg", "0");
						data_brand.add(map);
						// Every third brand closes a row. At i = 2 the sublist covers indexes 0 to
						// 2, and at i = 5 it covers indexes 3 to 5, giving two rows of three. Each
						// sublist is copied into its own ArrayList, and every recommended brand
						// starts with yg "0".
						if (i % 3 == 2 && i != 0) {
							List<HashMap<String, Object>> new_data = data_brand
									.subList(i - 2, data_brand.size());
							ArrayList<HashMap<String, Object>> add_data = new ArrayList<HashMap<String, Object>>();
							for (int k = 0; k < new_data.size(); k++) {
								HashMap<String, Object> map_new = new_data
										.get(k);
								add_data.add(map_new);
							}
							list_now.add(add_data);
						}
					}
					// list is refilled in place rather than reassigned, so anything else holding
					// the same list object sees the new rows too.
					list.clear();
					for (int i = 0; i < list_now.size(); i++) {
						list.add(list_now.get(i));
					}
					BrandAdapter.this.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					// Only a "succ" value of exactly "true" counts as success, and anything else
					// shows the toast. A missing key throws JSONException, which is logged instead
					// of shown.
					if (!jsonObj_cancel.getString("succ").equals("true")) {
						Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					// Same rule as case 4, applied to follow requests.
					if (!jsonObj_watch.getString("succ").equals("true")) {
						Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks the server to unfollow the brand with this album id. The reply lands in jsonObj_cancel,
	 * and message 4 checks it.
	 */
	public void cancel_watch(final String album_id_v) {
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("aid", album_id_v));
					jsonObj_cancel = Config.getMethod(context,
							"http://brands.example/client/android/api/cancelwatchbrand",
							params);
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Counterpart of cancel_watch for following. The reply goes to jsonObj_watch and is checked by
	 * message 5.
	 */
	public void watch(final String album_id_v) {
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("aid", album_id_v));
					jsonObj_watch = Config.getMethod(context,
							"http://brands.example/client/android/api/watchbrand",
							params);
					handler.sendEmptyMessage(5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
