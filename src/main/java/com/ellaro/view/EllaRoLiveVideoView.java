package com.ellaro.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.User;
import com.ellaro.tools.ImageUtils;
import com.ellaro.ui.LiveClientActivity;
import com.ellaro.ui.PlayVideoActivity;

/**
 * Grid card of one live room or video: square cover with a live/replay badge and the watch count,
 * then avatar, nick and title. A tap opens the live room or the playback, by the user's live flag.
 */
public class EllaRoLiveVideoView extends LinearLayout implements View.OnClickListener {

	private final ImageView mCoverIv;
	private final TextView mStateTv;
	private final TextView mWatchCountTv;
	private final CircleImageView mHeaderIv;
	private final TextView mNickTv;
	private final TextView mTitleTv;
	private User mUser;

	public EllaRoLiveVideoView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_ellaro_live_video, this, true);
		((RatioFrameLayout) findViewById(R.id.rf)).setRatio(1f);
		mCoverIv = (ImageView) findViewById(R.id.iv_cover);
		mStateTv = (TextView) findViewById(R.id.tv_state);
		mWatchCountTv = (TextView) findViewById(R.id.tv_watch_count);
		mHeaderIv = (CircleImageView) findViewById(R.id.iv_user_head);
		mNickTv = (TextView) findViewById(R.id.tv_nick);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		setOnClickListener(this);
	}

	public void bindData(User user) {
		mUser = user;
		ImageUtils.getImageLoader().displayImage(user.getImage_url(), mCoverIv);
		ImageUtils.getImageLoader().displayImage(user.getHead_image_url(), mHeaderIv, ImageUtils.getAvatarOptions());
		mNickTv.setText(user.getNick());
		mTitleTv.setText(user.getTitle());
		// Live rooms count current viewers, videos their plays.
		String count = user.isLive() ? user.getH_count() : user.getClick_num();
		mWatchCountTv.setText(TextUtils.isEmpty(count) ? "0" : count);
		mStateTv.setText(user.isLive() ? "直播" : "回放");
	}

	@Override
	public void onClick(View v) {
		if (mUser.isLive()) {
			LiveClientActivity.actives(getContext(), mUser);
		} else {
			PlayVideoActivity.actives(getContext(), mUser);
		}
	}
}
