/*
 * Supplies an endlessly repeating strip of picture views. getCount reports Integer.MAX_VALUE, and
 * getView folds each position back into the list with a modulo, so the pictures cycle. Each view
 * is sized from Config.WIDTH at a 246:640 height ratio. Its bitmap comes from AsyncImageLoader,
 * either at once or later through a callback that checks the view's URL tag.
 */
package com.solrirel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrirel.R;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;

import java.util.ArrayList;
import java.util.HashMap;

public class Image_Guang_Adapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	private AsyncImageLoader asyncImageLoader;
    int cPositon;
    public static int HEIGHT = 0;
	Handler handler;
	ImageView secondView;
	boolean second = false;
	public Image_Guang_Adapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader(2);
	}

	class ViewHolder {
		ImageView faceImage;
	}

	@Override
	public int getCount() {

		// The huge count lets the widget scroll far past the list length. This works because
		// getView wraps positions; the list must be non-empty, or position % list.size() throws
		// ArithmeticException.
		return Integer.MAX_VALUE;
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
		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.image_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The photo view is looked up again on every bind, so holders from both the new and the
		// recycled branch get it.
		holder.faceImage = (ImageView) convertView.findViewById(R.id.photoIcon);

		convertView.setTag(holder);
		// the list is cycled so the gallery can scroll endlessly
		String url = (String) list.get(position % list.size()).get("pic_url");
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				Config.WIDTH, Config.WIDTH * 246 / 640);
		holder.faceImage.setLayoutParams(mLayoutParams);
		Log.i("sun","url"+url);
		// The URL tag is what the load callback compares against, so a late image for an earlier
		// URL is not shown in a rebound view.
		holder.faceImage.setTag(url);
		Bitmap bitmap = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (imageDrawable != null && imageUrl.equals(holder.faceImage.getTag())) {
							
							holder.faceImage.setImageBitmap(imageDrawable);
						}
					}
				});
		// A non-null return is shown at once; otherwise the view is cleared and the image arrives
		// later through the callback, unless the view was rebound to another picture meanwhile.
		holder.faceImage.setImageBitmap(bitmap);

		return convertView;
	}
}
