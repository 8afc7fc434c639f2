/*
 * Previews an image from a file path and publishes it with a caption. The file is decoded once in
 * onCreate for display. Tapping the publish text shows a wait dialog and uploads the file under an
 * md5 key derived from the current user's uid. When the upload completes, saveAlbumData stores the
 * record with the caption. The dialog closes on upload failure or when the save responds, and a
 * successful save returns to MainActivity.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.AlbumResult;
import com.ellaro.model.AlbumInfo;
import com.ellaro.tools.ToastUtil;
import com.ellaro.upload.ImageUploadManager;

public class PublishImageActivity extends BaseActivity {

    public static final String EXTRA_BITMAP = "bitmap";
    public static final String EXTRA_PATH = "path";
    private TextView mPublishTv;
    private String uploadFilePath;
    private ImageView mLiveCoverIv;
    private EditText mContentEt;
    private Bitmap bitmap;

    /**
     * Launches the screen with the image path under EXTRA_PATH.
     */
    public static void actives(Context context,String path) {
        Intent intent = new Intent(context, PublishImageActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_image);
        uploadFilePath = getIntent().getStringExtra(EXTRA_PATH);
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and the preview
        // then shows no image.
        bitmap = BitmapFactory.decodeFile(uploadFilePath);
        initView();
    }

    private void initView() {
        setBackClick();
        setBarTitle("发布图片");
        mPublishTv = (TextView) findViewById(R.id.tv_right_title);
        mPublishTv.setText("发布");
        mContentEt = (EditText) findViewById(R.id.et_content);
        mLiveCoverIv = (ImageView) findViewById(R.id.iv_live_cover);

        ViewGroup.LayoutParams layoutParams = mLiveCoverIv.getLayoutParams();
        DisplayMetrics metrics = DamiTVAPP.getInstance().getMetrics();
        // The cover takes 58% of screen height, e.g. 1920 px gives 1113 (1113.6 truncated by the
        // cast).
        layoutParams.height = (int) (metrics.heightPixels * 0.58);
        mLiveCoverIv.setLayoutParams(layoutParams);
        mLiveCoverIv.setImageBitmap(bitmap);

        // The activity itself is the listener; onClick calls super first so the base class still
        // handles its own views.
        mPublishTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mPublishTv) {
            showWaitDialog();
            ImageUploadManager uploadManager = new ImageUploadManager(mContext, mRequest);
            String uid = Controller.getInstance(mContext).getUser().getUid();
            // The key is computed from the uid before upload and is handed back in onComplete.
            String md5Key = uploadManager.getVideoThumbnailMd5Key(uid);
            uploadManager.upload(uploadFilePath, md5Key, new ImageUploadManager.UploadCallBack() {
                @Override
                public void onFail() {
                    // On failure only the dialog is closed; no message is shown and the screen
                    // stays open for another try.
                    hideWaitDialog();
                }

                @Override
                public void onComplete(String md5Key, String imgUrl) {
                    //上传成功
                    saveAlbumData(md5Key, imgUrl);
                }
            });

        }
    }

    /**
     * Stores the upload result under md5Key, with the caption trimmed of surrounding whitespace.
     */
    private void saveAlbumData(String md5Key, String imgUrl) {
        AlbumInfo album = new AlbumInfo();
        album.setImage_url(imgUrl);
        String publishContent = mContentEt.getText().toString().trim();
        mRequest.saveAlbumData(md5Key, publishContent, "", new ResultCallback<AlbumResult>() {
            @Override
            public void onCallback(AlbumResult result) {
                // Closed before the result is checked, so the dialog never outlives the response.
                hideWaitDialog();
                if (result.isSuccess()) {
                    ToastUtil.showToast(mContext, "上传成功！极速审核中...", Toast.LENGTH_LONG);
                    MainActivity.actives(mContext);
                    finish();
                } else {
                    // The error text comes from the response via getMsg.
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });

    }
}
