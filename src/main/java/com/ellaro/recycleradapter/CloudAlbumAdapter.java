package com.ellaro.recycleradapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaro.R;
import com.ellaro.holder.CloudAlbumHolder;
import com.ellaro.model.AlbumInfo;
import com.ellaro.view.RatioFrameLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Square photo cells of an album grid. In the logged-in user's own album one more cell follows the
 * photos: the add slot. Taps and long presses on every cell go to the item listeners with the
 * cell's position. The list is the caller's own.
 */
public class CloudAlbumAdapter extends BaseRecyclerAdapter<AlbumInfo, CloudAlbumHolder> {

	private boolean mIsSelfUser;

	public CloudAlbumAdapter(boolean isSelfUser, List<AlbumInfo> albumInfos) {
		super(albumInfos);
		mIsSelfUser = isSelfUser;
	}

	@Override
	public int getItemCount() {
		return mDatas.size() + (mIsSelfUser ? 1 : 0);
	}

	@Override
	public CloudAlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(parent.getContext(), R.layout.item_video_photo, null);
		((RatioFrameLayout) view).setRatio(1f);
		return new CloudAlbumHolder(view);
	}

	@Override
	public void onBindViewHolder(CloudAlbumHolder holder, int position) {
		ImageView photo = (ImageView) holder.itemView.findViewById(R.id.iv_photo);
		View add = holder.itemView.findViewById(R.id.tv_add);
		if (position < mDatas.size()) {
			add.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(mDatas.get(position).getImage_url(), photo);
		} else {
			add.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().cancelDisplayTask(photo);
			photo.setImageDrawable(null);
		}
		setOnclick(holder.itemView, position);
		setOnLongClick(holder.itemView, position);
	}

	public void removeAlbum(AlbumInfo albumInfo) {
		mDatas.remove(albumInfo);
		notifyDataSetChanged();
	}
}
