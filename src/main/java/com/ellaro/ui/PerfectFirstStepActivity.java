/*
 * First step of completing a profile: the user picks a sex, an avatar and a nickname, and the
 * nickname is checked with the server before the flow moves on. initView pre-fills the avatar and
 * nickname from the logged-in user and checks the girl button. Because the listener is already
 * attached, that check fires onCheckedChanged and sets the isBoy and isGirl flags. When
 * getBundleInfo receives a bitmap, it saves the bitmap and records its path. Next builds a new
 * User from the sex, nickname and uploadFilePath and hands it to PerfectSecondStepActivity; the
 * logged-in user is not changed here.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.SimpleResult;
import com.ellaro.model.User;
import com.ellaro.tools.AnimationUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.BottomDialog;
import com.ellaro.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class PerfectFirstStepActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    private RadioButton mBoyRb;
    private RadioButton mGirlRb;
    private CircleImageView mUserHeadImg;
    private TextView mNextTv;
    private EditText mNickEt;

    /**
     * Holds either the stored remote avatar URL or the local file path written by getBundleInfo,
     * and stays null if neither is set; it becomes the new user's head_image_url.
     */
    private String uploadFilePath;

    /**
     * Set together by checkBoy and checkGirl; only isBoy is read when the user is built.
     */
    private boolean isBoy;
    private boolean isGirl;

    private User loginUser;

    public static void actives(Context context) {
        Intent intent = new Intent(context, PerfectFirstStepActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_first_step);
        initView();
    }

    private void initView() {

        mRadioGroup = (RadioGroup) findViewById(R.id.rg_sex);
        mRadioGroup.setOnCheckedChangeListener(this);

        mBoyRb = (RadioButton) findViewById(R.id.rb_boy);
        mGirlRb = (RadioButton) findViewById(R.id.rb_girl);

        mUserHeadImg  = (CircleImageView) findViewById(R.id.iv_head);
        mNextTv = (TextView) findViewById(R.id.tv_next);
        mNickEt = (EditText) findViewById(R.id.et_nick);

        mNextTv.setOnClickListener(this);
        mUserHeadImg.setOnClickListener(this);

        loginUser = Controller.getInstance(mContext).getUser();
        String head_image_url = loginUser.getHead_image_url();
        String nick = loginUser.getNick();

        // A non-empty stored avatar URL is the path carried forward until a new picture replaces
        // it.
        if (!TextUtils.isEmpty(head_image_url)) {
            uploadFilePath = head_image_url;
            ImageLoader.getInstance().displayImage(head_image_url, mUserHeadImg, ImageUtils.getAvatarOptions());
        }
        if (!TextUtils.isEmpty(nick))
            mNickEt.setText(nick);

        // The listener is attached before this call, so it fires onCheckedChanged: girl is the
        // default, and the flags start as isBoy false and isGirl true.
        mGirlRb.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        group.getChildAt(checkedId);
        // Any id other than the boy button's, including -1 when the group is cleared, is handled
        // as girl.
        if (checkedId == mBoyRb.getId()) {
            checkBoy();
        } else {
            checkGirl();
        }
    }

    private void checkBoy() {
        // The chosen button plays the grow animation and the other button plays the out animation.
        AnimationUtils.increasePropertyAnimation(mContext, mBoyRb);
        setBoy(true);
        setGirl(false);
        AnimationUtils.OutPropertyAnimation(mContext, mGirlRb);
    }

    private void checkGirl() {
        AnimationUtils.increasePropertyAnimation(mContext, mGirlRb);
        setGirl(true);
        setBoy(false);

        AnimationUtils.OutPropertyAnimation(mContext, mBoyRb);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mNextTv) {
            // Trimmed, so input made only of spaces counts as empty.
            final String nick = mNickEt.getText().toString().trim();
            if (TextUtils.isEmpty(nick)) {
                ToastUtil.showToast(mContext, "给自己起一个拉轰的昵称吧~", Toast.LENGTH_LONG);
            } else {
                showWaitDialog();
                // The flow moves on only after a successful nickname check; otherwise the server
                // message is toasted.
                mRequest.checkNickname(null, nick, new ResultCallback<SimpleResult>() {
                    @Override
                    public void onCallback(SimpleResult result) {
                        hideWaitDialog();
                        if (result.isSuccess()) {
                            User user = new User();
                            // Sex is encoded as "1" for boy and "0" for anything else.
                            user.setSex(isBoy?"1":"0");
                            user.setNick(nick);
                            user.setHead_image_url(uploadFilePath);
                            // This User carries only sex, nickname and avatar; the next step adds
                            // uid, region and birthday.
                            PerfectSecondStepActivity.actives(mContext, user);
                        } else {
                            ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        } else if (v == mUserHeadImg) {
            BottomDialog dialog=new BottomDialog(mContext);
            dialog.show();
        }
    }

    @Override
    protected void getBundleInfo(Bitmap bitmap) {
        // A fixed file name in the app files directory, so each new picture overwrites the last;
        // the path on the next line is built to match it.
        ImageUtils.saveBitmap(getFilesDir(), "user_head_" + ".png", bitmap);
        uploadFilePath = getFilesDir() + File.separator + "user_head_" + ".png";
        mUserHeadImg.setImageBitmap(bitmap);
    }

    public boolean isBoy() {
        return isBoy;
    }

    public void setBoy(boolean boy) {
        isBoy = boy;
    }

    public boolean isGirl() {
        return isGirl;
    }

    public void setGirl(boolean girl) {
        isGirl = girl;
    }
}
