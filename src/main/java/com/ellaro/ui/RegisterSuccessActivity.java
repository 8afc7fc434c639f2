/*
 * Screen shown after sign-up that offers two ways on: the cancel text opens RecommendFousActivity
 * and the start text opens PerfectFirstStepActivity, and neither finishes this screen. Key presses
 * are swallowed, so the back key does not close it.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaro.R;

public class RegisterSuccessActivity extends BaseActivity {
    private TextView mCanelTv;
    private TextView mStartTv;


    public static void actives(Context context) {
        context.startActivity(new Intent(context, RegisterSuccessActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        initView();
    }

    private void initView() {
        mCanelTv = ((TextView) findViewById(R.id.tv_canel));
        mStartTv = ((TextView) findViewById(R.id.tv_start));
        mCanelTv.setOnClickListener(this);
        mStartTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mCanelTv) {
            RecommendFousActivity.actives(mContext);
        } else if (v == mStartTv) {
            PerfectFirstStepActivity.actives(mContext);
        }
    }

    /**
     * Returning true for every key code consumes all key events delivered here, not only back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键
        return true;

    }
}
