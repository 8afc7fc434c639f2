/*
 * Builds the dialog from dialog_bottom, pinned to the bottom at full width, with the dialog as the
 * click listener of all four items. onClick always dismisses first, then starts the camera or
 * gallery for a result on the host activity, or hands the tap to the extra listener. photoUri is
 * static and set anew on each camera tap, so it holds the file of the latest camera request when
 * that result returns.
 */
package com.ellaro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ellaro.R;

import java.io.File;

/**
 * Picture source chooser sliding up from the bottom: camera (request code 4, picture written to
 * photoUri) or gallery (request code 2), both answered to the host's BaseActivity.onActivityResult.
 * A third choice, hidden until setVisibility shows it, calls the listener given with
 * setOnClickListener.
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

	public static Uri photoUri;

	private final Activity mActivity;
	private final View mExtra;
	private View.OnClickListener mExtraListener;

	public BottomDialog(Context context) {
		super(context, R.style.MyDialogStyleBottom);
		// The context must be an Activity, since the cast throws otherwise and both results go to
		// that activity.
		mActivity = (Activity) context;
		setContentView(R.layout.dialog_bottom);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mExtra = findViewById(R.id.tv_use_head);
		mExtra.setOnClickListener(this);
		findViewById(R.id.tv_camera).setOnClickListener(this);
		findViewById(R.id.tv_gallery).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	public void setVisibility(int visibility) {
		mExtra.setVisibility(visibility);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mExtraListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Every tap closes the dialog; cancel has no other branch.
		dismiss();
		int id = v.getId();
		if (id == R.id.tv_camera) {
			// A new file in the external storage root each time, named photo_<millis>.jpg, so an
			// earlier photo is not overwritten.
			photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
					"photo_" + System.currentTimeMillis() + ".jpg"));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			mActivity.startActivityForResult(intent, 4);
		} else if (id == R.id.tv_gallery) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, 2);
		} else if (id == R.id.tv_use_head && mExtraListener != null) {
			mExtraListener.onClick(v);
		}
	}
}
