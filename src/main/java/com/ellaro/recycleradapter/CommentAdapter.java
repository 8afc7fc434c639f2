/*
 * Binds each Comment to a row holder, loading the avatar through ImageLoader and joining the nick
 * and content into one text line.
 */
package com.ellaro.recycleradapter;

import android.view.View;
import android.view.ViewGroup;

import com.ellaro.R;
import com.ellaro.holder.CommentHolder;
import com.ellaro.model.Comment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Comment rows of the video page: the author's avatar and "nick: content".
 */
public class CommentAdapter extends BaseRecyclerAdapter<Comment, CommentHolder> {

	public CommentAdapter(List<Comment> comments) {
		super(comments);
	}

	@Override
	public int getItemCount() {
		// A null list shows zero rows instead of throwing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(parent.getContext(), R.layout.item_video_comment, null);
		return new CommentHolder(view);
	}

	@Override
	public void onBindViewHolder(CommentHolder holder, int position) {
		Comment comment = mDatas.get(position);
		ImageLoader.getInstance().displayImage(comment.getHead_image_url(), holder.mCircleImageView);
		// String concatenation turns a null nick or content into the text "null" rather than
		// failing.
		holder.mCommentTv.setText(comment.getNick() + ": " + comment.getContent());
	}
}
