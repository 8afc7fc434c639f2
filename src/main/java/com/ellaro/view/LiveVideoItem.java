package com.ellaro.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.User;
import com.ellaro.tools.DateUtil;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.StringUtils;

/**
 * One video: cover with its play count, title, then the author's avatar and nick and the date.
 * A delete button sits on the cover. setVisibility and setOnClickListener act on that button, not
 * on the item: lists show or hide it for every row (hidden until shown) and hand it the delete
 * action, while taps on the item itself stay with the list.
 */
public class LiveVideoItem extends LinearLayout {

	private final ImageView mCoverIv;
	private final TextView mCountTv;
	private final TextView mTitleTv;
	private final CircleImageView mHeaderIv;
	private final TextView mNickTv;
	private final TextView mDateTv;
	private final TextView mDeleteTv;

	public LiveVideoItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_live_video_item, this, true);
		((RatioFrameLayout) findViewById(R.id.rf)).setRatio(0.75f);
		mCoverIv = (ImageView) findViewById(R.id.iv_cover);
		mCountTv = (TextView) findViewById(R.id.tv_watch_count);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mHeaderIv = (CircleImageView) findViewById(R.id.iv_user_head);
		mNickTv = (TextView) findViewById(R.id.tv_nick);
		mDateTv = (TextView) findViewById(R.id.tv_datatime);
		mDeleteTv = (TextView) findViewById(R.id.tv_delete);
	}

	public void setVideoData(User video) {
		ImageUtils.getImageLoader().displayImage(video.getImage_url(), mCoverIv);
		ImageUtils.getImageLoader().displayImage(video.getHead_image_url(), mHeaderIv, ImageUtils.getAvatarOptions());
		mTitleTv.setText(video.getTitle());
		mNickTv.setText(video.getNick());
		String count = video.getClick_num();
		mCountTv.setText((TextUtils.isEmpty(count) ? "0" : count) + "播放");
		mDateTv.setText(DateUtil.formatDate(StringUtils.toLong(video.getAdd_time()), "yyyy-MM-dd"));
	}

	/**
	 * Shows or hides the delete button; the item itself stays visible.
	 */
	@Override
	public void setVisibility(int visibility) {
		mDeleteTv.setVisibility(visibility);
	}

	/**
	 * The listener hears taps on the delete button.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mDeleteTv.setOnClickListener(l);
	}
}
