/*
 * Supplies banner images for a Gallery. Every item is a full-width ImageView, center-cropped to
 * HEIGHT_AD, with its pic_url loaded by the shared ImageLoader.
 */
package com.solrirel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrirel.tool.Config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pictures of the index promo panel, each pic_url at the panel's height HEIGHT_AD.
 */
public class ImageAdapter2 extends BaseAdapter {
	/**
	 * Keeps a 640:246 aspect ratio to the screen width, e.g. WIDTH 720 gives 720*246/640 = 276
	 * after integer division.
	 */
	public static int HEIGHT_AD = Config.WIDTH * 246 / 640;
	private final Context context;
	private final ArrayList<HashMap<String, Object>> list;

	public ImageAdapter2(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		// Recomputed here because the static initializer runs only once at class load, and
		// Config.WIDTH may have been set after that.
		HEIGHT_AD = Config.WIDTH * 246 / 640;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is made for every position and convertView is never reused.
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setLayoutParams(new Gallery.LayoutParams(Config.WIDTH, HEIGHT_AD));
		ImageLoader.getInstance().displayImage((String) list.get(position).get("pic_url"), image);
		return image;
	}
}
