/*
 * Shows the logged-in user's wallet: the coin, coupon and money figures are read from the user
 * held by Controller and passed through StringUtils.splitDecimalToInt before they are displayed.
 * Tapping the purse row opens RechargeActivity. The figures are filled once, from onCreate, so
 * they show the user as stored when the screen opened.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.model.User;
import com.ellaro.tools.StringUtils;

public class MyWalletActivity extends BaseActivity {

    private TextView mRightTitleTv;
    private RelativeLayout mPurseLayout;
    private TextView mCoinTv;
    private TextView mTicketTv;
    private TextView moneyTv;

    /**
     * Static entry point that starts the screen with no extras.
     */
    public static void actives(Context context) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initView();
    }

    private void initView() {
        setBarTitle("我的钱包");
        setBackClick();

        mRightTitleTv= (TextView) findViewById(R.id.tv_right_title);
        mRightTitleTv.setVisibility(View.GONE);

        mPurseLayout= (RelativeLayout) findViewById(R.id.rl_purse);
        // The activity itself is the listener, so the tap is routed through onClick below.
        mPurseLayout.setOnClickListener(this);

        mCoinTv= (TextView) findViewById(R.id.tv_mi_coin);
        mTicketTv= (TextView) findViewById(R.id.tv_mi_ticket);
        moneyTv= (TextView) findViewById(R.id.tv_money);

        User loginUser = Controller.getInstance(mContext).getUser();
        // With no logged-in user, the three text views keep the text from the layout.
        if ( loginUser!=null){
            String coin = loginUser.getCoin();
            String coupon = loginUser.getCoupon();
            String money=loginUser.getMoney();
            mCoinTv.setText(StringUtils.splitDecimalToInt(coin));
            mTicketTv.setText(StringUtils.splitDecimalToInt(coupon));

            // The cash_out_money resource is the format pattern, and the whole-number money string
            // is its only argument.
            String mMoney = String.format(mContext.getResources().getString(R.string.cash_out_money), StringUtils.splitDecimalToInt(money));
            moneyTv.setText(mMoney);
        }

    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets the tap first; the purse check runs after it.
        super.onClick(v);
        // Compared by identity, because this is the only view this class registers with the
        // listener.
        if (mPurseLayout == v) {
            RechargeActivity.actives(mContext);
        }

    }
}
