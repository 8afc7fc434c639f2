/*
 * First step of sign-up or forgot-password, chosen by the is_reg extra. In register mode the phone
 * and password are validated locally and then checked with the server through checkMobileAndPwd;
 * only if that succeeds is an SMS code requested. In forgot-password mode the password row is
 * hidden and a code is requested as soon as the phone passes validation. In both modes a
 * successful send opens RegisteSMSCodeActivity with phone, password and mode.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.SimpleResult;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.tools.Validator;

public class RegisterActivity extends BaseActivity {
    private static final String EXTRA_IS_REG = "is_reg";
    /**
     * Mode values shared with RegisteSMSCodeActivity, which compares against TYPE_REGISTER to pick
     * its own flow.
     */
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_FORGOT_PASSWORD = 2;
    private Button mNextBtn;
    private EditText mPhoneEt;
    private EditText mPwdEt;
    private TextView tv_phone_code;
    private LinearLayout mPwdLayout;

    private String phone;
    private String pw;
    private int is_reg;//1注册，2忘记密码


    public static void actives(Context context, int is_reg) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(EXTRA_IS_REG, is_reg);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // A missing extra gives -1, which is neither mode, so the title reads 忘记密码 yet the
        // password row stays visible and onClick takes the non-register branch.
        is_reg = getIntent().getIntExtra(EXTRA_IS_REG, -1);
        initView();

    }


    private void initView() {
        setBackClick();
        setBarTitle(is_reg == TYPE_REGISTER ? "新用户注册" : "忘记密码");
        findViewById(R.id.tv_right_title).setVisibility(View.GONE);
        mNextBtn = ((Button) findViewById(R.id.btn_Next));
        mPhoneEt = ((EditText) findViewById(R.id.et_phone));
        mPwdEt = ((EditText) findViewById(R.id.et_password));
        mNextBtn.setOnClickListener(this);
        tv_phone_code = ((TextView) findViewById(R.id.tv_phone_code));
        if (is_reg == TYPE_FORGOT_PASSWORD) {
            mPwdLayout = ((LinearLayout) findViewById(R.id.ll_pwd));
            tv_phone_code.setText("手机号");
            mPwdLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mNextBtn) {
            phone = mPhoneEt.getText().toString().trim();
            // Checks run in order and stop at the first failure, each with its own toast. The
            // password is read untrimmed and must be non-empty, have a calcTextSize between 6 and
            // 30 inclusive, and pass Validator.isCheckPw.
            if (is_reg == TYPE_REGISTER) {
                pw = mPwdEt.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(mContext, R.string.phone_not_empty, Toast.LENGTH_LONG).show();
                } else if (!Validator.isMobileNum(phone)) {
                    Toast.makeText(mContext, R.string.phone_error, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(pw)) {
                    Toast.makeText(mContext, R.string.pw_not_empty, Toast.LENGTH_LONG).show();
                } else if (StringUtils.calcTextSize(pw) < 6 || StringUtils.calcTextSize(pw) > 30) {
                    Toast.makeText(mContext, R.string.pw_length_err, Toast.LENGTH_LONG).show();
                } else if (!Validator.isCheckPw(pw)) {
                    Toast.makeText(mContext, R.string.pw_wrongful, Toast.LENGTH_LONG).show();
                } else {
                    //手机号和密码不能已经存在
                    showWaitDialog();
                    // The wait dialog opened here stays up across two chained requests:
                    // checkMobleCallback hides it only on failure, and sendSMSCallback hides it
                    // once the send finishes.
                    mRequest.checkMobileAndPwd(phone, pw, checkMobleCallback);
                }
            } else {
                // Forgot-password needs only a valid mobile number; pw is never assigned in this
                // mode, so it reaches RegisteSMSCodeActivity as null.
                if (!Validator.isMobileNum(phone)) {
                    Toast.makeText(mContext, R.string.phone_error, Toast.LENGTH_LONG).show();
                } else {
                    showWaitDialog();
                    mRequest.sendSMSToMobile(phone, is_reg, sendSMSCallback);
                }
            }

        }
    }

    //发送验证码
    private ResultCallback<SimpleResult> checkMobleCallback = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
            if (result.isSuccess()) {
                mRequest.sendSMSToMobile(phone, is_reg, sendSMSCallback);
            } else {
                hideWaitDialog();
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
            }
        }
    };
    /**
     * 验证码是否成功发送
     */
    private ResultCallback<SimpleResult> sendSMSCallback = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
            hideWaitDialog();
            if (result.isSuccess()) {
                // phone and pw are the fields set in onClick, so they hold the values that passed
                // validation.
                RegisteSMSCodeActivity.actives(mContext, phone, pw, is_reg);
            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
            }
        }
    };
}
