/*
 * Plays a recorded video, or shows a swipeable photo album, together with the owner's info, likes,
 * gifts, comments, sharing and a product list. The static launchers put extras on an Intent, and
 * onCreate reads them along one of two paths. The forum entry fetches the video detail first and
 * starts playback from that callback. The other entries build state from a passed User or from
 * separate extras and start at once. Shared fields (mVideo, mUid, mVid, topId, item_type, upKey)
 * identify the current item, and the comment, like, gift and share requests read them. Player
 * callbacks from the base class switch the tip overlay, the loading cover and the replay button.
 */
package com.ellaro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.adapter.NoDataAdapter;
import com.ellaro.adapter.ProductAdapter;
import com.ellaro.gift.GiftDialog;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.AddUpResult;
import com.ellaro.http.rs.CommentResult;
import com.ellaro.http.rs.CommentResultList;
import com.ellaro.http.rs.GiftResultList;
import com.ellaro.http.rs.GiveGiftResult;
import com.ellaro.http.rs.LiveVideoResult;
import com.ellaro.http.rs.Result;
import com.ellaro.http.rs.UserResult;
import com.ellaro.model.Comment;
import com.ellaro.model.Gift;
import com.ellaro.model.GiveGift;
import com.ellaro.model.ProductList;
import com.ellaro.model.Products;
import com.ellaro.model.User;
import com.ellaro.recycleradapter.CommentAdapter;
import com.ellaro.recycleradapter.MyLinearLayoutManager;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.FastBlurUtil;
import com.ellaro.tools.GPreferencesUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ShareUtils;
import com.ellaro.tools.SpUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.AnchorInfoDialog;
import com.ellaro.view.CircleImageView;
import com.ellaro.view.CommentLayout;
import com.ellaro.view.HideKeyboardLayout;
import com.ellaro.view.MyViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.youshixiu.streamingplayer.StreamingPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayVideoActivity extends BasePlayerActivity {
    /**
     * Launches with separate ids and a stream URL. No User is passed, so mVideo stays null until
     * the detail request returns, and onCreate takes the video (type 3) branch and plays vodUrl
     * straight away.
     */
    public static void actives(Context context, String uid, String vid, String vodUrl) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_VID, vid);
        intent.putExtra(EXTRA_VOD_URL, vodUrl);
        context.startActivity(intent);
    }

    /**
     * Launches from a single User, which supplies the uid, vid, stream URL and head image in
     * onCreate.
     */
    public static void actives(Context context, User videoInfor) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO, videoInfor);
        context.startActivity(intent);
    }

    /**
     * Launches an album. The list must really be an ArrayList, or the cast fails before the Intent
     * is sent. The position picks the first page shown in the pager.
     */
    public static void actives(Context context, List<User> picDate, User video, int position) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra(EXTRA_LIST, (ArrayList<User>) picDate);
        intent.putExtra(EXTRA_VIDEO, video);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    /**
     * Launches with only a vid and an origin. When the origin matches the forum's constant, every
     * other detail comes from the server.
     */
    public static void actives(Context context, String vid, String origin) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra(EXTRA_VID, vid);
        intent.putExtra(EXTRA_ORIGIN, origin);
        context.startActivity(intent);
    }


    /**
     * Intent extra keys. The launchers and onCreate must use the same constants.
     */
    private final static String EXTRA_VOD_URL = "vodUrl";
    private final static String EXTRA_UID = "uid";
    private final static String EXTRA_VID = "vid";
    private final static String EXTRA_VIDEO = "video";
    private final static String EXTRA_ORIGIN = "origin";
    private final static String EXTRA_LIST = "list";
    private final static String EXTRA_POSITION = "position";


    private FrameLayout mAnimLikeFl;
    private FrameLayout mTipLayout;//加载提示
    private ImageView mBlurIv;//模糊图像
    private TextView mTipTv;//提示文本

    private TextView mBackTv;//返回
    private CircleImageView mUserHeadImg;
    private TextView mLiveInfoTv;//房间tips
    private LinearLayout mBottomPannel;
    private TextView mWatchCountTv;//观看数量tv
    private ImageView mReplayImg;//重播
    private RelativeLayout mReplayLayout;
    private String mUid;
    private String mVid;

    private String mVodUrl;
    private ImageButton mShareBtn;//分享按钮
    private ImageButton mLikeBtn;//点赞按钮
    private ImageButton mGiftBtn;//礼物按钮
    private ImageButton mCommentIb;

    private ImageView mShopBuyIv;

    private CommentLayout mCommentLayout;//评论内容

    private RecyclerView mRecyclerView;

    private GiftDialog mGiftDialog;
    protected List<Gift> mGifts;

    protected User mVideo;

    /**
     * Key for the locally stored like count, built as uid + "_3_" + id. For example, uid "7" and
     * vid "42" give "7_3_42". The "_3_" stays the same for albums too.
     */
    private String image_url;
    private String head_image_url;
    private String upKey;


    /**
     * Id sent with comment, like and share requests. It holds the vid for a video and the album_id
     * for an album entry.
     */
    private String topId;
    /**
     * 图集保存
     */
    private List<User> mPicList = new ArrayList<User>();
    private MyViewPager mViewpager;
    private LinearLayout mOperateLayout;
    private int mCurrentPosition;
    private User tempVideo;
    /**
     * Also sent to the server as the type argument of comments, likes and shares.
     */
    private int item_type = 3;// 2.图集 3.影视
    /**
     * Anchor info dialog, built on first tap and reused. A page change sets it back to null so the
     * next tap builds one for the new owner.
     */
    private AnchorInfoDialog dialog;
    private LinearLayout rl_bottom;
    /**
     * Taken in onCreate and compared in onPlaying to log how long playback took to start.
     */
    private long startTime;
    private RelativeLayout mLoadingLayout;
    private ImageView iv_close;
    private FrameLayout test_fl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        LogUtils.d("xx", "startTime:" + startTime);

        origin = getIntent().getStringExtra(EXTRA_ORIGIN);
        // Forum entry: the views must exist before the detail callback fills them in. Playback,
        // the like state and the comments start from that callback, not from here; the gift list
        // loads now.
        if (origin != null && origin.equals(ForumActivity.ORIGIN)) {
            initView();
            String vid = getIntent().getStringExtra(EXTRA_VID);
            mVid = vid;
            topId = mVid;
            getVideoInfo(vid);
            getGiftList();
        } else {
            // Unchecked cast of the serialized extra. A missing list leaves the empty ArrayList in
            // mPicList, so the pager has zero pages.
            List<User> list = (List<User>) getIntent().getSerializableExtra(EXTRA_LIST);
            mCurrentPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);

            if (list != null) {
                mPicList = list;
            }
            // When a User is passed, its fields win and the separate uid/vid/url extras are
            // ignored.
            tempVideo = (User) getIntent().getSerializableExtra(EXTRA_VIDEO);
            if (tempVideo != null) {
                mVideo = tempVideo;
                mUid = mVideo.getUid();
                mVid = mVideo.getVid();
                mVodUrl = mVideo.getVideo_url();
                head_image_url = mVideo.getHead_image_url();
            } else {
                mUid = getIntent().getStringExtra(EXTRA_UID);
                mVid = getIntent().getStringExtra(EXTRA_VID);
                mVodUrl = getIntent().getStringExtra(EXTRA_VOD_URL);
            }

            initView();
            if (mVideo != null) {
                // StringUtils.toInt turns the text item type into a number. Only 2 (album) changes
                // item_type; anything else is treated as a video.
                int itemType = StringUtils.toInt(mVideo.getItem_type());
                if (itemType == 2) {
                    item_type = itemType;
                    topId = mVideo.getAlbum_id();
                    upKey = mUid + "_3_" + topId;
                    mViewpager.setVisibility(View.VISIBLE);
                    mBottomPannel.setVisibility(View.INVISIBLE);
                    // The bottom panel is only made invisible, so the operate layout is pinned to
                    // the parent bottom to sit in the album view's lower edge.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mOperateLayout.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mOperateLayout.setLayoutParams(lp);
                    String albumUrl = mVideo.getAlbum_url();
                } else {
                    upKey = mUid + "_3_" + mVid;
                    topId = mVid;
                    initVideoPlay();
                }
            } else {
                upKey = mUid + "_3_" + mVid;
                topId = mVid;
                initVideoPlay();
            }
            // Must run after initView, because its callbacks write into the views found there.
            initData();

            // Restores the liked state from local storage. This path only ever selects the button;
            // it never clears it.
            int upNum = SpUtils.getUpNum(upKey);
            if (upNum > 0) {
                mLikeBtn.setSelected(true);
            }
        }
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_play_video;
    }

    private String origin;

    /**
     * Finds the views and wires the listeners. mVideo must already be set for the blur cover to be
     * chosen. On the forum path it is still null, so the tip layout keeps its layout default.
     */
    private void initView() {

        rl_bottom = (LinearLayout)findViewById(R.id.rl_bottom);
        // An alpha of 160 out of 255 makes the bar about 63% opaque.
        rl_bottom.getBackground().setAlpha(160);

        mShopBuyIv = (ImageView)findViewById(R.id.iv_shop_buy);
        mShopBuyIv.setOnClickListener(this);

        mBottomPannel = (LinearLayout)findViewById(R.id.bottomPannel);

        findViewById(R.id.rl_live_user_info_view).getBackground().setAlpha(160);

        mOperateLayout = (LinearLayout)findViewById(R.id.ll_operate);
        mCommentIb = (ImageButton)findViewById(R.id.ib_comment);
        mCommentIb.setOnClickListener(this);

        mCommentLayout = (CommentLayout)findViewById(R.id.layout_comment);
        mCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });

        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mTipLayout = (FrameLayout)findViewById(R.id.fl_tip);
        mBlurIv = (ImageView)findViewById(R.id.iv_blur);

        mReplayLayout = (RelativeLayout)findViewById(R.id.rl_replay);
        mLoadingLayout = (RelativeLayout)findViewById(R.id.ll_tip_ref);
        // Returning true consumes every touch, so views under the loading cover get none while it
        // is shown.
        mLoadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        findViewById(R.id.iv_record_close).setOnClickListener(this);
        iv_close = (ImageView)findViewById(R.id.iv_close);

        iv_close.setOnClickListener(this);
        mTipTv = (TextView)findViewById(R.id.tv_tip);
        if (mVideo != null) {
            if (StringUtils.toInt(mVideo.getItem_type()) == 2) {
                mTipLayout.setVisibility(View.GONE);
            } else {
                mTipLayout.setVisibility(View.VISIBLE);
                image_url = mVideo.getImage_url();

                // Reads only the image loader's disk cache and starts no download. If the cover
                // was never cached, the default icon shows instead of a blur.
                File file = ImageUtils.getImageLoader().getDiskCache().get(image_url);
                if (file != null && file.exists()) {
                    String path = file.getPath();
                    Bitmap decodeFile = BitmapFactory.decodeFile(path);
                    Bitmap blur = FastBlurUtil.toBlur(decodeFile, 5);
                    mBlurIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mBlurIv.setImageBitmap(blur);
                } else {
                    mBlurIv.setImageResource(R.drawable.icon_default);
                }
            }
        }
        mBackTv = (TextView)findViewById(R.id.tv_back);

        mWatchCountTv = (TextView)findViewById(R.id.tv_watch_count);
        mReplayImg = (ImageView)findViewById(R.id.iv_replay_old);

        mUserHeadImg = (CircleImageView)findViewById(R.id.iv_user_head);
        mLiveInfoTv = (TextView)findViewById(R.id.tv_live_info);

        mShareBtn = (ImageButton)findViewById(R.id.ib_share);
        mGiftBtn = (ImageButton)findViewById(R.id.ib_gift);
        mLikeBtn = (ImageButton)findViewById(R.id.ib_like);

        mAnimLikeFl = (FrameLayout)findViewById(R.id.fl_like_anim);

        mGiftBtn.setOnClickListener(this);
        mLikeBtn.setOnClickListener(this);
        // mLiveUserInfoView is a field of the base class. A tap on it opens the anchor dialog in
        // onClick.
        mLiveUserInfoView.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mReplayImg.setOnClickListener(this);
        mBackTv.setOnClickListener(this);

        // Only set on paths that passed a User. Otherwise the detail callbacks load the head image
        // later.
        if (!TextUtils.isEmpty(head_image_url)) {
            ImageLoader.getInstance().displayImage(head_image_url, mUserHeadImg, ImageUtils.getAvatarOptions());
        }
        HideKeyboardLayout hideKeyboardLayout = (HideKeyboardLayout)findViewById(R.id.layout_hidekeyboard);
        hideKeyboardLayout.setCallBack(new HideKeyboardLayout.CallBack() {
            @Override
            public void onCallBack() {
                // Runs when the keyboard is hidden: closes the comment box and brings back the
                // bottom bar that the comment button hid.
                mCommentLayout.setVisibility(View.GONE);
                rl_bottom.setVisibility(View.VISIBLE);
            }
        });

        // Touching the comment list closes the comment box. The shared listener returns false, so
        // the list still scrolls.
        mRecyclerView.setOnTouchListener(mOnTouchListener);
        mViewpager = (MyViewPager)findViewById(R.id.viewpager);
        mViewpager.setAdapter(new PicAdapter());

        // The listener is registered after setCurrentItem, so the starting position, nonzero or
        // not, does not run onPageSelected: onCreate sets the fields of the video or album itself,
        // and only a swipe through an album selects a page.
        mViewpager.setCurrentItem(mCurrentPosition);
        mViewpager.setOnPageChangeListener(mOnPageChangeListener);

        // Returns false so the pager still gets the swipe. It also turns swiping back on after the
        // comment button turned it off.
        mViewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mCommentLayout.setVisibility(View.GONE);
                mOperateLayout.setVisibility(View.VISIBLE);
                mViewpager.setScrollble(true);
                return false;
            }
        });
    }

    /**
     * Loads the owner's details by uid for an album, or the video detail by vid otherwise. It then
     * reads the cached gift list and loads the comments. The comment request uses topId and
     * item_type, so both must be set before this runs.
     */
    private void initData() {
        //加载用户 头像、呢称等信息
        if (item_type == 2) {
            // The user result supplies only the uid and the head image. The like count shown comes
            // from the mVideo passed in.
            mRequest.loadDetailInfo(mUid, new ResultCallback<UserResult>() {
                @Override
                public void onCallback(UserResult result) {
                    if (result.isSuccess()) {
                        User user = result.getResult_data();
                        if (user != null) {
                            mUid = user.getUid();
                            String upCount = mVideo.getUp_count();
                            mLiveInfoTv.setText("精彩时刻\n" + upCount);
                            ImageLoader.getInstance().displayImage(user.getHead_image_url(), mUserHeadImg,
                                    ImageUtils.getAvatarOptions());
                        }
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            });
        } else {
            mRequest.videoDetail(mVid, new ResultCallback<LiveVideoResult>() {
                @Override
                public void onCallback(LiveVideoResult result) {
                    if (result.isSuccess()) {
                        // Replaces mVideo and mVodUrl with the server copy. Playback already
                        // started in onCreate from the earlier URL, so the new URL only matters to
                        // later calls such as a replay through onPlayPause.
                        mVideo = result.getResult_data();
                        if (mVideo != null) {
                            mUid = mVideo.getUid();
                            mVodUrl = mVideo.getVideo_url();

                            String click_num = mVideo.getClick_num();

                            mLiveInfoTv.setText("精彩视频\n" + click_num + "人");
                            mWatchCountTv.setText(click_num + "人看过");
                            ImageLoader.getInstance().displayImage(mVideo.getHead_image_url(), mUserHeadImg,
                                    ImageUtils.getAvatarOptions());
                        }
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            });
        }

        // The gift list is cached as JSON. Gson returns null for a missing or empty string, and
        // that case, like an empty array, triggers a fetch.
        String giftString = SpUtils.getGiftList();
        Gson gson = new Gson();
        mGifts = gson.fromJson(giftString, new TypeToken<List<Gift>>() {
        }.getType());
        if (mGifts == null || mGifts.size() == 0) {
            getGiftList();
        }

        getComments();
    }

    /**
     * Forum path only. A wait dialog covers the request. On success this does what onCreate does
     * on the other paths once the details are known: like state, playback and comments.
     */
    private void getVideoInfo(String vid) {
        showWaitDialog();
        mRequest.videoDetail(vid, new ResultCallback<LiveVideoResult>() {
            @Override
            public void onCallback(LiveVideoResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    mVideo = result.getResult_data();
                    if (mVideo != null) {
                        mUid = mVideo.getUid();
                        mVodUrl = mVideo.getVideo_url();
                        String click_num = mVideo.getClick_num();

                        mLiveInfoTv.setText("精彩视频\n" + click_num + "人");
                        mWatchCountTv.setText(click_num + "人看过");
                        ImageLoader.getInstance().displayImage(mVideo.getHead_image_url(), mUserHeadImg,
                                ImageUtils.getAvatarOptions());
                        // Once the uid is known, likes are kept under the same key as from the
                        // other entries.
                        upKey = mUid + "_3_" + mVid;
                        if (SpUtils.getUpNum(upKey) > 0) {
                            mLikeBtn.setSelected(true);
                        }
                        //播放视频
                        initVideoPlay();
                        // topId was set to the vid in onCreate before this request, so comments
                        // load for the right video.
                        getComments();
                    }
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Fetches the first 20 gifts. The result replaces mGifts, and onClick passes the list to the
     * gift dialog on every open, so a late reply still reaches the dialog next time.
     */
    private void getGiftList() {
        mRequest.getGiftList(0, 20, new ResultCallback<GiftResultList>() {
            @Override
            public void onCallback(GiftResultList result) {
                if (result.isSuccess()) {
                    mGifts = result.getResult_data();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Fetches the first 50 comments for the current item type and topId. Each success replaces the
     * adapter outright, so a reload after posting scrolls back to the top.
     */
    private void getComments() {
        mRequest.getCommentList(0, 50, String.valueOf(item_type), topId, "0", new ResultCallback<CommentResultList>() {
            @Override
            public void onCallback(CommentResultList result) {
                if (result.isSuccess()) {
                    List<Comment> comments = result.getResult_data();
                    mRecyclerView.setAdapter(new CommentAdapter(comments));
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });

    }


    /**
     * A swipe to another album entry moves all shared state to that entry: owner uid, topId, the
     * forced album type, the header text, the comments and the like state. Unlike onCreate, this
     * sets the like button both ways, because it may be showing the previous entry's state.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mVideo = mPicList.get(position);
            String headImageUrl = mVideo.getHead_image_url();
            String upCount = mVideo.getUp_count();
            mUid = mVideo.getUid();
            item_type = 2;
            topId = mVideo.getAlbum_id();
            mLiveInfoTv.setText("精彩时刻\n" + upCount);
            ImageUtils.getImageLoader().displayImage(headImageUrl, mUserHeadImg, ImageUtils.getAvatarOptions());
            // 加载评论内容
            getComments();
            dialog = null;

            upKey = mUid + "_3_" + topId;
            int upNum = SpUtils.getUpNum(upKey);
            if (upNum > 0) {
                mLikeBtn.setSelected(true);
            } else {
                mLikeBtn.setSelected(false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Shared by the comment list: hides the comment box and shows the operate bar again, then lets
     * the touch continue.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mCommentLayout.setVisibility(View.GONE);
            mOperateLayout.setVisibility(View.VISIBLE);
            return false;
        }
    };


    /**
     * Creates the player only once, so repeat calls keep the same instance. The container is
     * emptied first so the player's surface is its only child.
     */
    private void initStreamingPlayer() {
        if (mStreamingPlayer == null) {
            mVideoPlayerView.removeAllViews();

            mStreamingPlayer = new StreamingPlayer(this, mVideoPlayerView);
            mStreamingPlayer.init();
            mStreamingPlayer.setStreamingPlayerListener(this);
        }
    }

    /**
     * Does nothing if playback is already running. On a mobile network it plays only when the
     * saved "3gcanplayvideo" setting is true. Otherwise it plays whenever the URL is not empty.
     * When nothing plays, mIsPlayerStoped is left unchanged.
     */
    private void initVideoPlay() {

        initStreamingPlayer();
        if (!mStreamingPlayer.isPlaying()) {
            boolean mobileNetwork = AndroidUtils.isMobileNetwork(mContext);
            if (mobileNetwork) {
                boolean isPlayVideoBy3G = GPreferencesUtils.getBoolean(this, "3gcanplayvideo");
                if (isPlayVideoBy3G) {
                    mStreamingPlayer.play(mVodUrl, false, mPlayerLogPath);
                    mIsPlayerStoped = false;
                }
            } else if(!TextUtils.isEmpty(mVodUrl)){
                mStreamingPlayer.play(mVodUrl, false, mPlayerLogPath);
                mIsPlayerStoped = false;
            }
        }
    }


    @Override
    protected void onPlayPause() {
        LogUtils.d("onPlayPause son");
        if (isPlayerStoped()) {
            if (mStreamingPlayer != null) {
                mStreamingPlayer.play(mVodUrl, false, mPlayerLogPath);
            }
            mIsPlayerStoped = false;
            initSeekBarDura();
        } else {
            super.onPlayPause();
        }
    }

    /**
     * The tip overlay is changed through runOnUiThread, so this callback may run on the player's
     * own thread.
     */
    @Override
    public void onConnecting() {
        LogUtils.d("xx", "onConnecting");

        super.onConnecting();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTipLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPlaying() {
        LogUtils.d("xx", "onPlaying");
        super.onPlaying();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTipLayout.setVisibility(View.GONE);
                long endTime = System.currentTimeMillis();
                LogUtils.d("xx", "endTime:" + endTime);
                long betweenTime = endTime - startTime;
                LogUtils.d("xx", "betweenTime:" + betweenTime);
            }
        });
    }

    @Override
    protected void setPlayerTips() {
        super.setPlayerTips();
        if (mTipLayout.getVisibility() == View.GONE) {
            mTipLayout.setVisibility(View.VISIBLE);
        }
        mTipTv.setText("当前为2G/3G/4G网络,可以到设置页里开启允许哦!");
    }

    @Override
    public void onConnected() {
        super.onConnected();
        float resumeTime = getResumeTime();
        LogUtils.d("test", "time == " + resumeTime + " ," + mStreamingPlayer.isPlaying());
        if (mStreamingPlayer != null && resumeTime > 0) {
            mStreamingPlayer.seek(resumeTime);
        }
    }

    @Override
    public void onStoppedByEOF() {
        LogUtils.d("xx", "onStoppedByEOF");
        super.onStoppedByEOF();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGiftDialog != null && mGiftDialog.isShowing()) {
                    mGiftDialog.dismiss();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                mTipLayout.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                iv_close.setVisibility(View.GONE);
                mReplayLayout.setVisibility(View.VISIBLE);
                // Adds this view to the count for display only; nothing is sent. A click_num of
                // "12" shows "13人看过". Without the video's details the count is left as it is.
                if (mVideo != null) {
                    int click_num = StringUtils.toInt(mVideo.getClick_num()) + 1;
                    mWatchCountTv.setText(click_num+"人看过");
                }
            }
        });


    }

    @Override
    public void onStoppedByError() {
        super.onStoppedByError();
    }

    @Override
    public void onPlayTimeChanged(float currentTime) {
        super.onPlayTimeChanged(currentTime);
    }

    @Override
    public void allowPlay() {
        super.allowPlay();
        onPlayPause();
    }

    @Override
    protected void onPause() {
        if (mStreamingPlayer != null) {
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mLiveUserInfoView) {
            // Built once and then only shown again, so loadData runs once per owner until a page
            // change clears the dialog.
            if (dialog == null) {
                dialog = new AnchorInfoDialog(mContext, mRequest) {
                    @Override
                    public void onFollowed() {

                    }
                };
                dialog.loadData(mUid);
                dialog.setVid(mVid);
                if (item_type == 2) {
                    dialog.setReportType(ReportActivity.TypeEnum.PHOTO.getType());
                } else {
                    dialog.setReportType(ReportActivity.TypeEnum.VIDEO.getType());
                }
            }
            dialog.show();
        } else if (v == mShareBtn && mVideo != null) {
            // Without the video's details there is nothing to share yet.
            String nick = mVideo.getNick();
            String title = mVideo.getTitle();
            String shareTitle = "";
            String shareContent = "";
            // Album shares name the owner in the title and use a different text when the album has
            // no title. Video shares put the video title in the share title and the owner's nick
            // in the content.
            if (item_type == 2) {
                shareTitle = String.format(getResources().getString(R.string.pic_share_info_title), nick);
                if (TextUtils.isEmpty(title)) {
                    shareContent = String.format(getResources().getString(R.string.pic_no_title_share_info_content),
                            nick);
                } else {
                    shareContent = String.format(getResources().getString(R.string.pic_share_info_content), nick, title);
                }
            } else {
                shareTitle = String.format(getResources().getString(R.string.video_share_info_title), title);
                shareContent = String.format(getResources().getString(R.string.video_share_info_content), nick);
            }
            // An album shares its picture URL; a video shares its cover image.
            String shareImgUrl = item_type == 2 ? mVideo.getAlbum_url() : mVideo.getImage_url();
            String shareVidUrl = mVideo.getShare_url();
            ShareUtils.shareVideo(this, shareTitle, shareContent, shareImgUrl, shareVidUrl, mShareListener);
        } else if (v == mGiftBtn) {
            // Ignores repeat taps while the gift dialog is open.
            if (mGiftDialog != null && mGiftDialog.isShowing()) {
                return;
            }
            if (mGiftDialog == null) {
                // The dialog is built once. Its send hook reads mVideo at send time, so after a
                // swipe the gift goes to the current entry's owner. It sends one gift per request,
                // and no request is made until mVideo is known.
                mGiftDialog = new GiftDialog(this, mRequest) {
                    @Override
                    protected void onSendGift(String gid, Gift gift, boolean isHitCombo) {
                        super.onSendGift(gid, gift, isHitCombo);
                        ResultCallback<GiveGiftResult> callback = new ResultCallback<GiveGiftResult>() {
                            @Override
                            public void onCallback(GiveGiftResult result) {
                                if (result.isSuccess()) {
                                    ToastUtil.showToast(mContext, "礼物赠送成功", Toast.LENGTH_LONG);
                                    GiveGift giveGift = result.getResult_data();
                                    String user_coin = giveGift.getUser_coin();
                                    String user_coupon = giveGift.getUser_coupon();
                                    mGiftDialog.refreshData(user_coin, user_coupon);
                                } else if (result.getResult_code() == 11) {
                                    ToastUtil.showToast(mContext, "不能给自己送礼物哦", Toast.LENGTH_LONG);
                                } else {
                                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                                }
                            }
                        };
                        String giftNum = "1";
                        if (mVideo != null) {
                            mRequest.giveGift(mVideo.getUid(), gid, giftNum, callback);
                        }
                    }
                };
            }
            mGiftDialog.setData(mGifts);
            mGiftDialog.show();
        } else if (v == mLikeBtn) {
            // Likes can only be added. Once the server accepts one, a 1 is stored under upKey and
            // three floating hearts play. Nothing unlikes or clears the stored count.
            if (!mLikeBtn.isSelected()) {
                mRequest.addUp(item_type, topId, new ResultCallback<AddUpResult>() {
                    @Override
                    public void onCallback(AddUpResult result) {
                        if (result.isSuccess()) {
                            mLikeBtn.setSelected(true);
                            SpUtils.setUpNum(upKey, 1);
                            startLikeAnim(3);
                        } else {
                            ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        } else if (v == mCommentIb) {
            // Opening the comment box stops pager swipes and hides the bottom bar. A pager touch
            // or a keyboard-hide callback brings them back.
            mViewpager.setScrollble(false);
            mCommentLayout.setVisibility(View.VISIBLE);
            mCommentLayout.select();
            rl_bottom.setVisibility(View.GONE);
        } else if (v == mReplayImg) {
            onPlayPause();
        } else if (v == mBackTv) {
            finish();
        } else if (v == iv_close || v.getId() == R.id.iv_record_close) {
            finish();
        } else if (v == mShopBuyIv) {
            showProductDialog();
        }
    }


    /**
     * Only status code 200 from the share dialog counts as a finished share. The share is then
     * recorded on the server for the current type and topId.
     */
    private SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
            if (stCode == 200) {
                mRequest.addShareMsg(item_type, topId, platform, new ResultCallback<Result>() {
                    @Override
                    public void onCallback(Result result) {
                        if (result.isSuccess()) {
                            ToastUtil.showToast(mContext, "分享成功", Toast.LENGTH_LONG);
                        } else {
                            ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        }
    };


    /**
     * One ImageView per album entry, showing that entry's album_url. instantiateItem returns the
     * view itself, which is why isViewFromObject compares by identity.
     */
    private class PicAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPicList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setAdjustViewBounds(true);
            User picInfo = mPicList.get(position);
            String pic_url = picInfo.getAlbum_url();
            ImageUtils.getImageLoader().displayImage(pic_url, imageView);
            container.addView(imageView);
            return imageView;
        }

    }

    /**
     * 显示商品对话框
     */
    private void showProductDialog() {
        if (productDialog != null) {
            productDialog.show();
        } else if (productDialog == null) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_product, null);
            final LinearLayout loadLayout = (LinearLayout)inflate.findViewById(R.id.ll_loading);
            final ListView listview = (ListView)inflate.findViewById(R.id.listview);
            final ProgressBar progressBar = (ProgressBar)inflate.findViewById(R.id.progressBar);
            final TextView tv_tip = (TextView)inflate.findViewById(R.id.tv_tip);
            String json = new Gson().toJson(new Bean(mUid,mVid));
            mRequest.getProductListByIdAndVideoId(json, new ResultCallback<ProductList>() {
                @Override
                public void onCallback(ProductList result) {
                    if (result.status == 0){
                        listview.setVisibility(View.VISIBLE);
                        loadLayout.setVisibility(View.GONE);
                        ArrayList<Products> products = result.products;
                        if (products != null && products.size() != 0) {
                            ProductAdapter productAdapter = new ProductAdapter(products,true) {
                                @Override
                                protected void hideDialog() {
                                    if (productDialog != null && productDialog.isShowing()) {
                                        productDialog.dismiss();
                                    }
                                }
                            };
                            listview.setAdapter(productAdapter);
                        } else {
                            listview.setAdapter(new NoDataAdapter(mContext,0));
                        }
                    }else {
                        progressBar.setVisibility(View.GONE);
                        tv_tip.setText("获取数据失败");
                    }
                }
            });
            productDialog = new Dialog(mContext, R.style.MyDialogStyleBottom_FullsCreen);
            productDialog.show();
            Window window = productDialog.getWindow();
            WindowManager windowManager = window.getWindowManager();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full screen width and half the display height, anchored to the bottom, so the dialog
            // covers the lower half of the screen.
            lp.width = DamiTVAPP.getInstance().getMetrics().widthPixels;
            lp.height = windowManager.getDefaultDisplay().getHeight() / 2;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
            productDialog.setCanceledOnTouchOutside(true);
            productDialog.setContentView(inflate);
        }
    }

    private Dialog productDialog;

    /**
     * Gson writes the public field names as JSON keys, so renaming id or videoId changes the
     * request body.
     */
    static class Bean{
        public String id;
        public String videoId;
        public Bean(String id, String videoId) {
            this.id = id;
            this.videoId = videoId;
        }
    }

    /**
     * Sends the trimmed text from the comment box for the current item. On success the box is
     * cleared and the whole comment list reloads. On failure the server's message is shown.
     */
    private void addComment() {
        String content = mCommentLayout.getCommentEdit().getText().toString().trim();
        mRequest.addComment(String.valueOf(item_type), topId, content,
                "0", new ResultCallback<CommentResult>() {

                    @Override
                    public void onCallback(CommentResult result) {
                        if (result.isSuccess()) {
                            mCommentLayout.clear();
                            getComments();
                        } else {
                            ToastUtil.showToast(mContext, result.getResult_mag(), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Adds num floating images to the animation frame, each starting 300 ms after the one before.
     * For num 3 the offsets are 0, 300 and 600 ms. Each image removes itself when its animation
     * ends.
     */
    public void startLikeAnim(int num) {
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);

        for (int i = 0; i < num; i++) {
            final ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.img_like_float);
            iv.setLayoutParams(params);
            mAnimLikeFl.addView(iv);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_like_click);
            animation.setStartOffset(i * 300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The removal is posted, so it runs after the animation callback returns
                    // rather than while the frame is still dispatching it.
                    mAnimLikeFl.post(new Runnable() {
                        @Override
                        public void run() {
                            mAnimLikeFl.removeView(iv);
                        }
                    });
                }
            });
            iv.startAnimation(animation);
        }
    }


}
