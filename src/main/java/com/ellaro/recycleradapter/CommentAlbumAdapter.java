package com.ellaro.recycleradapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaro.R;

import java.util.ArrayList;

/**
 * Photos picked for a product review, then one "add photo" cell after the last photo. Every cell
 * reports clicks and long clicks with its position, so the add cell's position equals the photo
 * count.
 */
public class CommentAlbumAdapter extends BaseRecyclerAdapter<Bitmap, CommentAlbumAdapter.AlbumHolder> {

	public CommentAlbumAdapter(ArrayList<Bitmap> bitmaps) {
		super(bitmaps);
	}

	@Override
	public void onBindViewHolder(AlbumHolder holder, int position) {
		if (position < mDatas.size()) {
			holder.mPhotoIv.setImageBitmap(mDatas.get(position));
			holder.mAddView.setVisibility(View.GONE);
		} else {
			holder.mPhotoIv.setImageBitmap(null);
			holder.mAddView.setVisibility(View.VISIBLE);
		}
		setOnclick(holder.itemView, position);
		setOnLongClick(holder.itemView, position);
	}

	@Override
	public int getItemCount() {
		return mDatas.size() + 1;
	}

	@Override
	public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_album, parent, false);
		return new AlbumHolder(view);
	}

	static class AlbumHolder extends RecyclerView.ViewHolder {
		ImageView mPhotoIv;
		View mAddView;

		AlbumHolder(View itemView) {
			super(itemView);
			mPhotoIv = (ImageView) itemView.findViewById(R.id.iv_photo);
			mAddView = itemView.findViewById(R.id.tv_add);
		}
	}
}
