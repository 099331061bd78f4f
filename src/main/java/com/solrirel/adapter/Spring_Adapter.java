/*
 * Fills a list with rows of three kinds, chosen from the keys of each row's map: a full-width
 * banner ad ("width"), a tag header image ("tag_pic"), or a row of two slots, each holding either
 * a product or a tag tile. getView reuses one inflated layout for all kinds and shows or hides its
 * sections per row, so a recycled view must first be reset to fully visible. Product taps open
 * ItemDetail with the id, and banner or tag taps open HuodongActivity with a URL and a name.
 * Images load through the shared ImageLoader with the disc-caching options built in the
 * constructor.
 */
package com.solrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrirel.HuodongActivity;
import com.solrirel.ItemDetail;
import com.solrirel.R;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class Spring_Adapter extends BaseAdapter {


	private ArrayList<HashMap<String, Object>> list;
	private Context context;
	static public boolean onFling = true;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * RGB_565 decodes at 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory;
	 * images are cached on disc as well.
	 */
	DisplayImageOptions options;


	@SuppressWarnings("deprecation")
	public Spring_Adapter(Context context,ArrayList<HashMap<String, Object>> list) {
		this.context=context;
		this.list = list;
		asyncImageLoader= new AsyncImageLoader(2); 
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型 
		.build();
	}
	@Override
	public int getCount() {
		return  (list != null && list.size() > 0) ? list.size() : 0;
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
		final ViewHolder holder;
		// Child views are looked up once per inflated view and kept in a ViewHolder stored as the
		// view's tag.
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(context);
			convertView = li.inflate(R.layout.spring_item, null);
			holder = new ViewHolder();
			holder.image_tag=(ImageView) convertView.findViewById(R.id.image_tag);
			holder.image_banner=(ImageView) convertView.findViewById(R.id.image_banner);
			holder.pic=(ImageView) convertView.findViewById(R.id.pic);
			holder.pic2=(ImageView) convertView.findViewById(R.id.pic2);
			holder.pic3=(ImageView) convertView.findViewById(R.id.pic3);

			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.price=(TextView) convertView.findViewById(R.id.price);
			holder.tmall_pirce=(TextView) convertView.findViewById(R.id.tmall_pirce);
			holder.earn=(TextView) convertView.findViewById(R.id.earn);

			holder.title2=(TextView) convertView.findViewById(R.id.title2);
			holder.price2=(TextView) convertView.findViewById(R.id.price2);
			holder.tmall_pirce2=(TextView) convertView.findViewById(R.id.tmall_pirce2);
			holder.earn2=(TextView) convertView.findViewById(R.id.earn2);

			holder.relative_s=(RelativeLayout) convertView.findViewById(R.id.relative_s);
			holder.relative_s2=(RelativeLayout) convertView.findViewById(R.id.relative_s2);
			holder.relative_s3=(RelativeLayout) convertView.findViewById(R.id.relative_s3);

			convertView.setTag(holder);
		}else{
			// Each branch below only hides sections, so a view recycled from a banner row would
			// otherwise keep its product sections GONE.
			holder = (ViewHolder) convertView.getTag();
			// 清除复用视图中残留的图片并恢复可见性
			holder.pic.setImageBitmap(null);
			holder.pic2.setImageBitmap(null);
			holder.relative_s.setVisibility(View.VISIBLE);
			holder.relative_s2.setVisibility(View.VISIBLE);
			holder.relative_s3.setVisibility(View.VISIBLE);
			holder.image_tag.setVisibility(View.VISIBLE);
			holder.image_banner.setVisibility(View.VISIBLE);
		}
		HashMap<String, Object> data_map=list.get(position);
		// The keys are checked in order, so a map with both "width" and "tag_pic" renders as a
		// banner.
		if(data_map.containsKey("width")){//图片广告
			final String pic=(String) data_map.get("pic");
			final String url=(String) data_map.get("url");
			final String height=(String) data_map.get("height");
			final String width=(String) data_map.get("width");
			final String name=(String) data_map.get("name");
			// The banner spans the screen width and keeps the ad's aspect ratio; multiplying
			// before dividing limits integer truncation, e.g. Config.WIDTH 720, height "200",
			// width "640" gives 720*200/640 = 225.
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(Config.WIDTH ,Config.WIDTH*Integer.parseInt(height)/Integer.parseInt(width));
			holder.image_banner.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.image_banner.setLayoutParams(mLayoutParams);  
			ImageLoader.getInstance().displayImage(pic,holder.image_banner, options);
			holder.image_banner.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.i("adapter", "url"+url);
					// Only a non-null, non-empty url opens the page; otherwise the tap just logs.
					if(url!=null&&!url.equals("")){
						Intent taobao=new Intent(context,HuodongActivity.class);
						taobao.putExtra("name", name);
						taobao.putExtra("url", url);
						context.startActivity(taobao);        
					}
				}
			});	
			holder.image_tag.setVisibility(View.GONE);
			holder.relative_s.setVisibility(View.GONE);
			holder.relative_s2.setVisibility(View.GONE);
			holder.relative_s3.setVisibility(View.GONE);
		}else if(data_map.containsKey("tag_pic")){ //标签广告
			String tag_pic=(String) data_map.get("tag_pic");
			// Sized from a 640x960 reference layout, e.g. Config.WIDTH 720 gives 720*260/640 = 292
			// (292.5 truncated) and Config.HEIGHT 1280 gives 1280*35/960 = 46.
			RelativeLayout.LayoutParams lp_logo=new RelativeLayout.LayoutParams(Config.WIDTH*260/640 ,Config.HEIGHT*35/960);
			holder.image_tag.setScaleType(ImageView.ScaleType.FIT_XY);	
			holder.image_tag.setLayoutParams(lp_logo); 
			ImageLoader.getInstance().displayImage(tag_pic,holder.image_tag, options);			
			holder.relative_s.setVisibility(View.GONE);
			holder.relative_s2.setVisibility(View.GONE);
			holder.relative_s3.setVisibility(View.GONE);
			holder.image_banner.setVisibility(View.GONE);
		}else{	

			// Visible sections per combination: id with id2 shows relative_s and relative_s2; id
			// with tag2 shows relative_s and relative_s3; id2 alone shows relative_s2 and
			// relative_s3; tag2 alone or no key at all shows only relative_s3; id alone shows
			// relative_s and relative_s2.
			if(data_map.containsKey("id")){
				holder.image_tag.setVisibility(View.GONE);
				holder.image_banner.setVisibility(View.GONE);
				final String id=(String) data_map.get("id");
				String item_name=(String) data_map.get("item_name");
				String item_pic=(String) data_map.get("item_pic");
				String price_v=(String) data_map.get("price_v");
				String tb_price=(String) data_map.get("tb_price");
				holder.title.setText(item_name);
				holder.price.setText(price_v);
				holder.tmall_pirce.setText("天猫价："+"￥"+tb_price);
				String p_1=""+tb_price;
				String p_2=""+price_v;
				// Savings are computed in BigDecimal and then shown as a float, e.g. tb_price
				// "99.00" and price_v "79.50" give 19.50, displayed as "￥19.5".
				BigDecimal t1= new BigDecimal(p_1);
				BigDecimal t2= new BigDecimal(p_2);
				double p_a=t1.subtract(t2).doubleValue();
				float e2=(float)p_a;
				holder.earn.setText("￥"+e2);

				ImageLoader.getInstance().displayImage(item_pic,holder.pic, options);
				holder.pic.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						context.startActivity(new Intent(context,ItemDetail.class).putExtra("id",id));
					}	        	
				});
			}else{//标签广告
				// Without "id", the first slot is a tag tile. The first product section is hidden,
				// and pic3 opens the tag list for "tag".
				holder.relative_s.setVisibility(View.GONE);
				holder.image_banner.setVisibility(View.GONE);
				holder.image_tag.setVisibility(View.GONE);
				String item_pic=(String) data_map.get("item_pic");
				final String tag=(String) data_map.get("tag");
				final String tag_name=(String) data_map.get("tag_name");
				ImageLoader.getInstance().displayImage(item_pic,holder.pic3, options);
				holder.pic3.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						context.startActivity(new Intent(context,HuodongActivity.class).putExtra("url", "http://shop.example/appview/taglist?id="+tag).putExtra("name", tag_name));
					}	        	
				});
			}

			// The second slot is either a product ("id2"), which hides the third section after a
			// first product, or a tag tile ("tag2"), which hides the second product section and
			// loads into pic3.
			if((data_map.containsKey("id2"))||(data_map.containsKey("tag2"))){
				Log.i("adapter", "__"+data_map);
				if(data_map.containsKey("id2")){
					// a tag tile in the first slot keeps its section
					if(data_map.containsKey("id"))
						holder.relative_s3.setVisibility(View.GONE);
					final String id2=(String) data_map.get("id2");
					String item_name2=(String) data_map.get("item_name2");
					String item_pic2=(String) data_map.get("item_pic2");
					String price_v2=(String) data_map.get("price_v2");
					String tb_price2=(String) data_map.get("tb_price2");
					holder.title2.setText(item_name2);
					holder.price2.setText(price_v2);
					holder.tmall_pirce2.setText("天猫价："+"￥"+tb_price2);
					String p_1=""+tb_price2;
					String p_2=""+price_v2;
					// Same savings calculation as the first slot, applied to the second product's
					// prices.
					BigDecimal t1= new BigDecimal(p_1);
					BigDecimal t2= new BigDecimal(p_2);
					double p_a=t1.subtract(t2).doubleValue();
					float e2=(float)p_a;
					holder.earn2.setText("￥"+e2);

					ImageLoader.getInstance().displayImage(item_pic2,holder.pic2, options);
					holder.pic2.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							context.startActivity(new Intent(context,ItemDetail.class).putExtra("id",id2));
						}	        	
					});
				}else{//标签广告
					Log.i("adapter", "122222");
					holder.relative_s2.setVisibility(View.GONE);
					String item_pic2=(String) data_map.get("item_pic2");
					final String tag2=(String) data_map.get("tag2");
					final String tag_name2=(String) data_map.get("tag_name2");
					// If the first slot was also a tag tile, this replaces its pic3 image and
					// click target, so the second tag is the one that shows.
					ImageLoader.getInstance().displayImage(item_pic2,holder.pic3, options);
					holder.pic3.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {							
							context.startActivity(new Intent(context,HuodongActivity.class).putExtra("url", "http://shop.example/appview/taglist?id="+tag2).putExtra("name", tag_name2));
						}	        	
					});
				}
			}else{
				// Nothing fills the second slot: the first product or tag tile shows alone.
				(data_map.containsKey("id") ? holder.relative_s3 : holder.relative_s2).setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Caches each row's child views; fields ending in 2 belong to the second product section, and
	 * pic3 sits in the tag tile section.
	 */
	class ViewHolder {
		TextView title;
		TextView price;
		TextView tmall_pirce;
		TextView earn;

		TextView title2;
		TextView price2;
		TextView tmall_pirce2;
		TextView earn2;

		ImageView pic;
		ImageView pic2;
		ImageView pic3;
		ImageView image_tag;
		ImageView image_banner;
		RelativeLayout relative_s;
		RelativeLayout relative_s2;
		RelativeLayout relative_s3;
	}

}
