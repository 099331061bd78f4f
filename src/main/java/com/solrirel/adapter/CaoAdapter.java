/*
 * Feeds a multi-column grid of product thumbnails from ImageWrapper items, each cell showing brand
 * name, price and an image sized to the column width with the source aspect ratio. The constructor
 * sets up the Universal Image Loader singleton with disc caching, LIFO task order and RGB_565
 * bitmaps, and getView hands each thumbnail to it. fresh forces every cell to be inflated anew
 * until finishFresh is called, and each shown item's id is added once to a list shared with the
 * caller.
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

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solrirel.R;
import com.solrirel.tool.Config;
import com.solrirel.tool.ImageWrapper;
import com.solrirel.tool.TugoPool;

import java.util.ArrayList;

public class CaoAdapter extends BaseAdapter {

	private ArrayList<ImageWrapper> list;
	private Context context;
	TugoPool tugoPool;
	int w;
	DisplayImageOptions options;
	int test = 0;
	int v = 0;
	private boolean isFresh = false;
	ArrayList<String> id_list = new ArrayList<String>();
	int column;

	public CaoAdapter(Context c, int column, ArrayList<String> id_list) {
		this.context = c;
		// Cell width in pixels: 10 pixels of screen width are set aside and the rest split evenly,
		// e.g. WIDTH 720 with 3 columns gives 710 / 3 = 236.
		w = (Config.WIDTH - 10) / column;
		tugoPool = TugoPool.getTugoPool();
		this.column = column;
		this.id_list = id_list;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
				.threadPriority(Thread.NORM_PRIORITY - 1)//
				.denyCacheImageMultipleSizesInMemory()
				// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.discCacheFileNameGenerator(new Md5FileNameGenerator())// 让缓存图片的文件名称为url的md5
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()//
				.cacheOnDisc(true)//
				.bitmapConfig(Bitmap.Config.RGB_565) //
				.build();

	}

	public void setList(ArrayList<ImageWrapper> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void setBrand(ArrayList<ImageWrapper> list) {
		this.list = list;
		this.notifyDataSetInvalidated();
	}

	/**
	 * Appends in place with no notify; a list must already be set or this throws.
	 */
	public void addData(ArrayList<ImageWrapper> news) {
		list.addAll(news);
	}

	/**
	 * Sets isFresh so getView ignores recycled views; finishFresh must follow, or every bind keeps
	 * inflating.
	 */
	public void fresh(ArrayList<ImageWrapper> list) {
		isFresh = true;
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void finishFresh() {
		isFresh = false;
	}

	@Override
	public int getCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Column count 3 uses item_sample2; any other count uses item_sample_3.
		if (isFresh || (convertView == null)) {// new

			LayoutInflater inflater = LayoutInflater.from(context);
			if (column == 3) {
				convertView = inflater.inflate(R.layout.item_sample2, null);
			} else {
				convertView = inflater.inflate(R.layout.item_sample_3, null);
			}
			holder = new ViewHolder();
			holder.price = (Button) convertView.findViewById(R.id.price);
			holder.text = (Button) convertView.findViewById(R.id.text);

			holder.faceImage = (ImageView) convertView
					.findViewById(R.id.thumbnail);
			// New holders start at 100 plus the position, reused ones add one per bind; the value
			// also becomes the thumbnail's view id.
			holder.version += position;
			holder.faceImage.setId(holder.version);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
			holder.version++;

			holder.price.setText("");
			holder.text.setText("");
			holder.faceImage.setImageBitmap(null);
			holder.faceImage.setId(holder.version);

		}

		// Records each shown id once in the caller's list; contains is a linear scan.
		String id = list.get(position).getId();
		if (!id_list.contains(id)) {
			id_list.add(id);
		}

		String brand = list.get(position).getBrand_name();
		// A literal "null" string counts as no brand.
		if (brand != null && !brand.equals("null")) {
			holder.text.setText(list.get(position).getBrand_name());
		} else {
			holder.text.setText("");
		}
		final String price = list.get(position).getPrice();

		holder.price.setText("\uffe5" + price);
		final String imageUrl = list.get(position).getPic_url_x();
		holder.faceImage.setTag(imageUrl);

		// Both sizes must parse as integers and the width must be non-zero; multiplying first
		// keeps precision, e.g. w 236, width 300, height 400 gives 236 * 400 / 300 = 314.
		String nWidth = list.get(position).getNew_width();
		String nHeight = list.get(position).getNew_height();

		// scale the thumbnail to the column width, keeping the image's aspect ratio
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(w, w
				* Integer.parseInt(nHeight) / Integer.parseInt(nWidth));

		holder.faceImage.setLayoutParams(mLayoutParams);

		ImageLoader.getInstance().displayImage(imageUrl, holder.faceImage,
				options);

		return convertView;
	}

	class ViewHolder {
		ImageView faceImage;
		Button text;
		Button price;

		int version = 100;
	}

}
