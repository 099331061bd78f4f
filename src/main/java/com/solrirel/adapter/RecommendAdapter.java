/*
 * Binds a list of maps to grid cells that each show a title button and an icon, and opens a tag
 * search when the icon is tapped. getView reads the "title", "icon" and "tag" keys of the row's
 * map and asks the image loader for the icon. Bitmaps that arrive later reach their cell through
 * the grid passed to the constructor, which is searched by URL tag.
 */
package com.solrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.solrirel.R;
import com.solrirel.SearchActivity;
import com.solrirel.tool.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendAdapter extends BaseAdapter{
	private ArrayList<HashMap<String, Object>> list;
	private Context context;
	/**
	 * Searched by URL tag when an image finishes loading, so the callback reaches whichever cell
	 * currently shows that URL.
	 */
	private GridView gridView;
	String type,tag;
	private AsyncImageLoader asyncImageLoader ;
	@SuppressWarnings("deprecation")
	public RecommendAdapter(Context context,ArrayList<HashMap<String, Object>> list,GridView gridView) {
		this.context=context;
		this.list = list;
		this.gridView=gridView;
		asyncImageLoader= new AsyncImageLoader(2); 
	}

	public int getCount() {
		return  (list != null && list.size() > 0) ? list.size() : 0;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
		LayoutInflater mInflater =LayoutInflater.from(context);
		convertView = mInflater.inflate(R.layout.itemphoto2,null);
		}
		ImageView faceImage = (ImageView) convertView.findViewById(R.id.photoIcon);
		Button  title= (Button)convertView.findViewById(R.id.title);
		title.setText((String) list.get(position).get("title"));
		String imgUrl=(String) list.get(position).get("icon");
		// The URL tag must be set before the load starts for the callback to find this view; a
		// recycled cell retagged with another URL is no longer matched.
		faceImage.setTag(imgUrl);
		Bitmap cacheImage = asyncImageLoader.loadDrawable(
				imgUrl,
				new AsyncImageLoader.ImageCallback() {
					@SuppressWarnings("deprecation")
					public void imageLoaded(Bitmap imageDrawable,String imageUrl)

					{
						ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						}

					}
				});
		// A bitmap returned at once is shown directly; on null, the loading drawable holds the
		// cell until the callback sets the real image.
		if (cacheImage != null) {
			faceImage.setImageBitmap(cacheImage);
		} 
		else {
			faceImage.setImageResource(R.drawable.loading);
		}
		faceImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			context.startActivity(new Intent(context, SearchActivity.class).putExtra("from", "tag").putExtra("tag", (String)list.get(position).get("tag")));
			}
		});		
		return convertView;
	}
}
