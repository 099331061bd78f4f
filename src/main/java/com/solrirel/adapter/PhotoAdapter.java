/*
 * Fills a grid with tag tiles, each showing an icon and a title button taken from a map entry, and
 * opens a tag search in SearchActivity when the icon is tapped. Icons come from an image loader: a
 * cached one is shown at once, otherwise a placeholder stays until the loader's callback finds the
 * view through its url tag.
 */
package com.solrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.solrirel.R;
import com.solrirel.SearchActivity;
import com.solrirel.tool.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * These fields are overwritten on every bind, so they hold the last bound row's values. The
	 * click handler reads the list instead.
	 */
	String tag;
	String type;
	private GridView gridView;

	public PhotoAdapter(Context context,
			ArrayList<HashMap<String, Object>> list, GridView gridView) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
		asyncImageLoader = new AsyncImageLoader(1);

	}

	@Override
	public int getCount() {

		return (list != null && list.size() > 0) ? list.size() : 0;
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

		// A recycled view is reused as is; its children are looked up again on every bind, since
		// no holder is kept.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.itemphoto, null);
		}
		ImageView faceImage = (ImageView) convertView
				.findViewById(R.id.photoIcon);

		Button title = (Button) convertView.findViewById(R.id.title);
		tag = (String) list.get(position).get("title");
		type = (String) list.get(position).get("type");
		title.setText(tag);

		String imageUrl = (String) list.get(position).get("icon");

		faceImage.setTag(imageUrl);

		Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						// The grid is searched for whichever view now carries this url as its tag.
						// A result for a row that has since been rebound to another url finds no
						// view and is dropped.
						ImageView imageViewByTag = (ImageView) gridView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						}
					}
				});

		if (cachedImage != null) {
			faceImage.setImageBitmap(cachedImage);
		} else {
			faceImage.setImageResource(R.drawable.common_placehold);
		}

		faceImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "tag");
				context.startActivity(new Intent(context, SearchActivity.class)
						.putExtra("from", "tag")
						.putExtra("tag",
								(String) list.get(position).get("title"))
						.putExtra("type", (String) list.get(position).get("type")));
			}
		});
		return convertView;
	}
}
