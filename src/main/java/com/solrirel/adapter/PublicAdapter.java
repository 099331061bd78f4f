/*
 * Shows the brands the user follows, then a tip row and two rows of recommended brands, and sends
 * follow, unfollow and reload requests to a shop server. The data list holds one map per followed
 * brand plus two trailing recommendation maps, and getView picks a layout by comparing the
 * position with list.size(). Click handlers start background threads that call Config.getMethod,
 * store the JSON reply in a field and post a message code to the handler, which updates the list
 * or shows a toast. The follow and follow2 arrays remember which recommendation slots were tapped,
 * so rebuilt rows keep the followed look until a reload clears them.
 */
package com.solrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrirel.NewBrand;
import com.solrirel.ProfileActivity;
import com.solrirel.R;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.AsyncImageLoader.ImageCallback;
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

public class PublicAdapter extends BaseAdapter {
	private static final int CWJ_HEAP_SIZE = 6291456;
	private Context context;
	/**
	 * Mutated in place: the unfollow button removes entries and message 1 replaces the last two.
	 * The last two maps must be recommendation maps (name, icon and album_id keys with suffixes 2
	 * to 4). Every earlier map must be a followed brand with product keys.
	 */
	ArrayList<HashMap<String, Object>> list;// 存放数据源的list
	private AsyncImageLoader asyncImageLoader;
	/**
	 * follow[i] becomes true once slot i of the first recommendation row is tapped to follow.
	 * follow2 does the same for the four slots of the second row. Message 1 clears both, because
	 * after a reload the slot indices point at other brands.
	 */
	boolean[] follow = new boolean[4];
	boolean[] follow2 = new boolean[4];
	ImageView love;
	TextView love_text;
	/**
	 * Scratch list in which message 1 assembles the new contents before copying them back into
	 * list.
	 */
	ArrayList<HashMap<String, Object>> list_now = new ArrayList<HashMap<String, Object>>();
	/**
	 * These fields hold replies written by background threads and read by the handler after
	 * messages 1, 4 and 5. Each field is overwritten by every request of its kind.
	 */
	JSONObject jsonObj;
	JSONObject jsonObj_cancel;
	JSONObject jsonObj_watch;
	/**
	 * Index that the unfollow click removes from list.
	 */
	int position_del;
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the adapter. Codes: 1 rebuilds the recommendations, 4 checks an unfollow reply,
	 * 5 checks a follow reply.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Cleared first so rows left over from an earlier reload are not copied into list.
				list_now.clear();
				try {

					// Every read from recommend_brand happens before list is touched. If the array
					// has fewer than seven entries or a key is missing, the JSONException leaves
					// list as it was. Entries 0 to 2 build the three-brand row and entries 3 to 6
					// build the four-brand row.
					JSONArray jsonArray_Recommend = jsonObj.getJSONObject(
							"data").getJSONArray("recommend_brand");
					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("name", jsonArray_Recommend.getJSONObject(0)
							.getString("name"));
					map.put("name2", jsonArray_Recommend.getJSONObject(1)
							.getString("name"));
					map.put("name3", jsonArray_Recommend.getJSONObject(2)
							.getString("name"));
					map.put("icon", jsonArray_Recommend.getJSONObject(0)
							.getString("logo"));
					map.put("icon2", jsonArray_Recommend.getJSONObject(1)
							.getString("logo"));
					map.put("icon3", jsonArray_Recommend.getJSONObject(2)
							.getString("logo"));
					// the album ids open each brand and follow it
					map.put("album_id", jsonArray_Recommend.getJSONObject(0).getString("album_id"));
					map.put("album_id2", jsonArray_Recommend.getJSONObject(1).getString("album_id"));
					map.put("album_id3", jsonArray_Recommend.getJSONObject(2).getString("album_id"));
					// Keeps the followed-brand maps and drops the two old recommendation maps at
					// the end. With list.size() 5, entries 0 to 2 are copied. With fewer than two
					// entries the loop copies nothing.
					for (int i = 0; i < list.size() - 2; i++) {
						list_now.add(list.get(i));
					}
					list_now.add(map);
					map = new HashMap<String, Object>();
					map.put("name", jsonArray_Recommend.getJSONObject(3)
							.getString("name"));
					map.put("name2", jsonArray_Recommend.getJSONObject(4)
							.getString("name"));
					map.put("name3", jsonArray_Recommend.getJSONObject(5)
							.getString("name"));
					map.put("name4", jsonArray_Recommend.getJSONObject(6)
							.getString("name"));
					map.put("icon", jsonArray_Recommend.getJSONObject(3)
							.getString("logo"));
					map.put("icon2", jsonArray_Recommend.getJSONObject(4)
							.getString("logo"));
					map.put("icon3", jsonArray_Recommend.getJSONObject(5)
							.getString("logo"));
					map.put("icon4", jsonArray_Recommend.getJSONObject(6)
							.getString("logo"));
					map.put("album_id", jsonArray_Recommend.getJSONObject(3).getString("album_id"));
					map.put("album_id2", jsonArray_Recommend.getJSONObject(4).getString("album_id"));
					map.put("album_id3", jsonArray_Recommend.getJSONObject(5).getString("album_id"));
					map.put("album_id4", jsonArray_Recommend.getJSONObject(6).getString("album_id"));
					list_now.add(map);
					// Refills the list object passed to the constructor rather than pointing list
					// at list_now. Any other holder of that reference therefore sees the new
					// contents.
					list.clear();
					for (int i = 0; i < list_now.size(); i++) {
						list.add(list_now.get(i));
					}
					// Every slot of the new brands starts unfollowed.
					for (int i = 0; i < 4; i++) {
						follow[i] = false;
						follow2[i] = false;
					}
					notifyDataSetChanged();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				break;
			case 4:
				try {
					// A reply whose succ is not the string "true" shows a cancel-failed toast. The
					// click already removed the row locally, and it is not put back.
					if (!(jsonObj_cancel.getString("succ").equals("true"))) {
						Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					// Same check for a follow reply. On failure the slot keeps its followed look
					// because its flag stays set.
					if (!(jsonObj_watch.getString("succ").equals("true"))) {
						Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Keeps a reference to the given list, not a copy. That list should end with the two
	 * recommendation maps, because getView treats the entries at list.size()-2 and list.size()-1
	 * as those maps.
	 */
	public PublicAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		asyncImageLoader=new AsyncImageLoader(2);
		for (int i = 0; i < 4; i++) {
			follow[i] = false;
			follow2[i] = false;
		}
	}

	@Override
	public int getCount() {
		// One row more than there are entries. The tip row takes position list.size()-2 without
		// using an entry, which moves the two recommendation maps to positions list.size()-1 and
		// list.size(). With 5 entries there are 6 rows: 0 to 2 are brands, 3 is the tip, 4 and 5
		// are recommendations.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map. Callers that need the data must index list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Rows: followed brands, then a tip row, then two recommendation rows
	// built from the last two entries of the list.
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call makes a new holder and inflates a new view; convertView is not reused.
		// Listeners and the followed look are therefore always set on fresh views.
		final ViewHolder holder = new ViewHolder();
		View v;
		// The layout depends on the position relative to list.size(). Removing a brand therefore
		// moves the tip and recommendation rows up by one.
		if (position == list.size() - 2) {
			v = LayoutInflater.from(context).inflate(R.layout.tip, null);
		} else if (position == list.size() - 1) {
			v = LayoutInflater.from(context).inflate(R.layout.recommend_item,
					null);
			holder.baobao1 = (ImageView) v.findViewById(R.id.baobao1);
			holder.baobao2 = (ImageView) v.findViewById(R.id.baobao2);
			holder.baobao3 = (ImageView) v.findViewById(R.id.baobao3);
			holder.baobao4 = (ImageView) v.findViewById(R.id.baobao4);
			holder.baobao1_relative = (RelativeLayout) v
					.findViewById(R.id.baobao1_relative);
			holder.baobao2_relative = (RelativeLayout) v
					.findViewById(R.id.baobao2_relative);
			holder.baobao3_relative = (RelativeLayout) v
					.findViewById(R.id.baobao3_relative);
			holder.baobao4_relative = (RelativeLayout) v
					.findViewById(R.id.baobao4_relative);
			holder.baobao_love = (ImageView) v.findViewById(R.id.baobao_love);
			holder.baobao_love2 = (ImageView) v.findViewById(R.id.baobao_love2);
			holder.baobao_love3 = (ImageView) v.findViewById(R.id.baobao_love3);
			holder.baobao_love4 = (ImageView) v.findViewById(R.id.baobao_love4);
			holder.baobao_love_text = (TextView) v
					.findViewById(R.id.baobao_love_text);
			holder.baobao_love_text2 = (TextView) v
					.findViewById(R.id.baobao_love_text2);
			holder.baobao_love_text3 = (TextView) v
					.findViewById(R.id.baobao_love_text3);
			holder.baobao_love_text4 = (TextView) v
					.findViewById(R.id.baobao_love_text4);
		} else if (position == list.size()) {
			// Last row: same layout as the row above, but all four slots are bound to brands.
			v = LayoutInflater.from(context).inflate(R.layout.recommend_item,
					null);
			holder.baobao1 = (ImageView) v.findViewById(R.id.baobao1);
			holder.baobao2 = (ImageView) v.findViewById(R.id.baobao2);
			holder.baobao3 = (ImageView) v.findViewById(R.id.baobao3);
			holder.baobao4 = (ImageView) v.findViewById(R.id.baobao4);
			holder.baobao1_relative = (RelativeLayout) v
					.findViewById(R.id.baobao1_relative);
			holder.baobao2_relative = (RelativeLayout) v
					.findViewById(R.id.baobao2_relative);
			holder.baobao3_relative = (RelativeLayout) v
					.findViewById(R.id.baobao3_relative);
			holder.baobao4_relative = (RelativeLayout) v
					.findViewById(R.id.baobao4_relative);
			holder.baobao_love = (ImageView) v.findViewById(R.id.baobao_love);
			holder.baobao_love2 = (ImageView) v.findViewById(R.id.baobao_love2);
			holder.baobao_love3 = (ImageView) v.findViewById(R.id.baobao_love3);
			holder.baobao_love4 = (ImageView) v.findViewById(R.id.baobao_love4);
			holder.baobao_love_text = (TextView) v
					.findViewById(R.id.baobao_love_text);
			holder.baobao_love_text2 = (TextView) v
					.findViewById(R.id.baobao_love_text2);
			holder.baobao_love_text3 = (TextView) v
					.findViewById(R.id.baobao_love_text3);
			holder.baobao_love_text4 = (TextView) v
					.findViewById(R.id.baobao_love_text4);
		} else {
			// Followed-brand row: a name, up to three product images, a more button and an
			// unfollow button.
			v = LayoutInflater.from(context).inflate(R.layout.mybrand, null);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.baobao1 = (ImageView) v.findViewById(R.id.baobao1);
			holder.baobao2 = (ImageView) v.findViewById(R.id.baobao2);
			holder.baobao3 = (ImageView) v.findViewById(R.id.baobao3);
			holder.more = (ImageView) v.findViewById(R.id.more);
			holder.cancel = (Button) v.findViewById(R.id.cancel);
		}

		v.setTag(holder);

		// The tip row needs no binding.
		if (position != list.size() - 2) {
			if (position == list.size() - 1) {
				// position-1 equals list.size()-2, the first recommendation map. With 5 entries,
				// row 4 reads list.get(3).
				String URI = (String) list.get(position - 1).get("icon");
				String name = (String) list.get(position - 1).get("name");
				final String album_id = (String) list.get(position - 1).get(
						"album_id");
				holder.baobao1.setTag(URI);
				// A non-null return is shown at once. Otherwise the callback sets the bitmap when
				// loading finishes. The callback captures this call's holder, so it paints the
				// view built here.
				Bitmap cachedImage = asyncImageLoader.loadDrawable(URI,new ImageCallback(){

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if(imageDrawable!=null){
							holder.baobao1.setImageBitmap(imageDrawable);
						}
					}});
				if (cachedImage != null) {
					holder.baobao1.setImageBitmap(cachedImage);
				}
				// Tapping the logo opens NewBrand for the brand's album id. Tapping the
				// surrounding layout follows the brand instead.
				holder.baobao1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context,
								NewBrand.class).putExtra("aid", album_id));
					}
				});
				// The follow listener is attached only while the slot is unfollowed. A row rebuilt
				// after a follow therefore has no follow action in this slot.
				if (follow[0] == false) {
					holder.baobao1_relative
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The flag is set before the request, so the slot looks
									// followed even if the server later rejects the follow.
									follow[0] = true;
									love = holder.baobao_love;
									love_text = holder.baobao_love_text;
									holder.baobao_love.setVisibility(View.GONE);
									holder.baobao_love_text.setText("已关注");
									// A new LayoutParams has none of the layout file's alignment
									// rules. Once the heart is hidden, the text sits at the
									// parent's top-left with a 10-pixel left margin.
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.leftMargin = 10;
									holder.baobao_love_text.setLayoutParams(lp);

									watch(album_id);
									MobclickAgent.onEvent(context,
											"user_brand_follow");
								}
							});
				} else {
					// Gives the same followed look as a click when the row is rebuilt after a
					// follow.
					holder.baobao_love.setVisibility(View.GONE);
					holder.baobao_love_text.setText("已关注");
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.leftMargin = 10;
					holder.baobao_love_text.setLayoutParams(lp);
				}
				// Slots 2 and 3 repeat slot 1. They use the icon2/album_id2 and icon3/album_id3
				// keys and the flags follow[1] and follow[2].
				String URI2 = (String) list.get(position - 1).get("icon2");
				holder.baobao2.setTag(URI2);
				Bitmap cachedImage2 = asyncImageLoader.loadDrawable(URI2,new ImageCallback(){
					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if(imageDrawable!=null){
							holder.baobao2.setImageBitmap(imageDrawable);
						}
					}	
				});
				if (cachedImage2 != null) {
					holder.baobao2.setImageBitmap(cachedImage2);
				}
				String name2 = (String) list.get(position - 1).get("name2");
				final String album_id2 = (String) list.get(position - 1).get(
						"album_id2");
				holder.baobao2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context,
								NewBrand.class).putExtra("aid", album_id2));
					}
				});
				if (follow[1] == false) {
					holder.baobao2_relative
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									follow[1] = true;
									love = holder.baobao_love2;
									love_text = holder.baobao_love_text2;
									holder.baobao_love2.setVisibility(View.GONE);
									holder.baobao_love_text2.setText("已关注");
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.leftMargin = 10;
									holder.baobao_love_text2.setLayoutParams(lp);
									watch(album_id2);
									MobclickAgent.onEvent(context,
											"user_brand_follow");
								}
							});
				} else {
					holder.baobao_love2.setVisibility(View.GONE);
					holder.baobao_love_text2.setText("已关注");
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.leftMargin = 10;
					holder.baobao_love_text2.setLayoutParams(lp);
				}

				String URI3 = (String) list.get(position - 1).get("icon3");
				holder.baobao3.setTag(URI3);
				Bitmap cachedImage3 = asyncImageLoader.loadDrawable(URI3,new ImageCallback(){

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if(imageDrawable!=null){
						holder.baobao3.setImageBitmap(imageDrawable);}
					}
					
				});
				if (cachedImage3 != null) {
					holder.baobao3.setImageBitmap(cachedImage3);
				}
				String name3 = (String) list.get(position - 1).get("name3");
				final String album_id3 = (String) list.get(position - 1).get(
						"album_id3");
				holder.baobao3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context,
								NewBrand.class).putExtra("aid", album_id3));
					}
				});
				if (follow[2] == false) {
					holder.baobao3_relative
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									follow[2] = true;
									love = holder.baobao_love3;
									love_text = holder.baobao_love_text3;
									holder.baobao_love3.setVisibility(View.GONE);
									holder.baobao_love_text3.setText("已关注");
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.leftMargin = 10;
									holder.baobao_love_text3.setLayoutParams(lp);
									watch(album_id3);
									MobclickAgent.onEvent(context,
											"user_brand_follow");
								}
							});
				} else {
					holder.baobao_love3.setVisibility(View.GONE);
					holder.baobao_love_text3.setText("已关注");
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.leftMargin = 10;
					holder.baobao_love_text3.setLayoutParams(lp);
				}

				// The fourth slot becomes a button that reloads the recommendations
				holder.baobao4_relative.setVisibility(View.GONE);
				// Replaces the fourth logo with a local drawable and hides its follow control, so
				// this slot carries no brand of its own.
				holder.baobao4.setImageResource(R.drawable.nidaye);
				holder.baobao4.setBackgroundDrawable(null);

				holder.baobao4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "user_huan");
						// The request runs on a new thread. Config.getMethod gets an empty
						// parameter list, and message 1 rebuilds both recommendation rows from the
						// reply. If the call throws, the exception is printed and no message is
						// sent.
						new Thread() {
							public void run() {
								try {

									List<NameValuePair> params = new ArrayList<NameValuePair>();

									jsonObj = Config
											.getMethod(
													context,
													"http://shop.example/client/android/api/getUserBrand",
													params);
									handler.sendEmptyMessage(1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();

					}
				});
			} else if (position == list.size()) {
				// position-1 equals list.size()-1, the second recommendation map, which has four
				// brands.
				String URI = (String) list.get(position - 1).get("icon");
				String name = (String) list.get(position - 1).get("name");
				final String album_id_next = (String) list.get(position - 1)
						.get("album_id");
				holder.baobao1.setTag(URI);

				Bitmap cachedImage = asyncImageLoader.loadDrawable(URI,new ImageCallback(){

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if(imageDrawable!=null){ 
							holder.baobao1.setImageBitmap(imageDrawable);}
						
					}
					
				});
				if (cachedImage != null) {
					holder.baobao1.setImageBitmap(cachedImage);
				}
				holder.baobao1.setOnClickListener(new OnClickListener() {
					// 跳转品牌;
					@Override
					public void onClick(View v) {
						// Taps on this row log an analytics event before opening NewBrand; the row
						// above does not.
						MobclickAgent.onEvent(context, "user_gotobrands");
						context.startActivity(new Intent(context,
								NewBrand.class).putExtra("aid", album_id_next));
					}
				});
				// Uses follow2, so this row's flags are independent of the row above.
				if (follow2[0] == false) {
					holder.baobao1_relative
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									follow2[0] = true;
									love = holder.baobao_love;
									love_text = holder.baobao_love_text;
									holder.baobao_love.setVisibility(View.GONE);
									holder.baobao_love_text.setText("已关注");
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.leftMargin = 10;
									holder.baobao_love_text.setLayoutParams(lp);
									watch(album_id_next);
									MobclickAgent.onEvent(context,
											"user_brand_follow");
								}
							});
				} else {
					holder.baobao_love.setVisibility(View.GONE);
					holder.baobao_love_text.setText("已关注");
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.leftMargin = 10;
					holder.baobao_love_text.setLayoutParams(lp);
				}
				String URI2 = (String) list.get(position - 1).get("icon2");
				holder.baobao2.setTag(URI2);
				Bitmap cachedImage2 = asyncImageLoader.loadDrawable(URI2,new ImageCallback(){

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if(imageDrawable!=null){
						holder.baobao2.setImageBitmap(imageDrawable);}
					}
					
				});
				if (cachedImage2 != null) {
					holder.baobao2.setImageBitmap(cachedImage2);
				}
				String name2 = (String) list.get(position - 1).get("name2");
				final String album_id2_next = (String) list.get(position - 1)
						.get("album_id2");
				holder.baobao2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "user_gotobrands");
						context.startActivity(new Intent(context,
								NewBrand.class).putExtra("aid",
								album_id2_next));
					}
				});
				if (follow2[1] == false) {
					holder.baobao2_relative
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									follow2[1] = true;
									love = holder.baobao_love2;
									love_text = holder.baobao_love_text2;
									holder.baobao_love2.setVisibility(View.GONE);
									holder.baobao_love_text2.setText("已关注");
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.leftMargin = 10;
									holder.baobao_love_text2.setLayoutParams(lp);
									watch(album_id2_next);
									MobclickAgent.onEvent(context,
											"user_brand_follow");
								}
							});
				} else {
					holder.baobao_love2.setVisibility(View.GONE);
					holder.baobao_love_text2.setText("已关注");
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.leftMargin = 10;
					holder.baobao_love_text2.setLayoutParams(lp);
				}

				String URI3 = (String) list.get(position - 1).get("icon3");
				holder.baobao3.setTag(URI3);
				Bitmap cachedImage3 = asyncImageLoader.loadDrawable(URI3,new ImageCallback(){

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if(imageDrawable!=null){
							holder.baobao3.setImageBitmap(imageDrawable);}	
					}
					
				});
				if (cachedImage3 != null) {
					holder.baobao3.setImageBitmap(cachedImage3);
				}
				String name3 = (String) list.get(position - 1).get("name3");
				final String album_id3_next = (String) list.get(position - 1)
						.get("album_id3");
				holder.baobao3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "user_gotobrands");
						context.startActivity(new Intent(context,
								NewBrand.class).putExtra("aid",
								album_id3_next));
					}
				});
				if (follow2[2] == false) {
					holder.baobao3_relative
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									follow2[2] = true;
									love = holder.baobao_love3;
									love_text = holder.baobao_love_text3;
									holder.baobao_love3.setVisibility(View.GONE);
									holder.baobao_love_text3.setText("已关注");
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.leftMargin = 10;
									holder.baobao_love_text3.setLayoutParams(lp);
									watch(album_id3_next);
									MobclickAgent.onEvent(context,
											"user_brand_follow");
								}
							});
				} else {
					holder.baobao_love3.setVisibility(View.GONE);
					holder.baobao_love_text3.setText("已关注");
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.leftMargin = 10;
					holder.baobao_love_text3.setLayoutParams(lp);
				}
				// Only this map has a fourth slot (icon4, album_id4), filled from recommend_brand
				// entry 6.
				String URI4 = (String) list.get(position - 1).get("icon4");
				holder.baobao4.setTag(URI4);
				Bitmap cachedImage4 = asyncImageLoader.loadDrawable(URI4,new ImageCallback(){

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if(imageDrawable!=null){
						holder.baobao4.setImageBitmap(imageDrawable);}
					}
					
				});
				if (cachedImage4 != null) {
					holder.baobao4.setImageBitmap(cachedImage4);
				}
				String name4 = (String) list.get(position - 1).get("name4");
				final String album_id4_next = (String) list.get(position - 1)
						.get("album_id4");
				holder.baobao4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "user_gotobrands");
						context.startActivity(new Intent(context,
								NewBrand.class).putExtra("aid",
								album_id4_next));
					}
				});
				// The fourth slot follows the same pattern, using the fourth heart and text views
				// and follow2[3].
				if (follow2[3] == false) {
					holder.baobao4_relative
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									follow2[3] = true;
									love = holder.baobao_love4;
									love_text = holder.baobao_love_text4;
									holder.baobao_love4.setVisibility(View.GONE);
									holder.baobao_love_text4.setText("已关注");
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.leftMargin = 10;
									holder.baobao_love_text4.setLayoutParams(lp);
									watch(album_id4_next);
									MobclickAgent.onEvent(context,
											"user_brand_follow");
								}
							});
				} else {
					holder.baobao_love4.setVisibility(View.GONE);
					holder.baobao_love_text4.setText("已关注");
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.leftMargin = 10;
					holder.baobao_love_text4.setLayoutParams(lp);
				}
			} else {
				// A followed-brand row reads its own index directly, because the tip and
				// recommendation rows all come after the brands.
				String name = (String) list.get(position).get("name");
				final String album_id = (String) list.get(position).get(
						"album_id");
				holder.name.setText((String) list.get(position).get("name"));
				holder.more.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context,
								NewBrand.class).putExtra("aid", album_id));
					}
				});

				// Unfollow removes the row and refreshes at once, then tells the server. The
				// request sends the captured album_id, so the shifted indices do not change which
				// brand is cancelled.
				holder.cancel.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						// position is the index this row had when it was bound.
						// notifyDataSetChanged makes the list rebuild its rows, and each rebuilt
						// row's listener captures the new index.
						position_del = position;
						list.remove(position_del);
						notifyDataSetChanged();
						MobclickAgent.onEvent(context, "user_Unfollow");
						new Thread() {
							public void run() {
								try {
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("aid",
											album_id));
									// The reply goes to jsonObj_cancel, and message 4 checks succ
									// on the handler's thread. An exception from getMethod is
									// printed and sends no message.
									jsonObj_cancel = Config
											.getMethod(
													context,
													"http://shop.example/client/android/api/cancelwatchbrand",
													params);
									handler.sendEmptyMessage(4);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				});
				// A brand row has three product slots, keyed with no suffix, with 2 and with 3.
				String URI = (String) list.get(position).get("icon");
				holder.baobao1.setTag(URI);
				Bitmap cachedImage = asyncImageLoader.loadDrawable(URI,new ImageCallback(){

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if(imageDrawable!=null){
							holder.baobao1.setImageBitmap(imageDrawable);}	
					}
					
				});
				if (cachedImage != null) {
					holder.baobao1.setImageBitmap(cachedImage);
				}

				// Values are captured now, so a tap opens ProfileActivity with this product's data
				// even if list changes later.
				final String id = (String) list.get(position).get("id");
				final String url = (String) list.get(position).get("url");
				final String title = (String) list.get(position).get("title");
				final String price = (String) list.get(position).get("price");
				final String height = (String) list.get(position).get("height");
				final String width = (String) list.get(position).get("width");
				final String brand_name = (String) list.get(position).get(
						"brand_name");
				holder.baobao1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "user_brand_item");
						// ProfileActivity gets the unsuffixed extra names whichever slot was
						// tapped.
						Intent intent_id = new Intent(context,
								ProfileActivity.class);
						intent_id.putExtra("id", id);
						intent_id.putExtra("url", url);
						intent_id.putExtra("title", title);
						intent_id.putExtra("price", price);
						intent_id.putExtra("height", height);
						intent_id.putExtra("width", width);
						intent_id.putExtra("brand_name", brand_name);
						context.startActivity(intent_id);
					}
				});
				String URI2 = (String) list.get(position).get("icon2");
				holder.baobao2.setTag(URI2);
				Bitmap cachedImage2 = asyncImageLoader.loadDrawable(URI2,new ImageCallback(){

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if(imageDrawable!=null){
						holder.baobao2.setImageBitmap(imageDrawable);}
					}
					
				});
				if (cachedImage2 != null) {
					holder.baobao2.setImageBitmap(cachedImage2);
				}

				final String id2 = (String) list.get(position).get("id2");
				final String url2 = (String) list.get(position).get("url2");
				final String title2 = (String) list.get(position).get("title2");
				final String price2 = (String) list.get(position).get("price2");
				final String height2 = (String) list.get(position).get(
						"height2");
				final String width2 = (String) list.get(position).get("width2");
				final String brand_name2 = (String) list.get(position).get(
						"brand_name2");
				holder.baobao2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "user_brand_item");
						Intent intent_id2 = new Intent(context,
								ProfileActivity.class);
						intent_id2.putExtra("id", id2);
						intent_id2.putExtra("url", url2);
						intent_id2.putExtra("title", title2);
						intent_id2.putExtra("price", price2);
						intent_id2.putExtra("height", height2);
						intent_id2.putExtra("width", width2);
						intent_id2.putExtra("brand_name", brand_name2);
						context.startActivity(intent_id2);
					}
				});
				String URI3 = (String) list.get(position).get("icon3");
				// An empty icon3 marks a brand with only two products. The third image is hidden
				// and gets no click handler.
				if (URI3.equals("")) {
					holder.baobao3.setVisibility(View.GONE);
				} else {
					holder.baobao3.setTag(URI3);
					Bitmap cachedImage3 = asyncImageLoader.loadDrawable(URI3,new ImageCallback(){

						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if(imageDrawable!=null){
							holder.baobao3.setImageBitmap(imageDrawable);}
						}
						
					});
					if (cachedImage3 != null) {

						holder.baobao3.setImageBitmap(cachedImage3);
					}
					final String id3 = (String) list.get(position).get("id3");
					final String url3 = (String) list.get(position).get("url3");
					final String title3 = (String) list.get(position).get(
							"title3");
					final String price3 = (String) list.get(position).get(
							"price3");
					final String height3 = (String) list.get(position).get(
							"height3");
					final String width3 = (String) list.get(position).get(
							"width3");
					final String brand_name3 = (String) list.get(position).get(
							"brand_name3");
					holder.baobao3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(context, "user_brand_item");
							Intent intent = new Intent(context,
									ProfileActivity.class);
							intent.putExtra("id", id3);
							intent.putExtra("url", url3);
							intent.putExtra("title", title3);
							intent.putExtra("price", price3);
							intent.putExtra("height", height3);
							intent.putExtra("width", width3);
							intent.putExtra("brand_name", brand_name3);
							context.startActivity(intent);
						}
					});
				}
			}
		}
		return v;
	}

	/**
	 * Sends a follow request for one album id on a new thread and returns at once. It does not
	 * change the follow flags. The reply goes to jsonObj_watch, and message 5 shows a toast on
	 * failure.
	 */
	public void watch(final String album_id_v) {
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("aid", album_id_v));
					jsonObj_watch = Config
							.getMethod(
									context,
									"http://shop.example/client/android/api/watchbrand",
									params);
					// Sent only if getMethod returns without throwing. An exception is printed and
					// no message follows, so the user sees no feedback.
					handler.sendEmptyMessage(5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Groups the views of one inflated row so the anonymous listeners, which capture the final
	 * holder, can update that row. Which fields are set depends on the row type. Brand rows fill
	 * name, more, cancel and three images. Recommendation rows fill the four images, layouts,
	 * hearts and texts.
	 */
	private class ViewHolder {
		TextView name;
		ImageView baobao1;
		ImageView baobao_love;
		RelativeLayout baobao1_relative;
		ImageView baobao2;
		RelativeLayout baobao2_relative;
		ImageView baobao3;
		RelativeLayout baobao3_relative;
		ImageView baobao4;
		RelativeLayout baobao4_relative;
		ImageView baobao_love2;
		ImageView baobao_love3;
		ImageView baobao_love4;
		ImageView more;
		TextView baobao_love_text;
		TextView baobao_love_text2;
		TextView baobao_love_text3;
		TextView baobao_love_text4;
		Button cancel;
	}
	
}
