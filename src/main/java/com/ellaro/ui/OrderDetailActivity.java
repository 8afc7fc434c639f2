/*
 * Loads one recharge order by the id passed in the intent and shows its status, coin count, order
 * number, amount, product line, payment type, payment result and time. onCreate reads the id and
 * binds the views, then initData sends loadOrderDetail while a wait dialog shows. The callback
 * hides the dialog and either fills every view or toasts the server message. A status of 1 or 2
 * gets its own label, and every other value is shown as unpaid.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.OrderDetailResult;
import com.ellaro.model.OrderRecord;
import com.ellaro.tools.DateUtil;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;

/**
 *
 * 充值详情
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * Key shared by actives, which writes the id, and onCreate, which reads it.
     */
    private static final String EXTRA_ORDER_ID = "order_id";

    private TextView tv_right_title;
    private String orderId;

    private TextView mStatuTv;
    private TextView mYbCountTv;
    private TextView mOrderNumberTv;
    private TextView mOrderMoneyTv;
    private TextView mGoodInfoTv;
    private TextView mPlayWayTv;
    private TextView mPlayResultTv;
    private TextView mPlayTimeTv;

    /**
     * Launch with the order id to load.
     */
    public static void actives( Context context,  String orderId) {
        Intent intent = new Intent( context, OrderDetailActivity. class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // Null when started without the extra; it is passed to loadOrderDetail unchanged.
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID );
        // initView must run before initData, because the callback writes into the views found
        // there.
        initView();
        initData();
    }

    private void initView() {
        setBarTitle("充值详情");
        setBackClick();

        TextView tvRightTitle = (TextView) findViewById( R.id.tv_right_title);
        tvRightTitle.setVisibility(View.GONE);

        mStatuTv=(TextView) findViewById(R.id.tv_statu);
        mYbCountTv=(TextView) findViewById(R.id.tv_yb_count);
        mOrderNumberTv=(TextView) findViewById(R.id.tv_order_number);
        mOrderMoneyTv=(TextView) findViewById(R.id.tv_order_money);
        mGoodInfoTv=(TextView) findViewById(R.id.tv_good_info);
        mPlayWayTv=(TextView) findViewById(R.id.tv_play_way);
        mPlayResultTv=(TextView) findViewById(R.id.tv_play_result);
        mPlayTimeTv=(TextView) findViewById(R.id.tv_play_time);
    }

    private void initData() {
        showWaitDialog();
        mRequest.loadOrderDetail(orderId, new ResultCallback<OrderDetailResult>() {
            @Override
            public void onCallback(OrderDetailResult result) {
                hideWaitDialog();
                // On failure no view is updated, so the layout text stays.
                if (result.isSuccess()) {
                    OrderRecord data = result.getResult_data();
                    // The status string goes through StringUtils.toInt; any result other than 1 or
                    // 2 falls to 未支付.
                    int statu=StringUtils.toInt(data.getStatus());
                    String orderStr;
                    if (statu==1){ //完成
                        orderStr="充值成功";
                    }else if (statu==2){//待
                        orderStr="待确认";
                    }else {//未付
                        orderStr="未支付";
                    }
                    mStatuTv.setText(orderStr);

                    String get_mb_number = data.getGet_number();
                    // A null or empty coin count is shown as "0" inside the mb_count string.
                    mYbCountTv.setText(getString(R.string.mb_count,TextUtils.isEmpty(get_mb_number)?"0":get_mb_number));

                    // Each row is HTML: a grey label, four non-breaking spaces, then the server
                    // value in dark grey, concatenated into the markup as received.
                    mOrderNumberTv.setText(Html.fromHtml("<font color='#B4B4B4'>订单编号</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#323232'>"+data.getOrder_no()+"</font>"));
                    mOrderMoneyTv.setText(Html.fromHtml("<font color='#B4B4B4'>订单金额</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#323232'>"+data.getOrder_amount()+"元</font>"));

                    // An empty bonus or coin count counts as 0, and other text is parsed with
                    // Double.parseDouble; for example, "120" and "20" give baseNumber 120.0 − 20.0
                    // = 100.0.
                    double additional_yb;
                    if (TextUtils.isEmpty(data.getAdditional_yb())){
                        additional_yb=0;
                    }else {
                        additional_yb=Double.parseDouble(data.getAdditional_yb());
                    }
                    double mbNumber;
                    if (TextUtils.isEmpty(get_mb_number)){
                        mbNumber=0;
                    }else {
                        mbNumber=Double.parseDouble(get_mb_number);
                    }
                    double baseNumber = mbNumber - additional_yb;
                    // Uses the raw coin string rather than the parsed number.
                    mGoodInfoTv.setText(Html.fromHtml("<font color='#B4B4B4'>商品信息</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#323232'>"+data.getOrder_amount()+"元"+"购买"+get_mb_number+"秀币</font>"));
                    // A null or empty payment type shows as an empty value.
                    mPlayWayTv.setText(Html.fromHtml("<font color='#B4B4B4'>支付方式</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#323232'>"+(TextUtils.isEmpty(data.getPayment_type())?"":data.getPayment_type())+"</font>"));
                    // Same status mapping as above, but status 1 reads 支付完成 here instead of 充值成功.
                    mPlayResultTv.setText(Html.fromHtml("<font color='#B4B4B4'>支付结果</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#323232'>"+payResult(StringUtils.toInt(data.getStatus()))+"</font>"));
                    // payment_time is converted with StringUtils.toLong and handed to
                    // DateUtil.formatDate with a full date-and-time pattern.
                    mPlayTimeTv.setText(Html.fromHtml("<font color='#B4B4B4'>订单时间</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#323232'>"+ DateUtil.formatDate(StringUtils.toLong(data.getPayment_time()),"yyyy-MM-dd HH:mm:ss")+"</font>"));
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * 支付结果
     */
    private String payResult(int statu){
        // Status 1 → 支付完成, 2 → 待确认, anything else → 未支付.
        String result;
        if (statu==1){ //完成
            result="支付完成";
        }else if (statu==2){//待
            result="待确认";
        }else {//未付
            result="未支付";
        }
        return result;
    }
}
