/*
 * Fills a grid with three one-pixel placeholder rows followed by ImageWrapper items, each shown
 * with a brand, a price and a thumbnail sized to column width. The caller sets, extends or fully
 * refreshes the items, and each bound item's id is added once to a list shared with the caller.
 * Thumbnails come from AsyncImageLoader, and a version counter on each cell drops bitmaps that
 * arrive after the cell was rebound.
 */
package com.solrirel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrirel.R;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;
import com.solrirel.tool.ImageWrapper;
import com.solrirel.tool.TugoPool;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
 
	private ArrayList<ImageWrapper> list;
    int test=0;
    int v=0; 
 	private boolean   isFresh=false;
    ArrayList<String> id_list=new ArrayList<String>();
	private Context context;
	private AsyncImageLoader asyncImageLoader;  
	int w;
	TugoPool tugoPool;
	int column;

	public HistoryAdapter(Context context,int col,ArrayList<String> a){
		this.context = context;
		asyncImageLoader = new AsyncImageLoader(2);
		// With Config.WIDTH 720 and 2 columns, 720 / 2 - 5 = 355 pixels per cell.
		w  = Config.WIDTH/col - 5;
		tugoPool=TugoPool.getTugoPool();
		column=col;
		id_list=a;
	}
	    
	public void setList(ArrayList<ImageWrapper> l){
		list=l;
		notifyDataSetChanged();
	}
	public void addData(ArrayList<ImageWrapper> news){
		isFresh=false;
		list.addAll(news);
		notifyDataSetChanged();
	}
	
	public void fresh(ArrayList<ImageWrapper> l){
		isFresh=true; 
		 list=l;
		 notifyDataSetChanged();
	}
	public void finishFresh(){
 		isFresh=false;
	}


	/**
	 * Three extra rows come before the items: 10 items give 13 rows, and position 3 shows item 0.
	 */
	@Override 
	public int getCount() {return (list!=null&&list.size()>0)? list.size()+3:0;}

	@Override
	public Object getItem(int position) {return null;}

	@Override
	public long getItemId(int pos) {return 0;}

	public View getView(final int position, View convertView, ViewGroup parent) {
 
		ViewHolder holder;
		
		//前三行为占位空行, id 1234 标记
		if(position==0 || position ==1 || position ==2){
			TextView text= new TextView(context); 
			text.setHeight(1);
			convertView = text;
			convertView.setId(1234);
			holder = new ViewHolder();
		}
		else {          
			// A placeholder view carries id 1234 and no holder, so it is replaced by an inflated
			// one; 3 columns use item_sample2, any other count item_sample_3.
			if(isFresh || convertView == null || convertView.getId()==1234){
				  LayoutInflater li = LayoutInflater.from(context);
				  if(column==3)convertView = li.inflate(R.layout.item_sample2, null);
				  else convertView = li.inflate(R.layout.item_sample_3, null);
				  holder = new ViewHolder();
				  holder.price = (Button)convertView.findViewById(R.id.price); 
				  holder.text = (Button)convertView.findViewById(R.id.text); 
			      holder.faceImage = (ImageView)convertView.findViewById(R.id.thumbnail);
			      holder.version+=position;
			      holder.faceImage.setId(holder.version);

				  convertView.setTag(holder);
			}
			else{  
				 holder = (ViewHolder) convertView.getTag();
				  // Each reuse bumps the version, which voids callbacks made for the earlier
				  // binding.
				  holder.version++;
				  holder.price.setText(""); 
				  holder.text.setText(""); 
				  holder.faceImage.setImageBitmap(null);
	  			  holder.faceImage.setId(holder.version);
			}
		}
	 		   
		if(position!=0 && position !=1 && position !=2){
			
			//ID记录池
			String id = list.get(position-3).getId();
			if(!id_list.contains(id))id_list.add(id);		
	  	
			String brand=list.get(position-3).getBrand_name();
	 		if(brand == null || brand.equals("null"))holder.text.setText("");
	 		else holder.text.setText(list.get(position-3).getBrand_name());
			
			holder.price.setText("￥"+list.get(position-3).getPrice());
			
			String imageUrl = list.get(position-3).getPic_url_x();
		 	holder.faceImage.setTag(imageUrl);
		      
	        String nWidth = list.get(position-3).getNew_width();
	        String nHeight = list.get(position-3).getNew_height();
	        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(w,w*Integer.parseInt(nHeight)/Integer.parseInt(nWidth));
		    holder.faceImage.setLayoutParams(mLayoutParams);
		    
	 		final ViewHolder clickHolder = holder;
			Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,new AsyncImageLoader.ImageCallback() {
					// Captures the version at request time: a cell first built at position 5 has
					// version 105; if it is reused before the bitmap arrives, version becomes 106
					// and the late bitmap is dropped.
					int oldVersion=clickHolder.version;
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if(imageDrawable!=null && oldVersion==clickHolder.version)clickHolder.faceImage.setImageBitmap(imageDrawable);
					}
			});
	 		
	 	   // On a null return the cleared image stays until the callback fills it.
	 	   if(cachedImage != null)holder.faceImage.setImageBitmap(cachedImage);
			
		}
		
 
		return convertView;
	}
 
 	
    class ViewHolder {
        ImageView faceImage;
        Button price;
        Button text;
        int   version=100;
    }
    
	 
}
