/*
 * Common base for the app's activities. onCreate sets up the shared Request, context and
 * application fields and notifies the push agent. onStart tags requests with the activity's class
 * name, and onStop asks mRequest to cancel this activity's requests. It also provides title and
 * back-button helpers, a reusable wait dialog, and an onActivityResult that sends login results to
 * onLoginRefresh and photo results to getBundleInfo. Subclasses adjust this through hasNeedCut,
 * getBundleInfo and onLoginRefresh.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.http.Request;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.view.BottomDialog;
import com.ellaro.view.WaitDialog;
import com.umeng.message.PushAgent;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private final static String TAG = BaseActivity.class.getSimpleName();
    protected String mTag;
    /**
     * 默认的网络线程池线程数量
     * 
     * @return
     */
    protected int defaultNetworkThreadPoolSize() {
        return 3;
    }

    /**
     * 标识是否需要对选中的照片做剪切处理
     * 
     * @return
     */
    protected boolean hasNeedCut() {
        return true;
    }

    /**
     * 是否本页面有文件需要在退出时候进行上传
     * 
     * @return true 有文件需要 false 没有需要进行上传的
     */
    protected boolean hasFileUploaded() {
        return false;
    }

    /**
     * Assigned in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    public Request mRequest;
    private WaitDialog waitDialog;
    public Context mContext;
    /**
     * Request code for a login result; gallery (2), crop (3) and camera (4) use literal codes in
     * onActivityResult.
     */
    private static final int LOGIN_CODE = 0xf5;

    public DamiTVAPP application;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        mRequest = Request.getInstance(this);
        mContext = this;

        application = (DamiTVAPP) this.getApplication();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        mTag = getClass().getSimpleName();
        LogUtils.e("circleLife", mTag + "oncreate");
    }

    @Override
    protected void onDestroy() {
        LogUtils.e("circleLife", mTag + "ondestory");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setting the tag on every start pairs with the cancel in onStop, so each visible period
        // has its own tagged requests.
        mRequest.setRequestTag(getClass().getSimpleName());
        LogUtils.e("circleLife", mTag + "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        mRequest.cancel(this);
        LogUtils.e("circleLife", mTag + "onStop");
    }

    public void setBarTitle(String title) {
        TextView mMidTitle = (TextView) findViewById(R.id.tv_mid_title);
        mMidTitle.setText(title);
    }

    private ImageView mBackImg;

    public void setBackClick() {
        // Needs a layout with iv_back. onClick sends it to onBackPressed, so subclasses that
        // override onClick must call super, as AnotherUserCenterActivity2 does.
        mBackImg = (ImageView) findViewById(R.id.iv_back);
        mBackImg.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult code = " + requestCode);
        // The subclass's choice decides whether gallery and camera images go straight to
        // getBundleInfo or through a crop first.
        boolean hasNeedCut = hasNeedCut();
        if (requestCode == LOGIN_CODE) {
            if (resultCode == RESULT_OK) {
                onLoginRefresh(true);
            } else {
                onLoginRefresh(false);
            }
        } else if (requestCode == 2) {
            // Gallery pick (code 2): missing data or a missing uri is ignored. Without cropping,
            // the scaled bitmap goes to getBundleInfo; with cropping, the crop activity is started
            // with code 3, and its result comes back here.
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }

                if (!hasNeedCut) {// 不需要编辑照片的情况 直接返回
                    Bitmap photo = ImageUtils.scaleBitmapSize(this, uri);
                    if (photo != null) {
                        getBundleInfo(photo);
                    }
                    return;
                } else {// 需要进行编辑
                    Intent croIntent = ImageUtils.startPhotoZoom(mContext, uri);
                    startActivityForResult(croIntent, 3);
                }
            }

        } else if (requestCode == 4 && resultCode == RESULT_OK) {// 拍照返回
            // Camera result (code 4, RESULT_OK only): the image is read from
            // BottomDialog.photoUri, which must be set before the camera starts.
            if (!hasNeedCut) {
                Bitmap photo = ImageUtils.scaleBitmapSize(this, BottomDialog.photoUri);
                if (photo != null) {
                    getBundleInfo(photo);
                }
                return;
            } else {
                Intent croIntent = ImageUtils.startPhotoZoom(mContext, BottomDialog.photoUri);
                startActivityForResult(croIntent, 3);
            }
        } else if (requestCode == 3 && data != null) {
            // The crop result carries the bitmap in its extras under "data".
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = (Bitmap) extras.getParcelable("data");
                if (photo != null) {
                    getBundleInfo(photo);
                }
            }
        }

        // Reached for every result except the early returns in the gallery and camera branches,
        // which skip the super call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * base中预留用于回调的方法
     * 
     * @param data 选取或剪切照片后返回的图片
     */
    protected void getBundleInfo(Bitmap data){
        
    }

    public void onLoginRefresh(boolean success) {

    };

    @Override
    public void onClick(View v) {
        if (v == mBackImg) {
            onBackPressed();
        }
    }

    public void showWaitDialog() {
        // Does nothing while finishing. Otherwise one dialog is created lazily and reused, and the
        // isShowing check stops a second show.
        if (isFinishing()) {
        } else {
            LogUtils.d(TAG, "showWaitDialog");

            if (waitDialog == null) {
                waitDialog = new WaitDialog(this);
            }
            if (!waitDialog.isShowing()) {
                waitDialog.show();
            }
        }
    }

    public void hideWaitDialog() {
        LogUtils.d(TAG, "hideWaitDialog");

        // The dialog is dropped after dismiss, so the next showWaitDialog creates a new one; a
        // call with no dialog showing does nothing.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

}
