/*
 * Shows the broadcaster a summary after a live session ends. An EndLiveAfterInfo passed through
 * the intent supplies the duration, like, viewer and coupon figures, while the avatar and nickname
 * come from the current user held by Controller. The confirm button opens MainActivity and closes
 * this screen, and key presses are swallowed so that button is the way out.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.model.EndLiveAfterInfo;
import com.ellaro.model.User;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.view.CircleImageView;

public class LiveFinishActivity extends BaseActivity {
    private CircleImageView mUserHeadIv;
    private ImageView iv_bg;
    private TextView mNickTv;
    private TextView mLiveTimeTv;
    private TextView mLiveLikeTv;
    private TextView mLivePeploeTv;
    private TextView mLiveMiJuan;
    private TextView mConfirmTv;
    private EndLiveAfterInfo mInfo;
    private static final String EXTRA_END_LIVE_AFTER_INFO = "endLiveAfterInfo";

    /**
     * The info object travels as a Serializable extra and is read back in onCreate.
     */
    public static void actives(Context context,EndLiveAfterInfo info) {
        Intent intent = new Intent(context, LiveFinishActivity.class);
        intent.putExtra(EXTRA_END_LIVE_AFTER_INFO, info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_finish);
        // mInfo must be read before initView, which fills the text views from it.
        mInfo = (EndLiveAfterInfo) getIntent().getSerializableExtra(EXTRA_END_LIVE_AFTER_INFO);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mUserHeadIv = (CircleImageView) findViewById(R.id.iv_user_head);
        mNickTv = (TextView)findViewById(R.id.tv_nick);
        mLiveTimeTv = (TextView)findViewById(R.id.tv_duration);
        mLiveLikeTv = (TextView)findViewById(R.id.tv_live_like);
        mLivePeploeTv = (TextView)findViewById(R.id.tv_live_peploe);
        mLiveMiJuan = (TextView) findViewById(R.id.tv_live_mi_juan);
        mConfirmTv = (TextView)findViewById(R.id.tv_confirm);
        // Only the confirm view gets this activity as its listener, so onClick handles that
        // button.
        mConfirmTv.setOnClickListener(this);
        User user = Controller.getInstance(mContext).getUser();
        ImageUtils.getImageLoader().displayImage(user.getHead_image_url(),mUserHeadIv);
        mNickTv.setText(user.getNick());
        mLiveTimeTv.setText("直播已结束,时长" + mInfo.getDuration());
        mLiveLikeTv.setText(mInfo.getLikeer());
        mLivePeploeTv.setText(mInfo.getViewer());
        mLiveMiJuan.setText(StringUtils.splitDecimalToInt(mInfo.getCoupon()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Opens the main screen and finishes this one, so the summary does not remain behind it.
        MainActivity.actives(mContext);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key consumes them all, including back, so the screen stays
        // until confirm is pressed.
        return true;
    }
}
