/*
 * Card for one user's live or recorded stream. The constructor builds image-loading options and
 * inflates the card, and setData fills the cover, avatar, nick, title, watch count and a
 * live/replay label from a User. A tap on the whole card opens LiveClientActivity when the user is
 * live, or PlayVideoActivity otherwise.
 */
package com.ellaro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ItemFuShiView extends LinearLayout implements View.OnClickListener {
	private ImageView mCoverIv;
	private CircleImageView mHeaderIv;
	private TextView mNickTv;
	private TextView mTitleTv;
	private TextView mStateTv;
	private TextView mWatchCountTv;
	private DisplayImageOptions options;
    private User mUser;



    public ItemFuShiView(Context context) {
		// Delegates to the two-argument constructor, so the setup below runs exactly once on
		// either path.
		this(context, null);
	}

	public ItemFuShiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		// Cover images fall back to the default icon for an empty or failing URL, are scaled
		// exactly, are cached on disk but not in memory, and are decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		createView();
	}

	private void createView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.item_fushi_view, this, true);

		mCoverIv = (ImageView) findViewById(R.id.iv_cover);
		RatioFrameLayout rfl = (RatioFrameLayout) findViewById(R.id.rf);
        int ratio = 1;
        rfl.setRatio(ratio);


		mHeaderIv = (CircleImageView) findViewById(R.id.iv_user_head);
		mStateTv = (TextView) findViewById(R.id.tv_state);
		// Sets the state label's background drawable alpha to 130 out of 255, leaving its text
		// opaque.
		mStateTv.getBackground().setAlpha(130);
		mNickTv = (TextView) findViewById(R.id.tv_nick);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mWatchCountTv = (TextView) findViewById(R.id.tv_watch_count);
	}

	public void setData(User user) {
		mUser=user;

		String img_url = user.getImage_url();
		ImageLoader im = ImageUtils.getImageLoader();
        im.displayImage(img_url, mCoverIv, options);

        String head_img = user.getHead_image_url();
        im.displayImage(head_img, mHeaderIv, ImageUtils.getAvatarOptions());

		String nick = user.getNick();
		mNickTv.setText(nick);

		String watch = user.getClick_num();
		// A null or empty click count shows as "0".
		mWatchCountTv.setText(TextUtils.isEmpty(watch)?"0":watch);

		String title = user.getTitle();
		mTitleTv.setText(title);

		boolean islive = user.isLive();
		if (islive) {
			mStateTv.setText("直播");
		} else {
			mStateTv.setText("回放");
		}
	}

	@Override
	public void onClick(View v) {
		// setData must have run first, because mUser is read without a null check.
		boolean islive = mUser.isLive();
		if (islive) {
			LiveClientActivity.actives(getContext(), mUser);
		}else{
            PlayVideoActivity.actives(getContext(),mUser);
        }
	}
}
