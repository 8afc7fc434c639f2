/*
 * Shows photos in a grid. setData keeps a reference to the caller's list, and getView inflates one
 * photo cell per recycled view, forces it square, then loads the photo's image URL into it through
 * the shared ImageLoader.
 */
package com.ellaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ellaro.R;
import com.ellaro.model.GoddessPhoto;
import com.ellaro.view.RatioFrameLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Square photo cells of the goddess album grid. setData keeps the caller's list.
 */
public class GoddessPhotoAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GoddessPhoto> mList;

	public GoddessPhotoAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<GoddessPhoto> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, whether setData has not been called or was given null, gives an empty grid.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public GoddessPhoto getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a newly inflated cell is made square; a recycled cell keeps the ratio it was given
		// here.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_video_photo, null);
			((RatioFrameLayout) convertView).setRatio(1f);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_photo);
		ImageLoader.getInstance().displayImage(getItem(position).getImage_url(), imageView);
		return convertView;
	}
}
