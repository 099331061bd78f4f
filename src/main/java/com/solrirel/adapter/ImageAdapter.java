/*
 * A subclass of Image_Guang_Adapter that adds nothing and passes its list straight to it.
 */
package com.solrirel.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The index feed's endless banner: the same rows as the home banner, each showing its pic_url.
 */
public class ImageAdapter extends Image_Guang_Adapter {
	public ImageAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super(context, list);
	}
}
