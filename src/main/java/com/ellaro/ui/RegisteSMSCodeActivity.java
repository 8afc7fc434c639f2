/*
 * Second step of sign-up or password reset. It takes a phone number, password and mode from its
 * Intent, starts a one-minute resend countdown at once, and checks the 4-character code the user
 * types. When is_reg equals RegisterActivity.TYPE_REGISTER, the code is checked and the account
 * saved, then the same phone and password log in and the user moves on to RecommendFousActivity.
 * Any other mode checks the code alone and passes phone and code to ResetPasswordActivity.
 * MyCountDown disables the resend button while it ticks and re-enables it on finish or when a
 * resend fails.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.SimpleResult;
import com.ellaro.http.rs.UserResult;
import com.ellaro.model.User;
import com.ellaro.tools.ToastUtil;

/**
 * 验证码校验的界面
 */
public class RegisteSMSCodeActivity extends BaseActivity {
    private static final int ERROR_USER_ALREADY_FORBIDDEN = 1102;//账号被禁
    private static String EXTRA_PHONE = "phone";
    private static String EXTRA_PASSWORD = "passwrod";
    private static String EXTRA_IS_REG = "is_reg";

    private TextView mNextTv;
    private EditText mSmsCodeEt;
    private Button mSmsCodeBtn;
    private TextView mPhoneInfoTv;

    private long timeCount = 60 * 1000;
    private long intervalTime = 1000;
    private MyCountDown myCountDown;
    private String phone;
    private String passwrod;
    private String smsCode;
    private int is_reg;//1:注册验证码 2：重置验证码

    public static void actives(Context context, String phone, String passwrod, int is_reg) {
        Intent intent = new Intent(context, RegisteSMSCodeActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_PASSWORD, passwrod);
        intent.putExtra(EXTRA_IS_REG, is_reg);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe_sms_code);
        phone = getIntent().getStringExtra(EXTRA_PHONE);
        passwrod = getIntent().getStringExtra(EXTRA_PASSWORD);
        // A missing extra yields -1, which is not TYPE_REGISTER, so such a launch behaves as
        // password reset, with the title 重置密码 and the checkCode path.
        is_reg = getIntent().getIntExtra(EXTRA_IS_REG, -1);
        initView();
        // The timer starts as soon as the screen opens, since the previous screen has just sent a
        // code, so the resend button stays disabled for the first minute.
        myCountDown = new MyCountDown(timeCount, intervalTime);
        myCountDown.start();

    }
    private void initView() {
        setBackClick();
        setBarTitle(is_reg == RegisterActivity.TYPE_REGISTER ? "新用户注册" : "重置密码");
        mNextTv = ((TextView) findViewById(R.id.tv_right_title));
        mNextTv.setText("下一步");
        mNextTv.setOnClickListener(this);
        mPhoneInfoTv = ((TextView) findViewById(R.id.tv_phone_info));
        mPhoneInfoTv.setText("已发送验证码到" + phone);
        mSmsCodeEt = ((EditText) findViewById(R.id.et_sms_code));
        mSmsCodeBtn = ((Button) findViewById(R.id.btn_sms_code));
        mSmsCodeBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mNextTv) {
            // The code is trimmed, then must be non-empty and exactly 4 characters long. For
            // example, " 1234 " passes as "1234", while "123" shows the 4-digit toast and sends
            // nothing.
            smsCode = mSmsCodeEt.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.showToast(mContext, "验证码不能为空!", Toast.LENGTH_LONG);
            } else if (smsCode.length() != 4) {
                ToastUtil.showToast(mContext, "验证码必须是4位数字!", Toast.LENGTH_LONG);
            } else {
                showWaitDialog();
                if (is_reg == RegisterActivity.TYPE_REGISTER) {//注册
                    //校验短信验证码
                    checkCodeAndSave();
                } else {
                    checkCode();
                }
            }
        } else if (v == mSmsCodeBtn) {
            // Restarting the countdown disables the button again for a minute; if the send fails,
            // sendSMSCallback ends the countdown early so the user can retry.
            myCountDown.start();
            mRequest.sendSMSToMobile(phone, is_reg, sendSMSCallback);
        }
    }

    /**
     * 校验验证码，手机号没有密码
     */
    public void checkCode() {
        mRequest.checkSMSCode(phone, smsCode, new ResultCallback<SimpleResult>() {
            @Override
            public void onCallback(SimpleResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    ResetPasswordActivity.actives(mContext, phone, smsCode);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Checks the code and saves the account in one request, passing is_reg as a string and an
     * empty fifth argument. Success does not finish this screen; it starts a login with the same
     * phone and password, and mUserCallback handles the result.
     */
    private void checkCodeAndSave() {
        mRequest.checkCodeAndSave(phone, String.valueOf(is_reg), smsCode, passwrod, "", new ResultCallback<SimpleResult>() {
            @Override
            public void onCallback(SimpleResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    ToastUtil.showToast(mContext, "注册成功", Toast.LENGTH_LONG);
                    User user = new User();
                    user.setUsername(phone);
                    user.setUserpwd(passwrod);
                    mRequest.login(user, mUserCallback);

                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }


    /**
     * 验证码是否成功发送
     */
    private ResultCallback<SimpleResult> sendSMSCallback = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
            // Calling onFinish directly resets the button text, colour and enabled state and
            // cancels the running timer, so a resend can be tried immediately.
            if (!result.isSuccess()) {//重试
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                if (myCountDown != null) {
                    myCountDown.onFinish();
                }
            }
        }
    };
    /**
     * Each tick shows the whole seconds left by integer division; for example, 42300 ms remaining
     * gives "42后重新获取验证码".
     */
    private class MyCountDown extends CountDownTimer {
        public MyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override//计时过程
        public void onTick(long millisUntilFinished) {
            mSmsCodeBtn.setText(millisUntilFinished / 1000 + "后重新获取验证码");
            mSmsCodeBtn.setEnabled(false);
            mSmsCodeBtn.setBackgroundColor(getResources().getColor(R.color.color_code_btn));
        }

        @Override//计时完毕的方法
        public void onFinish() {
            mSmsCodeBtn.setEnabled(true);
            mSmsCodeBtn.setText("重新获取验证码");
            mSmsCodeBtn.setBackgroundColor(getResources().getColor(R.color.theme_color));
            myCountDown.cancel();
        }
    }

    //登录回调
    private ResultCallback<UserResult> mUserCallback = new ResultCallback<UserResult>() {
        @Override
        public void onCallback(UserResult result) {
            hideWaitDialog();
            // The returned user is completed with the phone and password entered earlier and
            // stored in the application object. The reward tip then shows and this screen closes
            // behind RecommendFousActivity.
            if (result.isSuccess()) {
                User u = result.getUser();
                u.setUserpwd(passwrod);
                u.setUsername(phone);
                application.setUser(u);
                ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.reward_tips), Toast.LENGTH_LONG);
                RecommendFousActivity.actives(mContext);
                finish();
            } else {
                // Failures are checked in order: network error first, then result code 1029 (the
                // account_and_pw_not_exist string), then the forbidden-account code, and otherwise
                // the server message.
                if (result.isNetworkErr()) {
                    ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
                } else if (result.getResult_code() == 1029) {
                    ToastUtil.showToast(mContext, R.string.account_and_pw_not_exist, Toast.LENGTH_SHORT);
                } else if (result.getResult_code() == ERROR_USER_ALREADY_FORBIDDEN) {
                    ToastUtil.showToast(mContext, "你的账号已被禁用，可通过官方微信与我们联系", Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so onTick does not update the button after the screen is destroyed.
        myCountDown.cancel();
    }
}
