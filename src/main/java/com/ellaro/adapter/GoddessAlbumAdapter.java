package com.ellaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ellaro.R;
import com.ellaro.model.AlbumInfo;
import com.ellaro.view.RatioFrameLayout;
import com.ellaro.view.ShowBigAvatarDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Square photo cells of a user's album grid. A tap shows the photo large.
 */
public class GoddessAlbumAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AlbumInfo> mList = new ArrayList<AlbumInfo>();

	/**
	 * isSelfUser: whether the album is the logged-in user's own (every caller passes false); the
	 * cells are the same either way.
	 */
	public GoddessAlbumAdapter(Context context, boolean isSelfUser) {
		mContext = context;
	}

	/**
	 * Replaces the photos.
	 */
	public void setData(ArrayList<AlbumInfo> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Appends a further page.
	 */
	public void addData(ArrayList<AlbumInfo> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AlbumInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_video_photo, null);
			((RatioFrameLayout) convertView).setRatio(1f);
		}
		final AlbumInfo albumInfo = getItem(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_photo);
		ImageLoader.getInstance().displayImage(albumInfo.getImage_url(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShowBigAvatarDialog(mContext).showDialog(albumInfo.getImage_url());
			}
		});
		return convertView;
	}
}
