// Stand-in for the com.ant.liao GifView library: shows the given drawable as a still image.
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
	public enum GifImageType {
		WAIT_FINISH, SYNC_DECODER, COVER
	}

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}

	/**
	 * Ignored here; the library uses it to choose how frames decode.
	 */
	public void setGifImageType(GifImageType type) {
	}
}
