/*
 * Fills a column grid of product pictures from ImageWrapper items, each cell showing a thumbnail
 * scaled to column width, the brand and a price. The constructor sets up the global ImageLoader,
 * and callers replace or extend the item list through setList, setBrand, fresh and addData. Each
 * bound item's id is appended once to a list shared with the caller. Tapping a thumbnail opens
 * ProfileActivity with the item's fields.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solrirel.ProfileActivity;
import com.solrirel.R;
import com.solrirel.tool.Config;
import com.solrirel.tool.ImageWrapper;
import com.solrirel.tool.TugoPool;

import java.util.ArrayList;

public class GuangCaoAdapter extends BaseAdapter {
	 
	private ArrayList<ImageWrapper> list;
    int test=0;
    int v=0; 
 	private boolean   isFresh=false;
    ArrayList<String> id_list=new ArrayList<String>();
	private Context context;
	int w;
	TugoPool tugoPool;
	int column;
	
	DisplayImageOptions options;

	public GuangCaoAdapter(Context context,int col,ArrayList<String> a){
		this.context = context;
		// Column width in pixels: with Config.WIDTH 730 and 2 columns, (730 - 10) / 2 = 360.
		w = (Config.WIDTH-10)/col;
		tugoPool=TugoPool.getTugoPool();
		column=col;
		// Keeps the caller's list itself, so ids added in getView are visible to the caller.
		id_list=a;
	       
		// Configures the singleton loader below normal thread priority, with one size per image in
		// memory, MD5 disc file names and LIFO order so the most recently requested images load
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY - 1)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
		ImageLoader.getInstance().init(config);

        options = new DisplayImageOptions.Builder()
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
         
	}
	    
	public void setList(ArrayList<ImageWrapper> l){
		list=l;
 		notifyDataSetChanged();
	}
	/**
	 * Same as setList, but reports the data set as invalidated rather than changed.
	 */
	public void setBrand(ArrayList<ImageWrapper> l){
		 list=l;
		 notifyDataSetInvalidated();
	}
	
	public void addData(ArrayList<ImageWrapper> news){
		// Appends to the current list, which setList, setBrand or fresh must have set first, and
		// sends no change notice.
		list.addAll(news);
	}
	public void fresh(ArrayList<ImageWrapper> l){
		// While set, getView inflates a new view for every row instead of reusing one, until
		// finishFresh clears it.
		isFresh=true; 
		 list=l;
		 notifyDataSetChanged();
	}
	public void finishFresh(){
 		isFresh=false;
	}

 
	@Override
	public int getCount() {return (list!=null&&list.size()>0)? list.size():0;}

	@Override
	public Object getItem(int position) {return null;}

	@Override
	public long getItemId(int pos) {return 0;}

	public View getView(final int position, View convertView, ViewGroup parent) {
 
		final ViewHolder holder;
		
		if(isFresh || convertView == null){
			  convertView =  LayoutInflater.from(context).inflate(R.layout.item_sample_3, null);
			  holder = new ViewHolder();
			  holder.price = (Button)convertView.findViewById(R.id.price); 
			  holder.text = (Button)convertView.findViewById(R.id.text); 
		      holder.faceImage = (ImageView)convertView.findViewById(R.id.thumbnail);
		      // A new holder's version becomes 100 plus its position, and each reuse adds 1; the
		      // value becomes the image view's id.
		      holder.version+=position;
		      holder.faceImage.setId(holder.version);

			  convertView.setTag(holder);
		}
		else{  
			  holder = (ViewHolder) convertView.getTag();
			  holder.version++;
			  // Clears a reused cell's texts and bitmap so the previous item doesn't show while
			  // the new one loads.
			  holder.price.setText(""); 
			  holder.text.setText(""); 
			  holder.faceImage.setImageBitmap(null);
  			  holder.faceImage.setId(holder.version);
		}
		
		//ID记录池
		String id = list.get(position).getId();
		if(!id_list.contains(id))id_list.add(id);		
  	
		String brand=list.get(position).getBrand_name();
 		// A brand given as null or as the literal string "null" shows as empty text.
 		if(brand == null || brand.equals("null"))holder.text.setText("");
 		else holder.text.setText(list.get(position).getBrand_name());
	
		holder.price.setText("￥"+list.get(position).getPrice());
		
		String imageUrl = list.get(position).getPic_url_x();
	 	holder.faceImage.setTag(imageUrl);
	      
        String nWidth = list.get(position).getNew_width();
        String nHeight = list.get(position).getNew_height();
        // Height keeps the picture's aspect ratio in integer math: w 360, new_width 200,
        // new_height 300 give 360 * 300 / 200 = 540; both strings must parse as integers and the
        // width must not be zero.
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(w,w*Integer.parseInt(nHeight)/Integer.parseInt(nWidth));
	    holder.faceImage.setLayoutParams(mLayoutParams);
	    
	    ImageLoader.getInstance().displayImage(imageUrl, holder.faceImage, options);

 	     holder.faceImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Fields are read from list at tap time, so they come from whichever list is
				// current then.
				Intent profile = new Intent(context,ProfileActivity.class);
				profile.putExtra("id",list.get(position).getId());
				profile.putExtra("url",list.get(position).getPic_url_d());
				profile.putExtra("url_x",list.get(position).getPic_url_x());
				profile.putExtra("title",list.get(position).getTitle());
				profile.putExtra("price",list.get(position).getPrice());
				profile.putExtra("height",list.get(position).getHeight());
				profile.putExtra("width",list.get(position).getWidth());
				profile.putExtra("new_height",list.get(position).getNew_height());
				profile.putExtra("new_width",list.get(position).getNew_width());
				profile.putExtra("brand_name",list.get(position).getBrand_name());	
				profile.putExtra("album_id",list.get(position).getAlbum_id());	
				context.startActivity(profile); 	  
			}	  
	    });
	 
 
		return convertView;
	}
 
 	
    class ViewHolder {
        ImageView faceImage;
        Button price;
        Button text;
        int   version=100;
    }
 
	 
}
