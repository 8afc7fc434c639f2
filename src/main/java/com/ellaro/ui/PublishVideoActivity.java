/*
 * Collects a title and cover image for a recorded video before it is marked ready for upload. The
 * cover starts as a thumbnail taken from the video file. It can be replaced by the user's head
 * image or by a bitmap delivered through getBundleInfo. picPath holds the current cover across
 * these paths. On confirm, a non-empty title is required, and the database row for the video path
 * is updated with title, cover, the PREPARED state and the activity id before the screen hands
 * over to RecordVideoListActivity.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.db.DbManager;
import com.ellaro.model.User;
import com.ellaro.model.Video;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.DateUtil;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.upload.UploadType;
import com.ellaro.view.BottomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @des 填充要发布的视频信息
 */
public class PublishVideoActivity extends BaseActivity {

    private static final String EXTRA_VIDEO_PATH = "videoPath";
    private static final String EXTRA_ACTIVITY_ID = "activity_id";
    private ImageView mVideoThumb;
    private TextView mChangeConverTv;
    private TextView mConfirmTv;
    private TextView mUseHeadTv;
    private EditText mTitleEt;

    private String videoPath;
    /**
     * Current cover: a local file path from the thumbnail or a saved bitmap, or the head image URL
     * after "use head" is tapped.
     */
    private String picPath;
    private String activityID;

    private LinkedBlockingQueue<Video> taskQueue = new LinkedBlockingQueue<>();

    /**
     * Passes the video path and activity id, both read back in onCreate.
     */
    public static void actives(Context context,String videoPath,String activityID) {
        Intent intent = new Intent(context,PublishVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH,videoPath);
        intent.putExtra(EXTRA_ACTIVITY_ID,activityID);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_video);
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        activityID= getIntent().getStringExtra(EXTRA_ACTIVITY_ID);
        initView();
        initCoverLayout();
    }

    private void initView() {
        setBackClick();
        setBarTitle("发布视频");
        mConfirmTv = (TextView) findViewById(R.id.tv_right_title);
        mChangeConverTv = (TextView) findViewById(R.id.tv_change_conver);
        mUseHeadTv = (TextView) findViewById(R.id.tv_use_head);
        mTitleEt = (EditText) findViewById(R.id.et_video_title);

        mVideoThumb = (ImageView) findViewById(R.id.iv_video_cover);
        picPath = AndroidUtils.getVideoThumbnail(mContext,videoPath);

        ImageLoader.getInstance().displayImage("file://"+picPath, mVideoThumb);

        mConfirmTv.setOnClickListener(this);
        mChangeConverTv.setOnClickListener(this);
        mUseHeadTv.setOnClickListener(this);

    }

    /**
     * Sizes the cover to half the screen width with a 1.29 aspect ratio, e.g. 1080 px wide gives
     * 540 by 418 (540 / 1.29 = 418.6, truncated).
     */
    private void initCoverLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;              // 屏幕宽度（像素）
        // A 5 dp gap on the right and bottom, converted to pixels for the layout params.
        int margin = AndroidUtils.dip2px(mContext,5);
        int width = (screenWidth/2);
        int height = (int) (width / 1.29f);
        LogUtils.d("xx","width="+width + ",height=" + height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
        mVideoThumb.setLayoutParams(lp);
        mVideoThumb.setPadding(0,0,0,0);
        mVideoThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mConfirmTv) {
            String title = mTitleEt.getText().toString().trim();
            // An empty or whitespace-only title blocks publishing, and the database is left
            // untouched.
            if (TextUtils.isEmpty(title)) {
                ToastUtil.showToast(mContext, "请输入视频标题", Toast.LENGTH_LONG);
            } else {
                // The row is found by videoPath and moves to the PREPARED state with the chosen
                // cover and activity id.
                DbManager.getInstance().updateDbTitleAndThumb(videoPath, title, picPath,UploadType.PREPARED.value(),activityID);

                LogUtils.e("active", activityID);
                RecordVideoListActivity.actives(mContext, activityID);
                finish();
            }
        } else if (v == mChangeConverTv) {
            BottomDialog dialog = new BottomDialog(mContext);
            dialog.show();
        } else if (v == mUseHeadTv) {
            //使用头像
            User user = Controller.getInstance(mContext).getUser();
            picPath  = user.getHead_image_url();
            ImageLoader.getInstance().displayImage(picPath,mVideoThumb);
        }
    }

    @Override
    protected void getBundleInfo(Bitmap coverBitmap) {
        String dataFormat = DateUtil.getDateFormat(System.currentTimeMillis(),"yyyyMMddHHmmss");
        String imgName = dataFormat + ".png";
        ImageUtils.saveBitmap(getFilesDir(), imgName,coverBitmap);
        picPath = getFilesDir() + File.separator + imgName;
        mVideoThumb.setImageBitmap(coverBitmap);

    }
}
