/*
 * Lets a user apply for identity verification: on creation it fetches the current verification
 * status and adapts the screen to it, then collects a real name, an ID number and photos of both
 * card sides. A tap on either card image opens a BottomDialog and records the side in isFront, and
 * the bitmap later handed to getBundleInfo is saved under that side's fixed file name. Submitting
 * runs a strict chain: validate the form, upload the front photo, upload the back photo, then send
 * both returned URLs with the form. One wait dialog spans the whole chain.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.SimpleResult;
import com.ellaro.http.rs.VerifiedAnchorResult;
import com.ellaro.model.User;
import com.ellaro.model.VerifiedAnchor;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.MD5Utils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.upload.ImageUploadManager;
import com.ellaro.view.BottomDialog;

import java.io.File;

public class VerifiedAnchorActivity extends BaseActivity {

    private Button mAgainCheckBtn;
    /**
     * Remote URLs returned by the two uploads. The front one is set before the back upload starts,
     * and verified() is the only reader of both.
     */
    private String mFontImgUrl;
    private String mBackImgUrl;

    private LinearLayout mProtocolLL;

    /**
     * Starts this screen with no extras, because everything it shows comes from the status request
     * in initData.
     */
    public static void actives(Context context) {
        Intent intent = new Intent(context, VerifiedAnchorActivity.class);
        context.startActivity(intent);
    }

    private EditText mNameEt, mNameCard;
    private ImageView mFrontImg, mVersoImg;
    private TextView mSubmitTv, mVerifiedInfoTv;
    private User mLoginUser;
    /** The uid the screen queries and submits for: "0" with no logged-in user. */
    private String userId;
    private ImageView mIdentityCardImg;
    private TextView mProtocolTv;
    private LinearLayout mContentLayout, mTwoCardLayout;
    /**
     * Local file paths of the saved card photos, set by getBundleInfo. Submit refuses to upload
     * until both are non-empty.
     */
    private String mFrontIdCardImageUrl;
    private String mBackIdCardImageUrl;
    private CheckBox checkBox;
    private String idCard;
    private String name;
    private String phone;
    private String type_id;


    /**
     * mLoginUser must be read before initData, which derives userId from it. initView must run
     * first because initLiveImageLayout and initData use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verified_anchor);
        mLoginUser = Controller.getInstance(mContext).getUser();
        initView();
        initLiveImageLayout();
        initData();
    }

    private void initView() {
        setBarTitle("申请认证");
        setBackClick();
        mFrontImg = (ImageView) findViewById(R.id.iv_front);
        mVersoImg = (ImageView) findViewById(R.id.iv_verso);
        TextView tvRightTitle = (TextView) findViewById(R.id.tv_right_title);
        tvRightTitle.setVisibility(View.GONE);
        mNameEt = (EditText) findViewById(R.id.et_name);
        mNameCard = (EditText) findViewById(R.id.et_identity_card);
        mVerifiedInfoTv = (TextView) findViewById(R.id.tv_verified_info);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
        mTwoCardLayout = (LinearLayout)findViewById(R.id.ll_two_card);
        mAgainCheckBtn = (Button) findViewById(R.id.btn_again_check);
        checkBox = (CheckBox) findViewById(R.id.cb_protocol);
        mProtocolTv = (TextView) findViewById(R.id.tv_protocol);
        mProtocolLL = (LinearLayout) findViewById(R.id.ll_protocol);
        mSubmitTv = (TextView) findViewById(R.id.tv_submit);
        iv_tip= (ImageView) findViewById(R.id.iv_tip);
        mFrontImg.setOnClickListener(this);
        mVersoImg.setOnClickListener(this);
        mSubmitTv.setOnClickListener(this);
        mAgainCheckBtn.setOnClickListener(this);
        mProtocolTv.setOnClickListener(this);
    }

    private void initData() {
        showWaitDialog();
        if (mLoginUser == null) {
            userId = "0";
        } else {
            userId = mLoginUser.getUid();
        }
        // Any successful result with data unlocks the name fields and shows the protocol row. The
        // numeric verified_anchor then picks the icon, text and tip image. Statuses 0, 1 and 2
        // also hide the form, and only 2 shows the button that brings it back.
        mRequest.checkVerified(userId, new ResultCallback<VerifiedAnchorResult>() {
            @Override
            public void onCallback(VerifiedAnchorResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    VerifiedAnchor result_data = result.getResult_data();
                    if (result_data != null) {
                        agreement_url = result_data.getAgreement_url();
                        // StringUtils.toInt converts the string status. A value other than 0, 1, 2
                        // or 9 keeps the default layout apart from the unlocked fields.
                        int verified_anchor = StringUtils.toInt(result_data.getVerified_anchor());
                        mNameEt.setEnabled(true);
                        mNameCard.setEnabled(true);
                        mProtocolLL.setVisibility(View.VISIBLE);
                        if (verified_anchor == 0) {
                            verifiedInfo(R.drawable.ic_checking, getString(R.string.str_identity_info_checking));
                            mContentLayout.setVisibility(View.GONE);
                            iv_tip.setImageResource(R.drawable.ic_wait_verify);

                        } else if (verified_anchor == 1) {
                            mContentLayout.setVisibility(View.GONE);
                            verifiedInfo(R.drawable.ic_check_pass, getString(R.string.str_identity_info_pass));
                            iv_tip.setImageResource(R.drawable.ic_verify_pass);
                        } else if (verified_anchor == 2) {
                            verifiedInfo(R.drawable.ic_checked_refuse, getString(R.string.str_identity_info_no_pass));
                            iv_tip.setImageResource(R.drawable.ic_verify_refuse);
                            mAgainCheckBtn.setVisibility(View.VISIBLE);
                            mContentLayout.setVisibility(View.GONE);
                        }else if(verified_anchor==9){
                            verifiedInfo(R.drawable.ic_checked_refuse, getString(R.string.str_identity_info_no_check));
                        }
                    }
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so the icon is first sized to its minimum
     * width and height. It is then placed left of the text with a 5 dp gap.
     */
    private void verifiedInfo(int iconRes, String text) {
        Drawable drawable = getResources().getDrawable(iconRes);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mVerifiedInfoTv.setCompoundDrawablePadding(AndroidUtils.dip2px(mContext, 5));
        mVerifiedInfoTv.setCompoundDrawables(drawable, null, null, null);
        mVerifiedInfoTv.setText(text);
    }


    /**
     * 设置身份证图片宽度和高度
     */
    private void initLiveImageLayout() {
        // Each card view takes half the screen width minus four margins, and the height follows
        // from a fixed 1.81 width-to-height ratio. For example, on a 1080 px screen with a 15 px
        // margin, width = 540 − 60 = 480 and height = (int)(480 / 1.81) = 265.
        int clientWidth = getResources().getDisplayMetrics().widthPixels;
        int margin = AndroidUtils.dip2px(mContext, 5);
        int width = (clientWidth / 2) - (4 * margin);
        int height = (int) (width / 1.81f);
        LogUtils.d("xx", "width=" + width + ",height=" + height);
        // Both card views share this one LayoutParams instance, so they always get the same size
        // and margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.leftMargin = margin;
        lp.topMargin = margin;
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
        mFrontImg.setLayoutParams(lp);
        mFrontImg.setPadding(0, 0, 0, 0);
        mVersoImg.setLayoutParams(lp);
        mVersoImg.setPadding(0, 0, 0, 0);
    }

    @Override
    protected boolean hasNeedCut() {
        return false;
    }

    /**
     * Set on each card tap and read later in getBundleInfo to decide which side the incoming
     * bitmap belongs to. Only the most recent tap counts.
     */
    private boolean isFront = false;
    protected String agreement_url;
    private ImageView iv_tip;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mFrontImg) {
            BottomDialog dialog=new BottomDialog(mContext);
            dialog.show();
            isFront = true;
        } else if (v == mVersoImg) {
            BottomDialog dialog=new BottomDialog(mContext);
            dialog.show();
            isFront = false;
        } else if (v == mAgainCheckBtn) {
            // Lets a rejected user reopen the hidden form to apply again.
            mAgainCheckBtn.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        } else if (v == mSubmitTv) {

            // Checks run in this order and stop at the first failure, each with its own toast:
            // protocol ticked, name present, name size at most 40 as measured by
            // StringUtils.calcTextSize, ID number present, and both card photos saved.
            if (!checkBox.isChecked()) {
                ToastUtil.showToast(mContext, R.string.agree_identity_protocol, Toast.LENGTH_LONG);
            } else {
                name = mNameEt.getText().toString().trim();
                idCard = mNameCard.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(mContext, "真实姓名不能为空!", Toast.LENGTH_LONG);
                } else if (StringUtils.calcTextSize(name) > 40) {
                    Toast.makeText(mContext, "姓名长度不超过40个字符", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(idCard)) {
                    ToastUtil.showToast(mContext, "身份证号不能为空!", Toast.LENGTH_LONG);
                } else if (TextUtils.isEmpty(mFrontIdCardImageUrl) || TextUtils.isEmpty(mBackIdCardImageUrl)) {
                    ToastUtil.showToast(mContext, "请上传身份证正反面!", Toast.LENGTH_LONG);
                } else {
                    showWaitDialog();
                    //上传正面
                    String uploadKey = MD5Utils.getMD5String(userId + "_identity_1");
                    ImageUploadManager uploadManager = new ImageUploadManager(mContext, mRequest);
                    // The chain continues to uploadBackImg only on success. On failure the dialog
                    // is hidden and nothing is sent to the verification request.
                    uploadManager.upload(mFrontIdCardImageUrl, uploadKey, new ImageUploadManager.UploadCallBack() {
                        @Override
                        public void onFail() {
                            ToastUtil.showToast(mContext, "图片上传失败", Toast.LENGTH_LONG);
                            hideWaitDialog();
                        }

                        @Override
                        public void onComplete(String key, final String imageUrl) {
                            mFontImgUrl = imageUrl;
                            uploadBackImg();
                        }
                    });
                }
            }
        } else if (v == mProtocolTv) {
            Intent intent = new Intent(mContext, ForumActivity.class);
            // agreement_url holds null until the status request returns data, so the opened page
            // gets whatever was received by then.
            intent.putExtra("url", agreement_url);
            intent.putExtra("title", "认证协议");
            startActivity(intent);
        }
    }

    /**
     * Second link of the submit chain. It is called only after the front upload completed, so
     * mFontImgUrl is already set, and its success hands over to verified().
     */
    private void uploadBackImg() {
        //上传反面
        String uploadKey = MD5Utils.getMD5String(userId + "_identity_2");
        ImageUploadManager uploadManager = new ImageUploadManager(mContext, mRequest);
        uploadManager.upload(mBackIdCardImageUrl, uploadKey, new ImageUploadManager.UploadCallBack() {
            @Override
            public void onFail() {
                ToastUtil.showToast(mContext, "图片上传失败", Toast.LENGTH_LONG);
                hideWaitDialog();
            }

            @Override
            public void onComplete(String key, final String imageUrl) {
                mBackImgUrl = imageUrl;
                verified();
            }
        });
    }

    /**
     * Final link of the chain: it sends the form fields with the two uploaded URLs. The wait
     * dialog opened at submit is closed here whatever the result, and the screen closes only on
     * success, so a failed submit can be retried.
     */
    private void verified() {
        mRequest.verified(userId, name, idCard, mFontImgUrl, mBackImgUrl, "", "", type_id, phone, new ResultCallback<SimpleResult>() {
            @Override
            public void onCallback(SimpleResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    ToastUtil.showToast(mContext, "提交成功", Toast.LENGTH_LONG);
                    finish();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    protected void getBundleInfo(Bitmap bitmap) {
        // Each side is written to its own fixed file in getFilesDir, so a new photo of that side
        // replaces the previous file and the stored path stays the same. The preview shows the
        // bitmap directly.
        if (isFront) {
            ImageUtils.saveBitmap(getFilesDir(), "id_card_front_.png", bitmap);
            mFrontIdCardImageUrl = getFilesDir() + File.separator + "id_card_front_.png";
            mFrontImg.setImageBitmap(bitmap);
        } else {
            ImageUtils.saveBitmap(getFilesDir(), "id_card_back_.png", bitmap);
            mBackIdCardImageUrl = getFilesDir() + File.separator + "id_card_back_.png";
            mVersoImg.setImageBitmap(bitmap);
        }
    }

}
