/*
 * Shows the category tree for one product type as an expandable list, where each group is a
 * category and its expanded rows are grids of up to five sub-categories. The type index arrives as
 * the "num" intent extra and selects a slice of the "data" array in the tag JSON, the icon row for
 * group headers and the type string stored on each sub-category. The JSON is kept in the static
 * jsonObj. When an earlier instance has already filled it, onCreate parses it directly. Otherwise
 * a worker thread fetches it and the handler parses it on message 1. In both cases listGroup and
 * list are filled in parallel, one entry per category, before the adapter is attached.
 */
package com.solrirel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrirel.adapter.PhotoAdapter;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeListActivity extends Activity implements Runnable{
	
	/**
	 * The click listener below drives expansion by hand through the sign field rather than relying
	 * on the view's default toggling.
	 */
	ExpandableListView exList;
	mExpandableListAdapter mAdapter;
	
	/**
	 * Holds one list of sub-category maps per group. Its index matches listGroup, so both must be
	 * appended together.
	 */
	ArrayList<ArrayList<HashMap<String, Object>>> list = new ArrayList<ArrayList<HashMap<String, Object>>>();
	ArrayList<HashMap<String, Object>> listGroup = new ArrayList<HashMap<String, Object>>();
	
	String token;
	
	/**
	 * Holds one icon row per product type. getGroupView reads it as iconList[num][groupPosition],
	 * so a type may have at most as many categories as its row has icons: 9, 6, 3 and 6.
	 */
	Integer[][] iconList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_list);
		
		SharedPreferences settings = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token = settings.getString("token", "1");
		
		iconList = new Integer[][]{
			//clothes
			new Integer[]{
				R.drawable.item_celltopicon,
				R.drawable.item_cellcolthesicon1,
				R.drawable.item_cellcolthesicon2,
				R.drawable.item_cellcolthesicon3,
				R.drawable.item_cellcolthesicon4,
				R.drawable.item_cellbrandicon,
				R.drawable.item_cellhoticon,
				R.drawable.item_cellcoloricon,
				R.drawable.item_cellstyleicon
			},
			//shoes
			new Integer[]{
				R.drawable.item_celltopicon,
				R.drawable.item_cellshoeicon1,
				R.drawable.item_cellshoeicon2,
				R.drawable.item_cellcolthesicon3,
				R.drawable.item_cellhoticon,
				R.drawable.item_cellbrandicon
			},
			//bags
			new Integer[]{
				R.drawable.item_celltopicon,
				R.drawable.item_celltoteicon1,
				R.drawable.item_cellbrandicon
			},
			//accessary
			new Integer[]{
				R.drawable.item_celltopicon,
				R.drawable.item_cellaccessoryicon1,
				R.drawable.item_cellaccessoryicon2,
				R.drawable.item_cellaccessoryicon3,
				R.drawable.item_cellaccessoryicon4,
				R.drawable.item_cellbrandicon
			}
		};
	
		exList = (ExpandableListView) findViewById(R.id.list);
		mAdapter=new mExpandableListAdapter();
		
		// The extra must be present and numeric, and it must lie within 0..3 to index iconList and
		// typeList.
		num = Integer.parseInt(getIntent().getStringExtra("num"));
		
		progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setTitle(null);
		progressDialog.setMessage("载入中......");
		// When jsonObj is non-null, a previous load has already been cached in the static field,
		// so no dialog or fetch is needed.
		if(jsonObj != null){
			try {
				JSONArray jsonArray2 = jsonObj.getJSONArray("data");
				JSONArray jsonArray = jsonArray2.getJSONObject(num).getJSONArray("cates");
				
				
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject guangShow = jsonArray.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("title", guangShow.getString("title"));
					listGroup.add(map);
					
					JSONArray guangArray = guangShow.getJSONArray("subcates");
					ArrayList<HashMap<String, Object>> listSub = new ArrayList<HashMap<String, Object>>();
					
					for(int j = 0; j < guangArray.length(); j++){
						JSONObject guangSub = guangArray.getJSONObject(j);
						HashMap<String, Object> mapSub = new HashMap<String, Object>();
						mapSub.put("title", guangSub.getString("title"));
						mapSub.put("icon", guangSub.getString("icon"));
						// Tags each sub-category with the type string chosen by num, for example
						// num 1 gives "shoes".
						mapSub.put("type", typeList[num]);
						listSub.add(mapSub);
					}
					list.add(listSub);
				}
				
				// The adapter is attached only after both lists are complete, because its counts
				// read them directly.
				exList.setAdapter(mAdapter);
				exList.setGroupIndicator(null);
				exList.setDivider(null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			// The dialog stays up until the handler receives message 1, whether the fetch succeeds
			// or fails.
			progressDialog.show();
			new Thread(this).start();
		}
		
		exList.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// keep at most one group expanded at a time
				if(sign == -1){
					exList.expandGroup(groupPosition);
					exList.setSelectedGroup(groupPosition);
					sign = groupPosition;
				}else if(sign == groupPosition){
					exList.collapseGroup(sign);
					sign = -1;
				}else{
					exList.collapseGroup(sign);
					exList.expandGroup(groupPosition);
					exList.setSelectedGroup(groupPosition);
					sign = groupPosition;
				}

				// Returning true consumes the click, so only the manual expand and collapse above
				// take effect.
				return true;
			}
		});

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume(){
		MobclickAgent.onResume(this);
		super.onResume();
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Exposes listGroup as the groups. It splits each group's sub-categories into rows of five,
	 * and every row is rendered as a grid.
	 */
	public class  mExpandableListAdapter extends BaseExpandableListAdapter
	{		
		
		private String[][] children  ={

				{"即兴"},

				{"随时随地","即兴时代"},

				{"随时随地","即兴时代","SITE.EXAMPLE"}


		};


		public Object  getChild(int groupPosition,int childPosition)
		{

			return  children[groupPosition][childPosition];
		}

		public  long getChildId( int groupPosition, int childPosition)
		{
			return  childPosition;
		}



		// each child row shows up to five sub-categories
		public  int  getChildrenCount(int groupPosition)
		{	
			int count = 0;
			ArrayList<HashMap<String, Object>> listSub = list.get(groupPosition);
			if(listSub.size() % 5 == 0){
				count = listSub.size() / 5;
			}else{
				count = listSub.size() / 5 + 1;
			}
			return  count;
		}

		public View getChildView(int groupPosition,int childPosition,boolean isLastChild,View convertView,ViewGroup parent)
		{	
			
			// A new row view is inflated on every call, and the shared gridView field ends up
			// pointing at the most recently built grid.
			convertView = LayoutInflater.from(TypeListActivity.this).inflate(R.layout.type_list_item2, null);
			gridView = (GridView) convertView.findViewById(R.id.photoGridView);
			ArrayList<HashMap<String, Object>> listSub = list.get(groupPosition);
			ArrayList<HashMap<String, Object>> listSub2 = new ArrayList<HashMap<String, Object>>();
			
			// A full row takes items childPosition*5 up to (childPosition+1)*5. The last, partial
			// row takes items from childPosition*5 to the end. With 12 items, row 0 gets indices
			// 0..4 and row 2 gets 10..11, because 12 < 15.
			if(listSub.size() >= ((childPosition + 1) * 5)){
				for(int i = childPosition * 5; i < (childPosition + 1) * 5; i++){
					listSub2.add(listSub.get(i));
				}
				listSub = listSub2;
			}else{
				for(int i = childPosition * 5; i < listSub.size(); i++){
					listSub2.add(listSub.get(i));
				}
				listSub = listSub2;
			}
			
			gridView.setAdapter(new PhotoAdapter(TypeListActivity.this, listSub, gridView));
			return convertView;
		}

		public Object  getGroup(int groupPosition)
		{
			return listGroup.get(groupPosition);
		}

		public	int  getGroupCount()
		{
			return listGroup.size();
		}

		public long getGroupId(int groupPosition)
		{
			return  groupPosition;
		}

		public View getGroupView(int groupPosition,boolean isExpanded,View convertView,ViewGroup parent)
		{	
			convertView=LayoutInflater.from(TypeListActivity.this).inflate(R.layout.type_list_item, null);
			name = (TextView) convertView.findViewById(R.id.name);
			
			name.setText((String)listGroup.get(groupPosition).get("title"));
			
			ImageView icon_selected = (ImageView) convertView.findViewById(R.id.icon_selected);
			icon_selected.setImageResource(iconList[num][groupPosition]);
			
			ImageView indecator = (ImageView) convertView.findViewById(R.id.indecator);
			// Only the expanded state sets an image here. A collapsed header keeps whatever the
			// inflated layout declares.
			if(isExpanded){
				indecator.setImageResource(R.drawable.item_cellarr);
			}
			return	convertView;
		}

		
		public boolean isChildSelectable(int groupPosition,int childPosition)
		{
			return  true;
		}


		/**
		 * Returning true is consistent with ids equal to positions, because the lists are only
		 * appended to before the adapter is set.
		 */
		public boolean hasStableIds()
		{
			return  true;
		}

	}
	
	int num;
	
	private GridView gridView;
	
	ProgressDialog progressDialog;
	
	public static JSONObject jsonObj = null;
	
	/**
	 * Holds the position of the single expanded group, or -1 when none is open.
	 */
	private int sign = -1;
	
	@Override
	public void run() {
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			// Runs on the worker thread. Message 1 closes the dialog; after a failure it finds
			// jsonObj null and shows nothing.
			jsonObj = Config.getMethod(this, "http://shop.example/client/android/api/gettag",params);
			// The fetch result is cached in the static field, so later instances of this activity
			// skip the network call.
			handler.sendEmptyMessage(1);  
		}catch(Exception e){
			jsonObj = null;
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		}
	}
	
	/**
	 * This handler is created during field initialisation on the thread that builds the activity,
	 * so handleMessage runs there. That lets it touch views and the dialog, which run() cannot do
	 * from the worker thread.
	 */
	private Handler  handler = new Handler(){  
		
		 
        @Override
		public void handleMessage(Message msg) {  
            switch(msg.what){  
            case 1:    

    			// The dialog is dismissed before parsing, so it closes even when the JSON turns
    			// out to be malformed.
    			progressDialog.cancel();

            	
				try {
					if(jsonObj != null){
						JSONArray jsonObj2 = jsonObj.getJSONArray("data");
						// This follows the same steps as onCreate's cached path, so any change to
						// the parsing must be made in both places.
						JSONArray jsonArray = jsonObj2.getJSONObject(num).getJSONArray("cates");
						
						
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject guangShow = jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", guangShow.getString("title"));
							listGroup.add(map);
							
							JSONArray guangArray = guangShow.getJSONArray("subcates");
							ArrayList<HashMap<String, Object>> listSub = new ArrayList<HashMap<String, Object>>();
							
							for(int j = 0; j < guangArray.length(); j++){
								JSONObject guangSub = guangArray.getJSONObject(j);
								HashMap<String, Object> mapSub = new HashMap<String, Object>();
								mapSub.put("title", guangSub.getString("title"));
								mapSub.put("icon", guangSub.getString("icon"));
								mapSub.put("type", typeList[num]);
								listSub.add(mapSub);
							}
							list.add(listSub);
						}
						
						exList.setAdapter(mAdapter);
						exList.setGroupIndicator(null);
						exList.setDivider(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
                break;  
            }  
        }  
	
	};
	
	TextView name;
	
	String[] typeList = new String[]{
		"clothes",
		"shoes",
		"bags",
		"accessary"
	};
}
