/*
 * Feeds a list view with brand timeline rows built from string-keyed maps, shown after two 1-pixel
 * spacer rows. getView takes a fresh or recycled row, resets a recycled row to a neutral state,
 * then fills it according to the map's "type": "1" shows a promotion image, "4" a grey discount
 * box with title and side image, and "6" a strip of up to six product thumbnails. All images come
 * from one AsyncImageLoader, and each row holder keeps a version counter that image callbacks
 * check, so a late image cannot land on a row already rebound to other data. Taps open NewBrand,
 * TaobaoActivity or ProfileActivity and record an analytics event through MobclickAgent.
 */
package com.solrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.solrirel.NewBrand;
import com.solrirel.ProfileActivity;
import com.solrirel.R;
import com.solrirel.TaobaoActivity;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandTimeAdapter extends BaseAdapter {
	/**
	 * Rows of the feed, held by reference rather than copied, so addData appends into the very
	 * list object the caller passed to setList or fresh.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private Context context;
	/**
	 * One loader shared by every row; its immediate return value lets a recycled row show an
	 * already loaded image without waiting for a callback.
	 */
	private AsyncImageLoader asyncImageLoader;
	int width;
	int height;
	int width_buy;
	int height_buy;

	public BrandTimeAdapter(Context c) {
		this.context = c;
		asyncImageLoader = new AsyncImageLoader(2);

	}

	/**
	 * Replaces the backing list and redraws; a null or empty list gives zero rows, spacers
	 * included.
	 */
	public void setList(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();

	}

	/**
	 * Appends in place; if no list has been set yet the new rows are dropped, though the view is
	 * still told to refresh.
	 */
	public void addData(ArrayList<HashMap<String, Object>> news) {
		if (list != null) {
			list.addAll(news);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Same effect as setList: swaps the list reference and notifies.
	 */
	public void fresh(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void finishFresh() {
	}

	@Override
	public int getCount() {
		// two placeholder rows precede the data rows
		if (list != null && list.size() > 0) {
			// Example: 3 maps give 5 rows, with positions 2 to 4 reading list indexes 0 to 2.
			return list.size() + 2;
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; row data is reached only through the list inside
		// getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Spacer positions ignore convertView and build a new TextView each time; their holder is
		// blank, never tagged and never read afterwards.
		if (position == 0 || position == 1) {
			// 1px placeholder row, marked with id 1234 so it is never reused as a data row
			TextView addText = new TextView(context);
			addText.setHeight(1);
			convertView = addText;
			convertView.setId(1234);

			holder = new ViewHolder();

		} else {
			// A spacer carries no ViewHolder tag and lacks the row layout, so it cannot be
			// recycled and a full row is inflated instead.
			if ((convertView == null) || (convertView.getId() == 1234)) {// new
				LayoutInflater li = LayoutInflater.from(context);
				convertView = li.inflate(R.layout.me_brand, null);
				holder = new ViewHolder();

				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.name_title = (TextView) convertView
						.findViewById(R.id.name_title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.from = (TextView) convertView.findViewById(R.id.from);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.pic = (ImageView) convertView.findViewById(R.id.pic);
				holder.pic2 = (ImageView) convertView.findViewById(R.id.pic2);
				holder.zhekou = (ImageView) convertView
						.findViewById(R.id.zhekou);
				holder.discount = (TextView) convertView
						.findViewById(R.id.discount);
				holder.title_b = (TextView) convertView
						.findViewById(R.id.title_b);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.title2 = (TextView) convertView
						.findViewById(R.id.title2);

				holder.croll = (HorizontalScrollView) convertView
						.findViewById(R.id.croll2);

				holder.linearLayout1 = (LinearLayout) convertView
						.findViewById(R.id.linearLayout1);
				holder.bottom_relative = (RelativeLayout) convertView
						.findViewById(R.id.bottom_relative);

				convertView.setTag(holder);
				// A new row starts binding at version 101; image callbacks capture whatever value
				// the counter holds when they are created.
				holder.version++;
			} else {

				// Recycled row: everything a type branch may hide, fill or attach is reset here,
				// because each branch only sets what it uses; dropping a reset lets text, hidden
				// views or images from the previous row show through.
				holder = (ViewHolder) convertView.getTag();

				holder.name.setText("");
				holder.name_title.setText("");
				holder.time.setText("");
				holder.from.setText("");
				holder.discount.setText("");
				holder.title_b.setText("");
				holder.title.setText("");
				holder.title2.setText("");
				holder.pic.setVisibility(View.VISIBLE);
				holder.pic2.setVisibility(View.VISIBLE);
				holder.icon.setImageBitmap(null);
				holder.pic.setImageBitmap(null);
				holder.pic2.setImageBitmap(null);

				holder.name.setVisibility(View.VISIBLE);
				holder.name_title.setVisibility(View.VISIBLE);
				holder.from.setVisibility(View.VISIBLE);
				holder.discount.setVisibility(View.VISIBLE);
				holder.title_b.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.VISIBLE);
				holder.title2.setVisibility(View.VISIBLE);
				holder.croll.setVisibility(View.VISIBLE);
				holder.zhekou.setVisibility(View.VISIBLE);
				holder.linearLayout1.setVisibility(View.VISIBLE);
				// Type 4 gives the box a grey background, so clearing it keeps that background off
				// type 1 and 6 rows.
				holder.bottom_relative.setBackgroundDrawable(null);
				// type "4" taps the bottom box and type "6" the time line; other types set neither
				holder.bottom_relative.setOnClickListener(null);
				holder.time.setOnClickListener(null);
				// invalidates image callbacks still pending for the previous row
				holder.version++;

			}

		}

		if (position != 0 && position != 1) {
			// Data index is position minus the two spacers. A null "type" would throw here, so
			// every map must carry one. The three checks below are separate ifs, and a type
			// matching none leaves the row in its reset state with empty texts.
			String type = (String) list.get(position - 2).get("type");

				if (type.equals("1")) {// 品牌活动
							holder.bottom_relative.setBackgroundDrawable(null);
							// Anchors the bottom box under the title line with no margin; type 4
							// installs its own params with a right margin, so this must be set
							// again on each bind.
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.BELOW, R.id.name_title);
							holder.bottom_relative.setLayoutParams(lp);

							holder.time.setTextColor(0xff888888);
							holder.title.setVisibility(View.GONE);
							holder.title2.setVisibility(View.GONE);
							holder.pic2.setVisibility(View.GONE);
							holder.linearLayout1.setVisibility(View.GONE);
							holder.croll.setVisibility(View.GONE);
							holder.name_title.setText("品牌活动");
							final String album_id = (String) list.get(
									position - 2).get("album_id");
							String date = (String) list.get(position - 2).get(
									"date");
							String brand_name = (String) list.get(position - 2)
									.get("brand_name");
							final String url = (String) list.get(position - 2)
									.get("url");
							String pic = (String) list.get(position - 2).get(
									"pic");
							String new_clogo = (String) list.get(position - 2)
									.get("new_clogo");

							String source = (String) list.get(position - 2).get(
									"source");
							String title_b = (String) list.get(position - 2)
									.get("title_b");
							String discount = (String) list.get(position - 2)
									.get("discount");

							holder.title_b.setText(title_b);
							holder.discount.setText(discount);

							holder.name.setText(brand_name);

							holder.time.setText(date);

							// "source" must be non-null; an empty string leaves the from line
							// blank as the reset left it.
							if (!source.equals("")) {
								holder.from.setText("来自: " + source);
							}

							width = Config.WIDTH - 90;

							// loadDrawable returns the bitmap at once when it has it, otherwise
							// the callback delivers it later. The callback captured the version at
							// bind time and drops the image if the holder has moved on, e.g.
							// captured 101, row rebound so version is now 102, stale bitmap
							// ignored.
							Bitmap cacheduserPhoto = asyncImageLoader
									.loadDrawable(pic,
											new AsyncImageLoader.ImageCallback() {
												int oldVersion = holder.version;

												public void imageLoaded(
														Bitmap imageDrawable,
														String imageUrl) {
													if (imageDrawable != null
															&& oldVersion == holder.version) {
														holder.pic
																.setImageBitmap(imageDrawable);
													}
												}
											});
							// Immediate hit: show it now rather than wait for the callback.
							if (cacheduserPhoto != null) {

								holder.pic.setImageBitmap(cacheduserPhoto);
							}

							Bitmap cachedImage_icon = asyncImageLoader
									.loadDrawable(new_clogo,
											new AsyncImageLoader.ImageCallback() {
												int oldVersion = holder.version;

												public void imageLoaded(
														Bitmap imageDrawable,
														String imageUrl) {
													if (oldVersion == holder.version
															&& imageDrawable != null) {
														holder.icon
																.setImageBitmap(imageDrawable);
													}
												}
											});
							if (cachedImage_icon != null) {

								holder.icon.setImageBitmap(cachedImage_icon);
							}

							// In all three types the logo opens the brand page, passing album_id
							// as the "aid" extra.
							holder.icon
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											context.startActivity(new Intent(
													context, NewBrand.class)
													.putExtra("aid", album_id));
											MobclickAgent
													.onEvent(context,
															"user_brand_logo");
										}

									});

							// The promotion image opens TaobaoActivity on the row's url; with a
							// null url the tap does nothing.
							holder.pic.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (url != null) {
										Intent taobao = new Intent(context,
												TaobaoActivity.class);
										taobao.putExtra("name", "品牌活动");
										taobao.putExtra("url", url);
										taobao.putExtra("from", "zdm");
										context.startActivity(taobao);
										MobclickAgent.onEvent(context, "user_brand_hd");
									}
								}

							});

						}

						// Discount row: the large pic is hidden and pic2 is shown beside title and
						// subtitle, inside a grey box with a 20-pixel right margin.
						if (type.equals("4")) {// 超值折扣
									holder.time.setTextColor(0xff888888);
									holder.name_title.setText("超值折扣");
									holder.discount.setVisibility(View.GONE);
									holder.title_b.setVisibility(View.GONE);
									holder.linearLayout1
											.setVisibility(View.GONE);
									holder.zhekou.setVisibility(View.GONE);
									holder.croll.setVisibility(View.GONE);
									holder.pic.setVisibility(View.GONE);

									holder.bottom_relative
											.setBackgroundResource(R.drawable.brand_round_corners_inside_box_hui);

									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp.addRule(
											RelativeLayout.BELOW,
											R.id.name_title);
									lp.rightMargin = 20;

									holder.bottom_relative
											.setLayoutParams(lp);

									final String album_id = (String) list.get(
											position - 2).get("album_id");
									String date = (String) list.get(
											position - 2).get("date");
									String title = (String) list.get(
											position - 2).get("title");
									String small_title = (String) list.get(
											position - 2).get("small_title");
									String brand_name = (String) list.get(
											position - 2).get("brand_name");
									final String url = (String) list.get(
											position - 2).get("url");
									String pic = (String) list.get(position - 2)
											.get("pic");
									String new_clogo = (String) list.get(
											position - 2).get("new_clogo");

									String source = (String) list.get(
											position - 2).get("source");

									holder.name.setText(brand_name);

									holder.title.setText(title);
									holder.title2.setText(small_title);

									holder.time.setText(date);

									if (!source.equals("")) {
										holder.from.setText("来自: " + source);
									}

									// Same versioned load as type 1, but targeting pic2 because
									// pic is hidden for this type.
									Bitmap cacheduserPhoto = asyncImageLoader
											.loadDrawable(
													pic,
													new AsyncImageLoader.ImageCallback() {
														int oldVersion = holder.version;

														public void imageLoaded(
																Bitmap imageDrawable,
																String imageUrl) {
															if (oldVersion == holder.version
																	&& imageDrawable != null) {
																holder.pic2
																		.setImageBitmap(imageDrawable);
															}
														}
													});
									if (cacheduserPhoto != null) {

										holder.pic2
												.setImageBitmap(cacheduserPhoto);
									}

									Bitmap cachedImage_icon = asyncImageLoader
											.loadDrawable(
													new_clogo,
													new AsyncImageLoader.ImageCallback() {
														int oldVersion = holder.version;

														public void imageLoaded(
																Bitmap imageDrawable,
																String imageUrl) {
															if (oldVersion == holder.version
																	&& imageDrawable != null) {
																holder.icon.setImageBitmap(imageDrawable);
															}
														}
													});
									if (cachedImage_icon != null) {

										holder.icon
												.setImageBitmap(cachedImage_icon);
									}

									holder.icon
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													context.startActivity(new Intent(
															context,
															NewBrand.class)
															.putExtra("aid",
																	album_id));
													MobclickAgent
															.onEvent(
																	context,
																	"user_brand_logo");
												}

											});

									// The whole box and pic2 both open the same url page and log
									// the same event.
									holder.bottom_relative
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View arg0) {
													if (url != null) {
														Intent taobao = new Intent(
																context,
																TaobaoActivity.class);
														taobao.putExtra("name",
																"超值折扣");
														taobao.putExtra("url",
																url);
														taobao.putExtra("from",
																"zdm");
														context.startActivity(taobao);
														MobclickAgent
																.onEvent(
																		context,
																		"user_brand_sale");
													}
												}

											});

									holder.pic2
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													if (url != null) {
														Intent taobao = new Intent(
																context,
																TaobaoActivity.class);
														taobao.putExtra("name",
																"超值折扣");
														taobao.putExtra("url",
																url);
														taobao.putExtra("from",
																"zdm");
														context.startActivity(taobao);
														MobclickAgent
																.onEvent(
																		context,
																		"user_brand_sale");
													}
												}

											});
								}
								// New-arrival row: the time line becomes a red link to the brand
								// page, and the body is the horizontal thumbnail strip instead of
								// pic or pic2.
								if (type.equals("6")) {// 新品
											holder.bottom_relative
													.setBackgroundDrawable(null);
											RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
													LayoutParams.MATCH_PARENT,
													LayoutParams.WRAP_CONTENT);
											lp.addRule(
													RelativeLayout.BELOW,
													R.id.name_title);
											holder.bottom_relative.setLayoutParams(lp);

											holder.name_title.setText("新品发布");
											holder.from.setVisibility(View.GONE);
											holder.time.setText("查看全部>>");
											holder.time.setTextColor(Color.RED);
											holder.discount
													.setVisibility(View.GONE);
											holder.title_b
													.setVisibility(View.GONE);
											holder.zhekou
													.setVisibility(View.GONE);
											holder.title.setVisibility(View.GONE);
											holder.title2
													.setVisibility(View.GONE);
											holder.pic.setVisibility(View.GONE);
											holder.pic2
													.setVisibility(View.GONE);

											final String album_id = (String) list
													.get(position - 2).get("album_id");
											String brand_name = (String) list
													.get(position - 2).get(
															"brand_name");
											String new_clogo = (String) list
													.get(position - 2).get(
															"new_clogo");

										holder.name.setText(brand_name);

										// Only the logo is loaded for this type; pic and pic2 stay
										// hidden.
										Bitmap cachedImage_pic = asyncImageLoader
												.loadDrawable(
														new_clogo,
														new AsyncImageLoader.ImageCallback() {
															int oldVersion = holder.version;

															@Override
															public void imageLoaded(
																	Bitmap imageDrawable,
																	String imageUrl) {
																if (oldVersion == holder.version
																		&& imageDrawable != null) {
																	holder.icon
																			.setImageBitmap(imageDrawable);
																}
															}

														});

										if (cachedImage_pic != null) {
											holder.icon
													.setImageBitmap(cachedImage_pic);
										}

										// Time line and logo lead to the same brand page under the
										// same event name.
										holder.time
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
														context.startActivity(new Intent(
																context,
																NewBrand.class)
																.putExtra(
																		"aid",
																		album_id));
														MobclickAgent
																.onEvent(
																		context,
																		"user_brand_logo");
													}

												});

										holder.icon
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
														context.startActivity(new Intent(
																context,
																NewBrand.class)
																.putExtra(
																		"aid",
																		album_id));
														MobclickAgent
																.onEvent(
																		context,
																		"user_brand_logo");
													}

												});

										// "pic_list" must be a non-null list of maps holding "url"
										// and "id" strings, otherwise this throws.
										final ArrayList<HashMap<String, Object>> list_pic = (ArrayList<HashMap<String, Object>>) list
												.get(position - 2).get(
														"pic_list");
										int count_pic = list_pic.size();
										// show at most six product thumbnails
										if (count_pic > 6) {
											// Example: 9 entries are cut to 6; 4 entries stay 4.
											count_pic = 6;
										}

										holder.croll.setFadingEdgeLength(0);
										// Cleared first because a recycled type 6 row still holds
										// the previous row's thumbnails; without this they would
										// pile up.
										holder.linearLayout1.removeAllViews();

										for (int i = 0; i < count_pic; i++) {

											LayoutInflater itemInflater = LayoutInflater
													.from(context);
											View itemView = itemInflater.inflate(
													R.layout.item_pic, null);
											final ImageView faceImage = (ImageView) itemView
													.findViewById(R.id.photoIcon);

											final String url = (String) list_pic
													.get(i).get("url");

											final String this_id = (String) list_pic
													.get(i).get("id");
											// Thumbnail callbacks skip the version check: each
											// writes to the ImageView inflated in this pass, which
											// removeAllViews detaches when the row is rebound.
											final Bitmap cachedImage = asyncImageLoader
													.loadDrawable(
															url,
															new AsyncImageLoader.ImageCallback() {
																public void imageLoaded(
																		Bitmap imageDrawable,
																		String imageUrl) {
																	if (imageDrawable != null) {
																		faceImage
																				.setImageBitmap(imageDrawable);
																	}
																}
															});
											if (cachedImage != null) {
												faceImage
														.setImageBitmap(cachedImage);
											}
													// Each thumbnail opens the profile page for its own
													// item id.
													faceImage.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {

															Intent f = new Intent(
																	context,
																	ProfileActivity.class);
															f.putExtra("id",
																	this_id);
															context.startActivity(f);

															MobclickAgent
																	.onEvent(
																			context,
																			"user_brand_itemall");

														}

													});

											holder.linearLayout1
													.addView(itemView);

										}
									}
			}

		return convertView;
	}

	/**
	 * Per-row view references, stored on the inflated row with setTag and fetched back on reuse.
	 */
	class ViewHolder {
		TextView name;
		TextView name_title;

		TextView time;
		TextView from;
		ImageView icon;
		ImageView pic;
		ImageView pic2;
		ImageView zhekou;
		TextView discount;
		TextView title_b;
		TextView title;
		TextView title2;
		HorizontalScrollView croll;
		LinearLayout linearLayout1;

		RelativeLayout bottom_relative;
		/**
		 * Bind counter compared by image callbacks; starts at 100 and only grows.
		 */
		int version = 100;
	}

}
