/*
 * Plays a live stream for a viewer. The launching intent carries a User whose video URL, uid and
 * image URL feed two things: a StreamingPlayer drawn into a full-screen frame, and a single
 * LiveFragment shown in a ViewPager. Player callbacks inherited from BasePlayerActivity are
 * overridden to show or hide the fragment's blur overlay with a status message. The fragment
 * reports live state and replay requests back through FragmentResultCallBack. onCreate must run
 * initView before initPlay, because playback attaches to the frame found there.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.adapter.TabAdapter;
import com.ellaro.fragment.LiveFragment;
import com.ellaro.model.User;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.GPreferencesUtils;
import com.ellaro.tools.LogUtils;
import com.youshixiu.streamingplayer.StreamingPlayer;

import java.util.ArrayList;

public class LiveClientActivity extends BasePlayerActivity implements LiveFragment.FragmentResultCallBack {

    private static final String EXTRA_ANCHOR_HOUSE_ID = "anchorHouseId";
    private static final String EXTRA_LIVE_VIDEO = "liveVideo";
    private FrameLayout mVideoPlayerView;
    private ViewPager mViewPager;
    private ArrayList<Fragment> list;
    private User mLiveVideo;
    private LiveFragment mLiveFragment;
    private String anchorHouseId;
    /**
     * Live and push flags from the first getLiveState report; -1 means no report has arrived yet,
     * and later reports never overwrite them.
     */
    private int isLastLive = -1;
    private int isLastPush = -1;
    protected Bitmap mLoadedImage;
    private String mLiveUrl;
    private Bitmap overlay;

    /**
     * Starts this screen; the User travels as a Serializable extra and is read back in onCreate.
     */
    public static void actives(Context context,User liveVideo) {
        Intent intent = new Intent(context, LiveClientActivity.class);
        intent.putExtra(EXTRA_LIVE_VIDEO,liveVideo);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up first because the adapter step below and initPlay both use the
        // ViewPager and player frame found here.
        initView();
        mLiveVideo = (User) getIntent().getSerializableExtra(EXTRA_LIVE_VIDEO);
        mLiveUrl = mLiveVideo.getVideo_url();
        anchorHouseId = mLiveVideo.getUid();
        String image_url = mLiveVideo.getImage_url();
        list = new ArrayList<Fragment>() ;
        mLiveFragment = new LiveFragment();
        Bundle bundle = new Bundle();
        // The fragment reads the anchor uid and the cover image URL from these two argument keys.
        bundle.putString("anchor_user_id",anchorHouseId);
        bundle.putString("image_url",image_url);
        mLiveFragment.setArguments(bundle);
        list.add(mLiveFragment);
        mViewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), list));
        initPlay();
    }

    @Override
    protected void onPause() {
        if(isFinishing() && mLiveFragment != null) {
            mLiveFragment = null;
        }
        super.onPause();
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_live_client;
    }

    private void initView() {
        mVideoPlayerView = (FrameLayout)findViewById(R.id.videoPlayerView);
        DisplayMetrics metrics = DamiTVAPP.getInstance().getMetrics();
        // Sizes the player frame to the full screen width and height in pixels, taken from the
        // application's display metrics.
        FrameLayout.LayoutParams playerVideoParam = new FrameLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
        mVideoPlayerView.setLayoutParams(playerVideoParam);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setOffscreenPageLimit(0);
    }

    private void initPlay() {
        // On mobile data, playback starts only if the saved preference allows it or
        // m3GPlayerContinue is set; otherwise nothing is started here. On any other network it
        // starts whenever no player is running.
        if(AndroidUtils.isMobileNetwork(this)) {
            boolean isPlayVideoBy3G = GPreferencesUtils.getBoolean(this, "3gcanplayvideo");
            if (isPlayVideoBy3G || m3GPlayerContinue) {
                // A player is built only when none exists or the current one is stopped, so
                // calling this while playing does nothing. Old child views are cleared first so
                // the frame holds a single player surface.
                if (mStreamingPlayer == null || isPlayerStoped()) {
                    mVideoPlayerView.removeAllViews();
                    mStreamingPlayer = new StreamingPlayer(this, mVideoPlayerView);
                    mStreamingPlayer.init();
                    mStreamingPlayer.setStreamingPlayerListener(this);
                    mStreamingPlayer.play(mLiveUrl, true, mPlayerLogPath);
                    mIsPlayerStoped = false;
                }
            }
        }else {
            if (mStreamingPlayer == null || isPlayerStoped()) {
                mVideoPlayerView.removeAllViews();
                mStreamingPlayer = new StreamingPlayer(this, mVideoPlayerView);
                mStreamingPlayer.init();
                mStreamingPlayer.setStreamingPlayerListener(this);
                mStreamingPlayer.play(mLiveUrl, true, mPlayerLogPath);
                mIsPlayerStoped = false;
                LogUtils.d("xx", "mLiveUrl:" + mLiveUrl + "");
            }
        }
    }

    public void onConnecting() {
        super.onConnecting();
        LogUtils.d("xx","onConnecting");
        // The list holds the one fragment added in onCreate, so index 0 is the LiveFragment.
        LiveFragment mLiveFragment = (LiveFragment) list.get(0);
        if(mLiveFragment != null) {
            mLiveFragment.setBlurShowHide(View.GONE,"",false);
        }
    }

    public void onPlaying() {
        super.onPlaying();
        LogUtils.d("xx","onPlaying");
        LiveFragment mLiveFragment = (LiveFragment) list.get(0);
        if(mLiveFragment != null) {
            mLiveFragment.setBlurShowHide(View.GONE,"",false);
        }
    }

    public void onConnectionFailed() {
        super.onConnectionFailed();
        LogUtils.d("xx","onConnectionFailed");
        LiveFragment mLiveFragment = (LiveFragment) list.get(0);
        if(mLiveFragment != null) {
            // Separates a lost device connection from the anchor dropping off. With no network the
            // overlay asks the user to check it; otherwise it says the anchor went offline.
            if(!AndroidUtils.isConnect(mContext)) {
                mLiveFragment.setBlurShowHide(View.VISIBLE,"请检查网络状态...",false);
            }else {
                mLiveFragment.setBlurShowHide(View.VISIBLE,"主播掉线了...",false);
            }
        }
    }

    public void onStoppedByError() {
        super.onStoppedByError();
        LiveFragment mLiveFragment = (LiveFragment) list.get(0);
        // Uses the first state the fragment reported. If that said not live or not pushing, the
        // error is shown as the broadcast having ended. Otherwise a retry message is shown with
        // the third argument true, and the loading rotation stops.
        if(isLastLive == 0 || isLastPush == 0) {
            if (mLiveFragment != null) {
                mLiveFragment.setBlurShowHide(View.VISIBLE,"直播已结束",false);
            }
        }else {
            if (mLiveFragment != null) {
                mLiveFragment.setBlurShowHide(View.VISIBLE,"播放失败,请重试",true);
                mLiveFragment.stopRotateAnimation();
            }
        }
    }

    public void onStoppedByEOF() {
        LogUtils.d("xx","onStoppedByEOF");
    }

    public void onReconnecting() {
        LogUtils.d("xx","onReconnecting");
        super.onReconnecting();
    }

    protected void setPlayerTips() {
        super.setPlayerTips();
        LiveFragment mLiveFragment = (LiveFragment) list.get(0);
        if(mLiveFragment != null) {
            // Message saying mobile-data playback can be enabled on the settings page.
            mLiveFragment.setBlurShowHide(View.VISIBLE,"当前为2G/3G/4G网络,可以到设置页里开启允许哦!",false);
        }
    }

    public void allowPlay() {
        super.allowPlay();
        // After the base class permits playback, onPlayPause restarts the player if it is stopped.
        onPlayPause();
    }

    protected void onPlayPause() {
        // A stopped player is replaced with a new one on the same URL rather than resumed; a
        // running one goes to the base pause handling.
        if(isPlayerStoped()) {
            mVideoPlayerView.removeAllViews();

            mStreamingPlayer = new StreamingPlayer(this,mVideoPlayerView);
            mStreamingPlayer.setStreamingPlayerListener(this);
            mStreamingPlayer.play(mLiveUrl,true,mPlayerLogPath);
            mIsPlayerStoped = false;
        }else {
            super.onPlayPause();
        }
    }

    @Override
    public void getLiveState(int isLive, int isPush) {
        // Only the first call records the baseline. For example, a first report of isLive 0 and
        // isPush 1 stores 0 and 1 here, and those values then decide the message in
        // onStoppedByError.
        if (isLastLive == -1) {
            isLastLive = isLive;
        }
        if (isLastPush == -1) {
            isLastPush = isPush;
        }
        // Any report of isLive 0, first or later, shows the ended overlay and stops the player if
        // it is currently playing.
        if (isLive == 0) {
            LiveFragment mLiveFragment = (LiveFragment) list.get(0);
            if(mLiveFragment != null) {
                mLiveFragment.setBlurShowHide(View.VISIBLE,"直播已结束",false);
            }
            if (mStreamingPlayer != null && mStreamingPlayer.isPlaying()) {
                mStreamingPlayer.stop();
            }
        }
    }

    @Override
    public void onReplay() {
        // Replay goes through initPlay, so the mobile-data check applies again and playback
        // restarts only when no player exists or it is stopped.
        initPlay();
    }
}
