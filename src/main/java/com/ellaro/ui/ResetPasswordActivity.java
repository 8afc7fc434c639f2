/*
 * Lets a user set a new password after a verified SMS code: the phone and code come in through
 * actives, two password entries are checked on the device, and then the phone, code and both
 * entries go to the server. It reuses the registration layout, hiding the code views and using the
 * phone and password fields as the new and confirm password fields. On success it updates the
 * stored login when that login belongs to this phone, then opens WelcomeActivity.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.ellaro.model.User;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.tools.Validator;

public class ResetPasswordActivity extends BaseActivity {

	private EditText mNewPwdEt, mConfirmPwdEt;
	private String phone, userpwd, con_userpwd, smsCode;
	private Button mConfirmBtn;

	private static final String EXTRA_PHONE = "phone";
	private static final String EXTRA_SMS_CODE = "sms_code";
	
	/**
	 * Carries phone and smsCode as extras under the two keys above; onCreate reads them back into
	 * fields so the click handler can send them.
	 */
	public static void actives(Context context, String phone, String smsCode) {
		Intent intent = new Intent(context, ResetPasswordActivity.class);
		intent.putExtra(EXTRA_PHONE, phone);
		intent.putExtra(EXTRA_SMS_CODE, smsCode);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The registration layout is reused, so initView must hide its code views and reword the
		// remaining fields before the screen is usable.
		setContentView(R.layout.activity_register);
		phone = getIntent().getStringExtra(EXTRA_PHONE);
		smsCode = getIntent().getStringExtra(EXTRA_SMS_CODE);
		initView();
	}

	private void initView() {
		setBackClick();
		setBarTitle("重置密码");
		TextView phoneCodeTV = (TextView) findViewById(R.id.tv_phone_code);
		phoneCodeTV.setVisibility(View.GONE);
		TextView rightTv = (TextView) findViewById(R.id.tv_right_title);
		rightTv.setVisibility(View.GONE);
		// 获取验证码
		TextView getVerityCodeTv = (TextView) findViewById(R.id.tv);
		getVerityCodeTv.setVisibility(View.GONE);

		mConfirmBtn = (Button) findViewById(R.id.btn_Next);
		mConfirmBtn.setOnClickListener(this);
		mConfirmBtn.setText("完成");

		// The view with id et_phone holds the new password; its input type is switched to a masked
		// password so typed characters are hidden.
		mNewPwdEt = (EditText) findViewById(R.id.et_phone);
		mNewPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mNewPwdEt.setHint("请输入新密码");
		// The cast assumes the field sits in a LinearLayout; moving it under another parent in the
		// layout would throw ClassCastException here and at the confirm field.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mNewPwdEt.getLayoutParams();
		lp.leftMargin = AndroidUtils.dip2px(mContext, 20);
		mNewPwdEt.setLayoutParams(lp);

		mConfirmPwdEt = (EditText) findViewById(R.id.et_password);
		mConfirmPwdEt.setHint("请再次输入密码");
		LinearLayout.LayoutParams confirmLp = (LinearLayout.LayoutParams) mConfirmPwdEt.getLayoutParams();
		confirmLp.leftMargin = AndroidUtils.dip2px(mContext, 20);
		mConfirmPwdEt.setLayoutParams(confirmLp);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Checks run in order and stop at the first failure, each with its own toast: empty
		// password, bad length or blank, empty confirmation, then mismatch.
		if (v == mConfirmBtn) {
			userpwd = mNewPwdEt.getText().toString();
			con_userpwd = mConfirmPwdEt.getText().toString();
			if (TextUtils.isEmpty(userpwd)) {
				ToastUtil.showToast(mContext, "请填写密码", Toast.LENGTH_LONG);
				return;
			} else {
				// Length comes from StringUtils.calcTextSize, not String.length, and must lie in 6
				// to 30 inclusive, for example a size of 5 fails, and 6 passes unless
				// Validator.isBlank rejects it.
				int size = StringUtils.calcTextSize(userpwd);
				if (size < 6 || size > 30 || Validator.isBlank(userpwd)) {
					Toast.makeText(mContext, R.string.pw_length_err, Toast.LENGTH_LONG).show();
					return;
				}
			}
			if (TextUtils.isEmpty(con_userpwd)) {
				ToastUtil.showToast(mContext, "请确认密码", Toast.LENGTH_LONG);
				return;
			}
			// The comparison is exact and case-sensitive, so "Abc123" and "abc123" are rejected as
			// different.
			if (!userpwd.equals(con_userpwd)) {
				ToastUtil.showToast(mContext, "两次密码必须一致", Toast.LENGTH_LONG);
				return;
			}
			showWaitDialog();
			// The forgot-password type constant from RegisterActivity is sent as a string
			// alongside the code and both password entries.
			mRequest.checkCodeAndSave(phone, String.valueOf(RegisterActivity.TYPE_FORGOT_PASSWORD), smsCode, userpwd, con_userpwd,
					new ResultCallback<SimpleResult>() {
						@Override
						public void onCallback(SimpleResult result) {
							// On success the stored login of this phone takes the new password,
							// the user goes to WelcomeActivity and this screen closes. On failure
							// the server message is shown and the user stays here to retry.
							if (result.isSuccess()) {
								// Only a stored login whose username equals this phone gets the
								// new password, so a different stored account is left unchanged.
								User user = application.getStoredUser();
								if (phone.equals(user.getUsername())) {
									user.setUserpwd(userpwd);
									application.setUser(user);
								}
								ToastUtil.showToast(mContext, "重置密码成功!", Toast.LENGTH_LONG);
								Intent intent = new Intent(mContext, WelcomeActivity.class);
								startActivity(intent);
								finish();
							} else {
								ToastUtil.showToast(mContext, result.getMsg(mContext),
										Toast.LENGTH_LONG);
							}
						}
					});

		}
	}
}
