/*
 * Fills a list of category buttons from maps holding a "title" and a "show" flag, where "1" marks
 * the selected row. Tapping an unselected button rebuilds the list so only that row is selected,
 * redraws it, records the row in Config and puts the chosen category's screen into
 * FenLeiActivity.tabcontent. The context must be an ActivityGroup, since the click casts it to
 * start the child activity.
 */
package com.solrirel.adapter;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.solrirel.FenLeiActivity;
import com.solrirel.FenLeiTypeActivity;
import com.solrirel.R;
import com.solrirel.tool.Config;

import java.util.ArrayList;
import java.util.HashMap;

public class FenleiAdapter extends BaseAdapter {
 
    private Context  context;
    private ArrayList<HashMap<String, Object>> list;
    String tags;
    
    public FenleiAdapter(Context context,ArrayList<HashMap<String, Object>> l,String str){
        this.context=context;
        list=l;
        tags=str;
    }
    
	/**
	 * A null list and an empty one both give 0 rows, so no row is built for either.
	 */
	@Override
	public int getCount() {return (list!=null&&list.size()>0)? list.size():0;}

	@Override
	public Object getItem(int position) {return null;}

	@Override
	public long getItemId(int pos) {return 0;}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)convertView = LayoutInflater.from(context).inflate(R.layout.fenlei_listitem, null);
		
		Button faceImage = (Button)convertView.findViewById(R.id.fenlei);
		faceImage.setText((String)list.get(position).get("title"));
		
		// Only rows whose "show" is exactly "0" get a selecting listener; any other value takes
		// the else branch.
		if(((String)list.get(position).get("show")).equals("0")){
			faceImage.setBackgroundDrawable(null);
			faceImage.setOnClickListener(new View.OnClickListener(){
	               @Override
	               public void onClick(View v) {
	            	   faceImage.setBackgroundResource(R.drawable.bg_fenlei_3);
	            		// Copies every row with "show" reset to "0", keeping only "title", so at
	            		// most one row stays selected after the swap below.
	            		ArrayList<HashMap<String, Object>> list_sub = new  ArrayList<HashMap<String, Object>>();
	            		for(int i=0;i<FenleiAdapter.this.list.size();i++){
	         	    		HashMap<String, Object> map = FenleiAdapter.this.list.get(i);
	      	 	               HashMap<String,Object> map_weibo = new HashMap<String,Object>();	
	      	 	               map_weibo.put("title",map.get("title"));
	      	 	               map_weibo.put("show","0");
	      	 	               list_sub.add(map_weibo);
	         	    	}
	         	    	FenleiAdapter.this.list=list_sub;
         	    	
	         	    	HashMap<String, Object> map = FenleiAdapter.this.list.get(position);
	         	    	HashMap<String,Object> map_weibo = new HashMap<String,Object>();	
	            	 	map_weibo.put("title",map.get("title"));
	            	 	map_weibo.put("show","1");
	            	 	// Replaces the clicked row in place with a selected copy, so the other
	            	 	// rows keep their indices.
	            	 	FenleiAdapter.this.list.remove(position);
	            	 	FenleiAdapter.this.list.add(position, map_weibo);
	            	 	
	             	    FenleiAdapter.this.notifyDataSetChanged();
	            		Intent i = new Intent(FenleiAdapter.this.context,FenLeiTypeActivity.class);
	            		// Stores the chosen row and resets P_GRID to -1 before the child activity
	            		// starts.
	            		Config.POSITION=position;
	            		Config.P_GRID=-1;
	            		// Starts FenLeiTypeActivity under the id "fenleishow" inside the group and
	            		// takes its window's decor view, which replaces whatever tabcontent
	            		// showed.
	            		View subView = ((ActivityGroup)FenleiAdapter.this.context).getLocalActivityManager().startActivity("fenleishow", i).getDecorView();
	            		FenLeiActivity.tabcontent.removeAllViews();
	            		FenLeiActivity.tabcontent.addView(subView);
	               }	  
	          });  
			
		}else{
			faceImage.setBackgroundResource(R.drawable.bg_fenlei_3);
			// the marked row is the one shown; a recycled view drops the listener of its old row
			faceImage.setOnClickListener(null);
		}
		 
		return convertView;
	}
}
