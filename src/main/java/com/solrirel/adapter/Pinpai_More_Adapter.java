/*
 * Shows brands in rows of one or two, each row bound from an inner list of maps that hold a name,
 * a picture url, a recommendation and a watch count. The row count is reported as
 * Integer.MAX_VALUE, and each position is folded onto the outer list, so scrolling repeats the
 * groups without end. Pictures come from an image loader; each image view carries its url as a
 * tag, and a late result is set only while that tag still matches.
 */
package com.solrirel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrirel.R;
import com.solrirel.tool.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class Pinpai_More_Adapter extends BaseAdapter {

	private Context context;
	private ArrayList<ArrayList<HashMap<String, Object>>> list;
	private AsyncImageLoader asyncImageLoader;
	public static boolean onFling = true;

	public Pinpai_More_Adapter(Context context,
			ArrayList<ArrayList<HashMap<String, Object>>> list) {

		this.context = context;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader(2);

	}

	// Endless list: rows wrap around the data
	@Override
	public int getCount() {

		return Integer.MAX_VALUE;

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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Views are inflated and looked up only for a new row. A recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {

			LayoutInflater li = LayoutInflater.from(context);
			convertView = li.inflate(R.layout.new_pinpai_item, null);

			holder = new ViewHolder();
			holder.brand_image = (ImageView) convertView
					.findViewById(R.id.brand_image);
			holder.brand_image2 = (ImageView) convertView
					.findViewById(R.id.brand_image2);
			holder.brand_go = (ImageView) convertView
					.findViewById(R.id.brand_go);
			holder.brand_go2 = (ImageView) convertView
					.findViewById(R.id.brand_go2);
			holder.brand_name = (TextView) convertView
					.findViewById(R.id.brand_name);
			holder.brand_name2 = (TextView) convertView
					.findViewById(R.id.brand_name2);
			holder.brand_intro = (TextView) convertView
					.findViewById(R.id.brand_intro);
			holder.brand_intro2 = (TextView) convertView
					.findViewById(R.id.brand_intro2);
			holder.brand_fans = (TextView) convertView
					.findViewById(R.id.brand_fans);
			holder.brand_fans2 = (TextView) convertView
					.findViewById(R.id.brand_fans2);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The outer list needs at least one group, and each group at least one entry. For example,
		// with 5 groups, position 12 shows group 12 % 5 = 2.
		final ArrayList<HashMap<String, Object>> data_tags = list.get(position
				% list.size());

		final String brandName = (String) data_tags.get(0).get("brandName");
		final String picUrl = (String) data_tags.get(0).get("picUrl");
		final String albumId = (String) data_tags.get(0).get("albumID");
		final String recommend = (String) data_tags.get(0).get("recommend");
		final String watch_count = (String) data_tags.get(0).get("watch_count");

		holder.brand_name.setText(brandName);
		holder.brand_intro.setText(recommend);
		holder.brand_fans.setText(watch_count + "粉丝");

		final ViewHolder holder1 = holder;

		// A late picture is set only if the recycled row still shows its brand; until then the
		// row shows none.
		holder.brand_image.setTag(picUrl);
		Bitmap cachedImage = asyncImageLoader.loadDrawable(picUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {

						if (imageDrawable != null && imageUrl.equals(holder1.brand_image.getTag())) {
							holder1.brand_image.setImageBitmap(imageDrawable);
						}
					}
				});

		holder.brand_image.setImageBitmap(cachedImage);

		// A second brand is shown only when the group has more than one entry; entries past the
		// second never appear. Visibility is set back to VISIBLE because a recycled row may have
		// hidden this slot.
		if (data_tags.size() > 1) {
			holder.brand_image2.setVisibility(View.VISIBLE);
			holder.brand_go2.setVisibility(View.VISIBLE);
			holder.brand_name2.setVisibility(View.VISIBLE);
			holder.brand_intro2.setVisibility(View.VISIBLE);
			holder.brand_fans2.setVisibility(View.VISIBLE);
			final String brandName2 = (String) data_tags.get(1).get("brandName");
			final String picUrl2 = (String) data_tags.get(1).get("picUrl");
			final String albumId2 = (String) data_tags.get(1).get("albumID");
			final String recommend2 = (String) data_tags.get(1).get(
					"recommend");
			final String watch_count2 = (String) data_tags.get(1).get(
					"watch_count");
			holder.brand_name2.setText(brandName2);
			holder.brand_intro2.setText(recommend2);
			holder.brand_fans2.setText(watch_count2 + "粉丝");

			// The second slot uses the same tag check as the first, against its own image view's
			// tag.
			holder.brand_image2.setTag(picUrl2);
			Bitmap cachedImage2 = asyncImageLoader.loadDrawable(picUrl2,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {

							if (imageDrawable != null && imageUrl.equals(holder1.brand_image2.getTag())) {
								holder1.brand_image2
										.setImageBitmap(imageDrawable);
							}
						}
					});

			// Setting the loader's return value even when it is null clears any picture left from
			// the row's previous brand.
			holder.brand_image2.setImageBitmap(cachedImage2);

		} else {
			// Single-brand groups hide every second-slot view with GONE, so the empty slot takes
			// no space in the row.
			holder.brand_image2.setVisibility(View.GONE);
			holder.brand_go2.setVisibility(View.GONE);
			holder.brand_name2.setVisibility(View.GONE);
			holder.brand_intro2.setVisibility(View.GONE);
			holder.brand_fans2.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {

		ImageView brand_image;
		ImageView brand_image2;
		ImageView brand_go;
		ImageView brand_go2;
		TextView brand_fans2;
		TextView brand_intro2;
		TextView brand_name2;
		TextView brand_fans;
		TextView brand_intro;
		TextView brand_name;

	}

}
