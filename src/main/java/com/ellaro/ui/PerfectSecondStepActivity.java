/*
 * Second profile step: takes the User built in step one, collects a region and a birthday through
 * two wheel pickers, and passes the filled-in User on to MyInterestActivity. The region starts
 * from the address and ids held by DamiTVAPP, and each wheel's onScrollResult overwrites the
 * stored ids or timestamp and the shown text. Tapping a field shows its wheel and hides the other
 * one. Next checks the displayed text, then copies uid, province, city and birthday onto the user.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.model.User;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.AddressWheelView;
import com.ellaro.view.DateWheelView;

import java.util.Calendar;

public class PerfectSecondStepActivity extends BaseActivity implements DateWheelView.WhellViewScrollListener, AddressWheelView.WhellViewScrollListener {

    /**
     * actives writes the user under this key and onCreate reads it back as a Serializable.
     */
    private static final String EXTRA_USER = "user";
    private TextView mAddressTv;
    private AddressWheelView mAddressWheelView;
    private DateWheelView mDateWheelView;
    private TextView mBirthdayTv;
    private TextView mNextTv;

    private String provinceId;
    private String cityId;

    private String birthday;

    private User user;

    public static void actives(Context context, User user) {
        Intent intent = new Intent(context, PerfectSecondStepActivity.class);
        intent.putExtra(EXTRA_USER, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_second_step);

        Bundle extras = getIntent().getExtras();
        user = (User) extras.getSerializable(EXTRA_USER);


        initView();
        initData();
    }


    private void initView() {
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        // Pre-filled from the application-wide location, so the region check can pass without the
        // wheel being used.
        mAddressTv .setText(DamiTVAPP.getInstance().address);
        provinceId = DamiTVAPP.getInstance() .provinceID;
        cityId = DamiTVAPP.getInstance() .cityID;
        mBirthdayTv = (TextView) findViewById(R.id.tv_birthday);
        mNextTv = (TextView) findViewById(R.id.tv_next);
        mNextTv.setOnClickListener(this);
        mAddressTv.setOnClickListener(this);
        mBirthdayTv.setOnClickListener(this);

        mDateWheelView = (DateWheelView) findViewById(R.id.view_wheel_date);
        mDateWheelView.setScrollListener(this);
        // The date wheel starts hidden, while the address wheel keeps the visibility set in the
        // layout.
        mDateWheelView.setVisibility(View.GONE);

        mAddressWheelView = (AddressWheelView) findViewById(R.id.view_wheel_address);
        mAddressWheelView.setScrollListener(this);
    }

    private void initData() {
        mAddressWheelView.initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mAddressTv) {
            mAddressWheelView.setVisibility(View.VISIBLE);
            mDateWheelView.setVisibility(View.GONE);
        } else if (v == mBirthdayTv) {
            mDateWheelView.setVisibility(View.VISIBLE);
            mAddressWheelView.setVisibility(View.GONE);
        } else if (v == mNextTv) {
            String address = mAddressTv .getText().toString().trim();
            String birth = mBirthdayTv.getText().toString().trim();
            // Validation reads the displayed text, not the provinceId, cityId or birthday fields.
            if (TextUtils.isEmpty(address)) {
                ToastUtil.showToast(mContext, "你忘了填写地区，大米猜你来自火星~对吧", Toast.LENGTH_LONG);
            } else if (TextUtils.isEmpty(birth)) {
                ToastUtil.showToast(mContext, "你忘了填写生日，大米就不能给你生日祝福了哦~", Toast.LENGTH_LONG);
            } else {
                User loginUser = Controller.getInstance(mContext).getUser();
                // Uid becomes "0" when there is no logged-in user.
                String uid = loginUser == null ? "0" : loginUser.getUid();
                user.setUid(uid);
                user.setProvince(provinceId);
                user.setCity(cityId);
                user.setBirthday(birthday);
                MyInterestActivity.actives(mContext, user);
            }
        }
    }

    @Override
    public void onScrollResult(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so month 3 from the wheel is set as 2; the time of day
        // stays at the current clock time.
        calendar.set(year, month - 1, day);
        // Milliseconds divided by 1000 give whole seconds since the epoch, stored as a string for
        // setBirthday.
        birthday = String.valueOf(calendar.getTime().getTime() / 1000);
        StringBuffer sb = new StringBuffer("");
        // Zero-padded display, for example year 1995, month 3, day 7 gives "1995-03-07".
        sb.append(year).append("-").append(String.format("%02d", month)).append("-").append(String.format("%02d", day));
        mBirthdayTv.setText(sb.toString());
    }

    @Override
    public void onScrollResult(String province, String provinceName, String city, String cityName) {
        // The ids are kept for the user, while the names are only joined without a separator for
        // display.
        provinceId = province;
        cityId = city;

        mAddressTv .setText(provinceName + cityName);
    }
}
