/*
 * Fills a gallery of pictures from maps holding a "url" and an "id", loading each bitmap through
 * AsyncImageLoader and opening ProfileActivity with the row's id when a picture is tapped.
 */
package com.solrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solrirel.ProfileActivity;
import com.solrirel.R;
import com.solrirel.tool.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class GallerydAdapter extends BaseAdapter {
 
    private Context  context;
    private ArrayList<HashMap<String, Object>> list;
    private AsyncImageLoader asyncImageLoader;  
    public GallerydAdapter(Context context,ArrayList<HashMap<String, Object>> l){
        this.context=context;
        list=l;
        asyncImageLoader = new AsyncImageLoader(2);
    }
 
 
	/**
	 * A null list and an empty one both give 0 rows.
	 */
	@Override
	public int getCount() {return (list!=null&&list.size()>0)? list.size():0;}

	@Override
	public Object getItem(int position) {return null;}

	@Override
	public long getItemId(int pos) {return 0;}

	public View getView(final int position, View convertView, ViewGroup parent) {
 
		 // Only the inflated view is reused; no holder is kept, so the image view is looked up on
		 // each call.
		 if(convertView == null){
			 LayoutInflater li = LayoutInflater.from(context);
			 convertView = li.inflate(R.layout.item_pic, null);
		 } 
		 final ImageView faceImage = (ImageView)convertView.findViewById(R.id.photoIcon);
		 // Both values are read when the row is bound, and id is final so the click listener keeps
		 // this row's value.
		 String url=(String)list.get(position).get("url");
		 final String id=(String)list.get(position).get("id");
		 
 		// A non-null return is shown at once. Otherwise the callback sets the bitmap when it
 		// arrives, and skips a null result or one for a picture the recycled view no longer shows.
 		faceImage.setTag(url);
 		Bitmap cachedImage = asyncImageLoader.loadDrawable(url,new AsyncImageLoader.ImageCallback() {
 				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(imageDrawable!=null&&imageUrl.equals(faceImage.getTag()))faceImage.setImageBitmap(imageDrawable);
				}
 		});
 		 // A null return clears whatever picture the recycled view showed before, until the
 		 // callback fills it.
 		 faceImage.setImageBitmap(cachedImage);
 		
		//点击图片跳转详情页
		faceImage.setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View v) {
              	Intent profile = new Intent(context,ProfileActivity.class);
              	profile.putExtra("id",id);
 				context.startActivity(profile);  
              }	  
         }); 
 
		 return convertView;
	}
 
}
