/*
 * Shows one image full-screen on black inside a dialog. showDialog gives the URL to the shared
 * ImageLoader, which fills the single ImageView, and then shows the dialog. Tapping the image
 * dismisses it.
 */
package com.ellaro.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen dialog showing one picture large on black. A tap closes it.
 */
public class ShowBigAvatarDialog extends Dialog {

	private ImageView mImageView;

	public ShowBigAvatarDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setBackgroundColor(Color.BLACK);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// MATCH_PARENT in both directions with FIT_CENTER scales the whole picture into the screen
		// without cropping it.
		setContentView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
	}

	public void showDialog(String imageUrl) {
		ImageLoader.getInstance().displayImage(imageUrl, mImageView);
		show();
	}
}
