/*
 * Collects a live room's title, cover image and category, saves them to the server, then opens the
 * camera live screen. onCreate runs initView, which wires the views and loads the saved product
 * list, and then initData, which fills the cover from saved values and asks the server for room
 * info when no share link is stored. Tapping start runs check, uploads a local cover if needed,
 * then calls updateAnchorHouse. On success it either reuses liveUrl or fetches a push token before
 * launching CameraLiveActivity. Category and linked products come back through onActivityResult,
 * and the share buttons reuse check and the same title and cover fields.
 */
package com.ellaro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.fragment.YSXDialogFragment;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.LiveInfoResult;
import com.ellaro.http.rs.PushTokenResult;
import com.ellaro.http.rs.SimpleResult;
import com.ellaro.model.Cate;
import com.ellaro.model.Products;
import com.ellaro.model.PushToken;
import com.ellaro.model.User;
import com.ellaro.recycleradapter.ImageViewAdapter;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.GPreferencesUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ShareUtils;
import com.ellaro.tools.SpUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.upload.ImageUploadManager;
import com.ellaro.view.BottomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qiniu.android.storage.UploadManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.List;

/** 直播封面设置界面 */
public class LiveInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private TextView mTvGetLivingCover;
	private TextView mStartLiveTv;
	private ImageView mHeaderBackImg;
	/**
	 * Path of the cropped cover that getBundleInfo writes to internal storage.
	 */
	private String mHeadImagePath;
	private ImageView mIvLivingCover;
    private EditText mEtLivingTitle;
    private CheckBox mCheckBox;
    private TextView mLiveTypeTv;
    private TextView mLinkLiveProductTv;
    private RecyclerView recyclerview;
    private ImageViewAdapter mAdapter;

    private ImageView iv_weixin;
    private ImageView iv_circle;
    private ImageView iv_qq;
    private ImageView iv_qzone;

    /**
     * Preference key holding 1 when the notice checkbox is ticked and 0 otherwise; it is written
     * at startup and on every toggle.
     */
    public static final String KEY_SEND_NOTICE = "send_notice";

    /**
     * Request codes that onActivityResult matches to tell a category result from a linked-product
     * result.
     */
    private static final int REQUEST_CODE_LIVE_CLASSIFY = 16; // 申请直播分类
    private static final int REQUEST_CODE_LINK_PRODUCT = 17;

    private User mUser;
    private DisplayImageOptions displayImageOptions;
    /**
     * Set to true once the cover bitmap from the server room info has loaded into the preview.
     */
    private boolean isComplete = false;

    private int anchorId;
    private long uploadFileLength;
    private String uploadFilePath;
    private int uploadLastOffset;
    private long uploadLastTimePoint;
    private UploadManager uploadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_info);
        displayImageOptions = new DisplayImageOptions.Builder()
                // 不缓存到内存中
                .cacheInMemory(false)
                // 不缓存到磁盘
                .cacheOnDisk(false)
                .build();

		// initView must run first because it sets mUser and uid, which initData reads for the
		// fallback cover and the room info request.
		initView();
		initData();
	}

    /**
     * Starts this screen without a request code, so nothing is returned to the caller.
     */
    public static void active(Context context) {
		Intent intent = new Intent(context, LiveInfoActivity.class);
		context.startActivity(intent);
	}

	private void initView() {
		setBackClick();
        recyclerview = (RecyclerView)findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(manager);
        // Products saved as a JSON array are parsed into a list for the horizontal strip; the same
        // parsing runs again when the link-product screen returns.
        String result = SpUtils.getProducts();
        List<Products> products = new Gson().fromJson(result, new TypeToken<List<Products>>() {
        }.getType());
        mAdapter = new ImageViewAdapter(products);
        recyclerview.setAdapter(mAdapter);
        mLiveTypeTv = (TextView) findViewById(R.id.tv_live_type);		/* 直播分类 */
        mLinkLiveProductTv = (TextView) findViewById(R.id.tv_link_live_product);

        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_circle = (ImageView) findViewById(R.id.iv_circle);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_qzone = (ImageView) findViewById(R.id.iv_qzone);

        mHeaderBackImg = (ImageView) findViewById(R.id.iv_back);
        mHeaderBackImg.setOnClickListener(this);
        /* 房间标题 */
        mEtLivingTitle = (EditText) findViewById(R.id.et);
        /* 直播封面 */
		mIvLivingCover = (ImageView) findViewById(R.id.iv_live_cover);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mIvLivingCover.getLayoutParams();
        // Makes the cover square at 35% of the screen width; for example, a screen 1080 px wide
        // gives 378 x 378 px.
        params.width = params.height = (int) (DamiTVAPP.getInstance().getMetrics().widthPixels * 0.35);
        mIvLivingCover.setLayoutParams(params);
		mTvGetLivingCover = (TextView) findViewById(R.id.tv_modify_cover);
        // Alpha 120 out of 255 leaves the modify-cover label background a little under half
        // opaque.
        mTvGetLivingCover.getBackground().setAlpha(120);
		mStartLiveTv = (TextView) findViewById(R.id.tv_start_live);

		mTvGetLivingCover.setOnClickListener(this);
        mLiveTypeTv.setOnClickListener(this);
        mLinkLiveProductTv.setOnClickListener(this);
		mStartLiveTv.setOnClickListener(this);
        iv_weixin.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.WEIXIN));
        iv_circle.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.WEIXIN_CIRCLE));
        iv_qq.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.QQ));
        iv_qzone.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.QZONE));


        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        mCheckBox.setOnCheckedChangeListener(this);

        // Stores the checkbox's starting state, so the preference matches the screen even if the
        // user never toggles it.
        GPreferencesUtils.putInt(mContext, KEY_SEND_NOTICE, mCheckBox.isChecked()?1:0);

        mUser = Controller.getInstance(mContext).getUser();
        // uid falls back to "0" when no user is logged in; the room info, save, upload key and
        // push token calls here all send it.
        uid = mUser == null ? "0" : mUser.getUid();
	}


    private void initData() {
        // A saved liveUrl lets the start flow skip fetching a push token.
        liveUrl = SpUtils.getLiveUrl();
        mImageUrl = SpUtils.getLiveImgUrl();
        LogUtils.e("live",mImageUrl);
        // The cover falls back from the saved live image to the user's avatar, and stays null when
        // no user is logged in.
        if (TextUtils.isEmpty(mImageUrl)){
            mImageUrl = mUser == null ? null : mUser.getHead_image_url();
        }
        ImageUtils.getImageLoader().displayImage(mImageUrl,mIvLivingCover,ImageUtils.getImgDisplayerOptions(AndroidUtils.dip2px(mContext,6)));
        share_url = SpUtils.getLiveSharedUrl();
        // Only when no share link is saved is the room info fetched; mLiveInfoResult then fills
        // share_url, the title and the cover.
        if (StringUtils.isEmpty(share_url)) {
            mRequest.getAnchorHouse(uid, mLiveInfoResult);
        }
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mTvGetLivingCover) {
            BottomDialog bottomDialog = new BottomDialog(mContext);
            bottomDialog.setVisibility(View.VISIBLE);
            bottomDialog.show();
            // Any click reported by the bottom dialog resets the cover to the current user's
            // avatar URL.
            bottomDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //设置当前登录的用户信息
                    User user = Controller.getInstance(mContext).getUser();
                    mImageUrl = user.getHead_image_url();
                    ImageLoader.getInstance().displayImage(mImageUrl, mIvLivingCover,ImageUtils.getAvatarOptions());//imageloader显示图片
                }
            });
		}
        else if (v == mStartLiveTv) {
			if (check()) {
                // The wait dialog is hidden by the upload failure, by a failed save, or by the
                // push token reply.
                showWaitDialog();
                // check() has already ensured mImageUrl is not empty. A value starting with "http"
                // is already a remote URL and is sent as it is; anything else, such as the file
                // path set by getBundleInfo, is uploaded first.
                if (mImageUrl.startsWith("http")) {
                    updateAnchorHouse();
                } else {
                    ImageUploadManager manager = new ImageUploadManager(mContext, mRequest);
                    // 获取缩略图key
                    String key = manager.getVideoThumbnailMd5Key(uid);
                    // 上传封面
                    manager.upload(mImageUrl, key, new ImageUploadManager.UploadCallBack() {
                        @Override
                        public void onComplete(String key, String imgUrl) {
                            // The uploaded URL replaces the local path, so the save request and
                            // mSimpleResult store the remote address.
                            mImageUrl = imgUrl;
                            updateAnchorHouse();
                        }

                        @Override
                        public void onFail() {
                            hideWaitDialog();
                        }
                    });
                }
			}
		}else if (v == mLiveTypeTv) {
            // 设置直播分类
            LiveclassifyActivity.actives(this, REQUEST_CODE_LIVE_CLASSIFY);
        }else if (v == mLinkLiveProductTv){// 关联产品
            LinkProductActivity.actives(this, REQUEST_CODE_LINK_PRODUCT);
        }
	}

    /**
     * title is filled only by check(). updateAnchorHouse sends the raw field text, while
     * mSimpleResult and the share buttons use this trimmed copy.
     */
    private String title;
    /**
     * Set only from the category screen's result; check() blocks both starting and sharing until
     * it is set.
     */
    private String typeId;
    private String uid;
    protected String liveUrl;
    /** 分享封面 */
    protected String mImageUrl;
    protected String share_url;

    /**
     * Validates title, cover and category in that order and shows a toast for the first failure
     * only. As a side effect it stores the trimmed title.
     */
    private boolean check() {
        title = mEtLivingTitle.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast(mContext, "请输入房间标题", Toast.LENGTH_LONG);
            return false;
        } else if (StringUtils.calcTextSize(title) > 50) {
            ToastUtil.showToast(mContext, "房间标题长度不能超过50个字符", Toast.LENGTH_LONG);
            return false;
        }

        if (TextUtils.isEmpty(mImageUrl)) {
            ToastUtil.showToast(mContext, "请上传直播封面图", Toast.LENGTH_LONG);
            return false;
        }
        if (TextUtils.isEmpty(typeId)) {
            ToastUtil.showToast(mContext, "请选择分类", Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }

    /**
     *  开始直播
     */
    private void updateAnchorHouse() {
        // Sends the fourth argument as the string "1"; the reply goes to mSimpleResult.
        mRequest.updateAnchorHouse(uid, mEtLivingTitle.getText().toString(), mImageUrl, String.valueOf(1), mSimpleResult);
    }

    /** 标题不能为空且最多输入30个字符，不能有换行 */
    private String checkTitle() {
        String text = mEtLivingTitle.getText().toString().trim();
        if (!TextUtils.isEmpty(text) && text.length() <= 30) {
            text = text.trim().replaceAll("\r|\n", "");
        } else {
            text = null;
        }
        return text;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The category branch needs non-null data and RESULT_OK. The product branch reloads the
        // saved products whatever the result code or data.
        if (data != null && requestCode == REQUEST_CODE_LIVE_CLASSIFY && resultCode == RESULT_OK) {
            // 获取直播分类
            Cate item = (Cate) data.getSerializableExtra("item");
            typeId = item.id;
            // The category id is also stored on Controller.
            Controller.getInstance(mContext).setCid(typeId);
            mLiveTypeTv.setText(item.name);
        }else if (requestCode == REQUEST_CODE_LINK_PRODUCT){
            // 获取保存的产品
            String result = SpUtils.getProducts();
            List<Products> products = new Gson().fromJson(result, new TypeToken<List<Products>>() {
            }.getType());

            mAdapter.changeData(products);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void getBundleInfo(Bitmap bitmap) {            // 获取裁剪后图片 设置为预览图
        // Every crop overwrites the same live_cover_.png in the app's files dir.
        mHeadImagePath = ImageUtils.saveBitmap(getFilesDir(), "live_cover_.png", bitmap);
        Uri uri = Uri.fromFile(new File(mHeadImagePath));
        String filePath = uri.toString();
        mTvGetLivingCover.setText(TextUtils.isEmpty(filePath) ? "拍摄封面" : "重新拍摄");
        // A local path, not an http URL, so the start flow uploads it before saving.
        mImageUrl = getFilesDir() + File.separator + "live_cover_.png";
        mIvLivingCover.setImageBitmap(bitmap);
    }

    private void showDialog() {
        // The confirm button closes this screen; the cancel handler is empty.
        YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(mContext)
                .setContent(getString(R.string.str_live_info_dialog_tips))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).create();

        Dialog dialog = dialogFragment.createDialog(mContext, null, false);
        dialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        GPreferencesUtils.putInt(mContext, KEY_SEND_NOTICE, isChecked?1:0);
    }

    /**
     * Each share button carries its target platform. A share is refused until check() passes, and
     * it then sends the current title, cover and share_url.
     */
    private class ShareOnClickListener implements View.OnClickListener {
        private SHARE_MEDIA media;
        public ShareOnClickListener(SHARE_MEDIA media) {
            this.media = media;
        }

        @Override
        public void onClick(View v) {
            if (!check()) {
                return;
            }
            //设置当前登录的用户信息
            User user = Controller.getInstance(mContext).getUser();
            String username = user.getNick();
            ShareUtils.shareUploadedVideo(LiveInfoActivity.this, media, username, title, mImageUrl, share_url);
        }
    }


    private ResultCallback<LiveInfoResult> mLiveInfoResult = new ResultCallback<LiveInfoResult>() {
        @Override
        public void onCallback(LiveInfoResult result) {
            hideWaitDialog();
            if (result.isSuccess()) {
                User info = result.getLiveInfo();
                share_url = info.getShare_url();
                String live_title = info.getTitle();
                // The server cover replaces what initData showed, falling back to the avatar when
                // it is empty.
                mImageUrl = info.getImage_url();
                mEtLivingTitle.setText(live_title);
                if (TextUtils.isEmpty(mImageUrl)){
                    mImageUrl = mUser == null ? null : mUser.getHead_image_url();
                }

                // Loads the cover at 100 x 100 and updates the preview only on success; a failed
                // load leaves the previous image in place.
                ImageSize imageSize = new ImageSize(100,100);
                ImageUtils.getImageLoader().loadImage(mImageUrl,imageSize, ImageUtils.getGiftImgOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        mIvLivingCover.setImageBitmap(bitmap);

                        isComplete = true;
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
            }
        }
    };


    /** 获取推拉流地址返回结果接口 */
    private ResultCallback<PushTokenResult> mPullTokenResult = new ResultCallback<PushTokenResult>() {
        @Override
        public void onCallback(PushTokenResult result) {
            hideWaitDialog();
            if (result.isSuccess()) {
                PushToken result_data = result.getResult_data();
                // Caches the publish URL, so a later save from this screen goes straight to the
                // camera screen.
                liveUrl = result_data.getPublish_url();
                CameraLiveActivity.active(mContext, liveUrl);
            } else {
                if (result.isNetworkErr()) {
                    ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        }
    };

    private ResultCallback<SimpleResult> mSimpleResult = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
            if (result.isSuccess()) {
                SpUtils.setLiveImgTitle(title);
                // Saves the cover URL that initData reads back through SpUtils.getLiveImgUrl next
                // time.
                SpUtils.setLiveImgUrl(mImageUrl);
                // A null liveUrl means no publish address is known yet, so one is fetched before
                // going live.
                if (liveUrl == null) {
                    mRequest.loadPushToken(uid, mPullTokenResult);
                }else{
                    CameraLiveActivity.active(mContext, liveUrl);
                }

            } else {
                if (result.isNetworkErr()) {
                    ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
                    hideWaitDialog();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    hideWaitDialog();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's references to the three request callbacks.
        if (mLiveInfoResult != null) {
            mLiveInfoResult = null;
        }
        if (mPullTokenResult != null) {
            mPullTokenResult = null;
        }
        if (mSimpleResult != null) {
            mSimpleResult = null;
        }
    }
}
