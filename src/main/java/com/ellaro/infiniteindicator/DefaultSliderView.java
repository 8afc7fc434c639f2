/*
 * Each call to getView builds a fresh ImageView. It loads the URL into that view through Universal
 * Image Loader's shared instance and passes a tap on the view to the slide's click listener.
 */
package com.ellaro.infiniteindicator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A slide that shows one picture from a URL.
 */
public class DefaultSliderView extends BaseSliderView {

	private final String mImageUrl;

	public DefaultSliderView(Context context, String imageUrl) {
		super(context);
		mImageUrl = imageUrl;
	}

	@Override
	public View getView() {
		ImageView imageView = new ImageView(mContext);
		// Any other scale type, including an unset null one, leaves the ImageView's default
		// scaling.
		if (getScaleType() == ScaleType.CenterCrop) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(mImageUrl, imageView);
		bindClick(imageView);
		return imageView;
	}
}
