/*
 * Collects a user name and password, rejects input where either is blank after trimming, and sends
 * them through mRequest.login. The login button and the keyboard's Go action on the password field
 * both lead to login(). The reply arrives in mUserCallback. On success it stores the returned user
 * on the application with the typed credentials attached, sets result code 10 and finishes.
 * Otherwise it shows a toast chosen by network state or result code. login() writes userName and
 * pw and the callback reads them, so each reply is paired with the values from the latest submit.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.UserResult;
import com.ellaro.model.User;
import com.ellaro.tools.ToastUtil;

public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private EditText mUserNameEt;
    private EditText mPassWordEt;
    private TextView mForgetPasswordTv;
    private Button mLoginBtn;
    /**
     * Trimmed values from the latest login() call; the callback copies them onto the user the
     * server returns.
     */
    private String pw;
    private String userName;
    private static final int ERROR_USER_ALREADY_FORBIDDEN = 1102;
    private TextView mRegisterTv;

    protected String open_id;

    public static void actives(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {

        setBarTitle("登录");
        setBackClick();

        mRegisterTv = (TextView) findViewById(R.id.tv_right_title);
        mRegisterTv.setVisibility(View.GONE);
        mUserNameEt = (EditText) findViewById(R.id.et_login_username);
        mPassWordEt = (EditText) findViewById(R.id.et_login_password);

        // Makes this activity receive the password field's IME actions, so pressing Go on the
        // keyboard submits the form.
        mPassWordEt.setOnEditorActionListener(this);

        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mForgetPasswordTv = (TextView) findViewById(R.id.tv_forget_password);

        // Passing this as a click listener relies on BaseActivity implementing
        // View.OnClickListener, which routes both clicks into onClick below.
        mForgetPasswordTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Base-class click handling runs for every view before the comparisons below.
        super.onClick(v);
        if (v == mLoginBtn) {
            login();
        } else if (v == mRegisterTv) {
            RegisterActivity.actives(mContext, RegisterActivity.TYPE_REGISTER);
        } else if (v == mForgetPasswordTv) {
            RegisterActivity.actives(mContext, RegisterActivity.TYPE_FORGOT_PASSWORD);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        switch (actionId) {

            case EditorInfo.IME_ACTION_GO:
                login();
                break;

            default:
                break;
        }
        // Returning false leaves the editor action unconsumed, so the IME's default handling still
        // runs after login() has started.
        return false;
    }

    private ResultCallback<UserResult> mUserCallback = new ResultCallback<UserResult>() {
        @Override
        public void onCallback(UserResult result) {
            // The wait dialog is closed first, so it disappears on success, network error and
            // server error alike.
            hideWaitDialog();
            if (result.isSuccess()) {
                User u = result.getUser();
                if (u != null) {
                    // The typed password and name overwrite whatever the server sent before the
                    // user is stored on the application.
                    u.setUserpwd(pw);
                    u.setUsername(userName);
                    application.setUser(u);
                    setResult(10);
                    finish();
                }
                // A success with a null user shows nothing and leaves the screen open.
                return;
            } else if (result.isNetworkErr()) {
                ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
            } else {
                // Only 1029 and ERROR_USER_ALREADY_FORBIDDEN get fixed messages; any other code
                // shows the server's message for the longer toast duration.
                if (result.getResult_code() == 1029) {
                    ToastUtil.showToast(mContext, R.string.account_and_pw_not_exist, Toast.LENGTH_SHORT);
                } else if (result.getResult_code() == ERROR_USER_ALREADY_FORBIDDEN) {
                    ToastUtil.showToast(mContext, "你的账号已被禁用，可通过官方微信与我们联系",
                            Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        }
    };

    private void login() {
        // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and is
        // rejected below.
        userName = mUserNameEt.getText().toString().trim();
        pw = mPassWordEt.getText().toString().trim();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pw)) {
            ToastUtil.showToast(mContext, "用户名或密码不能为空!", Toast.LENGTH_SHORT);
            return;
        }
        // The dialog shown here is hidden only by mUserCallback, so every request path must reach
        // that callback.
        showWaitDialog();
        User user = new User();
        user.setUsername(userName);
        user.setUserpwd(pw);
        user.setType("1");
        user.setOpenid("");
        mRequest.login(user, mUserCallback);
    }

}
