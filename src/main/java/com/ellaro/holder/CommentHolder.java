/*
 * Holds one comment row: the commenter's round head image and the text view that shows the
 * comment.
 */
package com.ellaro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.view.CircleImageView;

public class CommentHolder extends RecyclerView.ViewHolder {

    public CircleImageView mCircleImageView;
    public TextView mCommentTv;


    public CommentHolder(View itemView) {
        super(itemView);
        mCircleImageView = (CircleImageView) itemView.findViewById(R.id.iv_user_head);
        mCommentTv = (TextView) itemView.findViewById(R.id.tv_comment_info);
    }

}
