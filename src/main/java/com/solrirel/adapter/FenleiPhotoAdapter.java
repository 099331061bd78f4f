/*
 * Fills a grid of category photos from maps holding "title", "tag", "icon", "type" and a "show"
 * flag, where "1" marks the selected cell. Each cell shows its icon through the shared ImageLoader
 * and its title on a button. A tap on the selected cell opens results at once; a tap on any other
 * cell first rebuilds the list so only it is selected, then does the same. Results open as a
 * SearchActivity when Config.INDEX_MORE is set, or otherwise as GuangActivity placed into
 * MainActivity.container, which gets the titles and tags captured when the adapter was built.
 */
package com.solrirel.adapter;

import android.app.Activity;
import android.app.ActivityGroup;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrirel.GuangActivity;
import com.solrirel.MainActivity;
import com.solrirel.R;
import com.solrirel.SearchActivity;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class FenleiPhotoAdapter extends BaseAdapter {
 
	private GridView gridView;
    private Context  context;
    private ArrayList<HashMap<String, Object>> list;
    private AsyncImageLoader asyncImageLoader;
    String tag;
    String[] sb;
    String[] tagArray;
    
    DisplayImageOptions options;

	public FenleiPhotoAdapter(Context context,ArrayList<HashMap<String, Object>> l,GridView g,String str){
        this.tag=str;
		this.context=context;
        this.list=l;
        gridView=g;
        asyncImageLoader = new AsyncImageLoader(2);
        
		// Snapshots titles and tags in list order for GuangActivity; the selection rebuild keeps
		// that order, so the index passed as "position" still matches these arrays.
		sb=new String[l.size()];
		tagArray=new String[l.size()];
		for(int i=0;i<l.size();i++){
			sb[i]=(String)l.get(i).get("title");
			tagArray[i]=(String)l.get(i).get("tag");
		}
		
		// Images are cached on disc and decoded as RGB_565, two bytes per pixel instead of the
		// four of ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

 
	@Override
	public int getCount() {return (list!=null&&list.size()>0)? list.size():0;}

	@Override
	public Object getItem(int position) {return null;}

	@Override
	public long getItemId(int pos) {return 0;}

	public View getView(final int position, View convertView, ViewGroup parent) {
 
		ViewHolder holder;
		final ViewHolder clickHolder;
		// A holder is made only along with a fresh view and kept as its tag, so recycled views
		// skip the image lookup.
		if(convertView == null){
				holder = new ViewHolder(); 
				convertView = LayoutInflater.from(context).inflate(R.layout.itemphoto, null);
				holder.faceImage = (ImageView)convertView.findViewById(R.id.photoIcon);
				convertView.setTag(holder);
		}else  holder = (ViewHolder)convertView.getTag();
		 
		String imageUrl;
		if(position == 0)imageUrl = (String)list.get(0).get("icon");
		else imageUrl = (String)list.get(position).get("icon");
		
		// The URL tag records which picture this image view was last bound to.
		holder.faceImage.setTag(imageUrl); 
		clickHolder=holder;
		
        ImageLoader.getInstance().displayImage(imageUrl, clickHolder.faceImage, options);
		

		// Selected cells get the box3 background; others get box2 and a listener that switches to
		// box3 at once, before the list refresh redraws the grid.
		if(((String)list.get(position).get("show")).equals("1")){
			holder.faceImage.setBackgroundResource(R.drawable.round_corners_inside_box3);	
			holder.faceImage.setOnClickListener(new View.OnClickListener(){
	               @Override
	               public void onClick(View arg0) {
	         	    	MobclickAgent.onEvent(FenleiPhotoAdapter.this.context,"tag");
	            		// Records the tapped cell in the shared Config.P_GRID before navigating.
	            		Config.P_GRID=position;
	            		
	                  	// With INDEX_MORE set, opens SearchActivity as a separate activity with
	                  	// "from" set to "tag" and the row's tag and type; otherwise finishes the
	                  	// parent of the current activity, so the context must be an Activity that
	                  	// has one, and shows GuangActivity in MainActivity's container.
	                  	if(Config.INDEX_MORE)context.startActivity(new Intent(FenleiPhotoAdapter.this.context,SearchActivity.class).putExtra("from", "tag").putExtra("tag",(String)FenleiPhotoAdapter.this.list.get(position).get("tag")).putExtra("type",(String)FenleiPhotoAdapter.this.list.get(position).get("type")));
	                  	else{
	                  		((Activity)FenleiPhotoAdapter.this.context).getParent().finish();
	                    	Config.GUANG_SHOW=true;
	          			  	MainActivity.container.removeAllViews();
	          			  	MainActivity.container.addView(((ActivityGroup)MainActivity.mainContext).getLocalActivityManager().startActivity("guang", new Intent(FenleiPhotoAdapter.this.context, GuangActivity.class).putExtra("position", position).putExtra("title",sb).putExtra("tag",tagArray).putExtra("type",(String)FenleiPhotoAdapter.this.list.get(position).get("type"))).getDecorView());
	                  	}
	               }	  
	          }); 
			
		}else{
			holder.faceImage.setBackgroundResource(R.drawable.round_corners_inside_box2);	 
			holder.faceImage.setOnClickListener(new View.OnClickListener(){
	               @Override
	               public void onClick(View arg0) {
	            	   Config.P_GRID=position;
	            	   clickHolder.faceImage.setBackgroundResource(R.drawable.round_corners_inside_box3);	
	            	   // Rebuilds every row with its five fields copied and "show" reset to "0",
	            	   // then swaps in a selected copy at the tapped index, so exactly one cell
	            	   // ends selected; keys other than these five are dropped.
	            	   ArrayList<HashMap<String, Object>> list_sub = new  ArrayList<HashMap<String, Object>>();
		            		for(int i=0;i<FenleiPhotoAdapter.this.list.size();i++){
		         	    		HashMap<String, Object> map = FenleiPhotoAdapter.this.list.get(i);
		      	 	               HashMap<String,Object> map_sub = new HashMap<String,Object>();	
		      	 	               map_sub.put("title",map.get("title"));
		      	 	               map_sub.put("tag",map.get("tag"));
		      	 	               map_sub.put("icon",map.get("icon"));
		      	 	               map_sub.put("type",map.get("type"));
		      	 	               map_sub.put("show","0");
		      	 	               list_sub.add(map_sub);
		         	    	}
		         	    	FenleiPhotoAdapter.this.list=list_sub;
	       	    	
		         	    	HashMap<String, Object> map = FenleiPhotoAdapter.this.list.get(position);
		         	    	HashMap<String,Object> map_weibo = new HashMap<String,Object>();	
		            	 	map_weibo.put("title",map.get("title"));
		            	 	map_weibo.put("tag",map.get("tag"));
		            	 	map_weibo.put("icon",map.get("icon"));
		            	 	map_weibo.put("type",map.get("type"));
		            	 	map_weibo.put("show","1");
		            	 	FenleiPhotoAdapter.this.list.remove(position);
		            	 	FenleiPhotoAdapter.this.list.add(position, map_weibo);	
		         	    	
		             	    // Redraws the grid so the highlight moves before navigation starts.
		             	    FenleiPhotoAdapter.this.notifyDataSetChanged();
	            	   
	            	   	MobclickAgent.onEvent(FenleiPhotoAdapter.this.context,"tag");
	            		
	                  	if(Config.INDEX_MORE)context.startActivity(new Intent(FenleiPhotoAdapter.this.context,SearchActivity.class).putExtra("from", "tag").putExtra("tag",(String)FenleiPhotoAdapter.this.list.get(position).get("tag")).putExtra("type",(String)FenleiPhotoAdapter.this.list.get(position).get("type")));
	                  	else{
	                  		((Activity)FenleiPhotoAdapter.this.context).getParent().finish();
	                    	Config.GUANG_SHOW=true;
	          			  	MainActivity.container.removeAllViews();
	          			  	// GuangActivity starts under the id "guang" in
	          			  	// MainActivity.mainContext's local activity manager, which must be an
	          			  	// ActivityGroup; the extras carry the index, the title and tag arrays
	          			  	// and the row's type.
	          			  	MainActivity.container.addView(((ActivityGroup)MainActivity.mainContext).getLocalActivityManager().startActivity("guang", new Intent(FenleiPhotoAdapter.this.context, GuangActivity.class).putExtra("position", position).putExtra("title",sb).putExtra("tag",tagArray).putExtra("type",(String)FenleiPhotoAdapter.this.list.get(position).get("type"))).getDecorView());
	                  	}
	               }	  
	          });                
		}  
		
		Button title = (Button)convertView.findViewById(R.id.title);
		title.setText( (String)list.get(position).get("title") );
		
		return convertView;
	}
	
    /**
     * Holds only the image view; the title button is looked up on every bind.
     */
    class ViewHolder {
        ImageView faceImage;
    }
    
}
