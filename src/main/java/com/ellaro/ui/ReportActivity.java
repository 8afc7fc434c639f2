/*
 * Report screen: it reads the target id and target kind from its Intent, lets the user pick a
 * reason from a radio group and type a description, and sends all of it with addReport when the
 * confirm text is tapped. The group's listener keeps the reason in mReportType, so the request
 * uses whatever was last checked. A successful send closes the screen. After a login refresh the
 * screen also closes, setting RESULT_OK only when the login succeeded and it was opened with from
 * equal to "live".
 */
package com.ellaro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.SimpleResult;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.MyRadioGroup;

/**
 * Description 投诉
 */
public class ReportActivity extends BaseActivity {
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_ID = "report_id";

    /**
     * Kinds of report target, with the integer codes that are passed as the type argument of
     * active(): USER is 1 through NEWS at 6.
     */
    public enum TypeEnum {
        USER(1),PHOTO(2),VIDEO(3),COMMENT(4),ACTIVITY(5),NEWS(6);

        private int type;
        TypeEnum(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private ImageView mIvBack;
    private TextView mTvConfirm;
    private EditText mEtReportContent;
    private MyRadioGroup mRadioGroup;

    private String mReportId;
    private int type;
    /**
     * Starts at 1, the code for rb_trash_sale, so a report sent before any radio change carries
     * reason 1.
     */
    private int mReportType = 1;
    private String mFrom = null;

    public static void active(Context context, String report_id, int type) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(EXTRA_ID, report_id);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Intent intent = getIntent();
        mReportId = intent.getStringExtra(EXTRA_ID);
        // A missing type extra becomes 0, which matches no TypeEnum code; the value is passed to
        // addReport as is.
        type = intent.getIntExtra(EXTRA_TYPE, 0);
        // active() never sets "from", so mFrom is null for such launches and onLoginRefresh sets
        // no result.
        mFrom = intent.getStringExtra("from");
        initView();
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        setBarTitle(getString(R.string.report));
        mTvConfirm = (TextView) findViewById(R.id.tv_right_title);
        mTvConfirm.setOnClickListener(this);
        mEtReportContent = (EditText) findViewById(R.id.et_report);
        mEtReportContent.setTextColor(Color.BLACK);
        mRadioGroup = (MyRadioGroup) findViewById(R.id.rg_report);
        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mIvBack) {
            finish();
        } else if (v == mTvConfirm) {
            showWaitDialog();
            // The description is trimmed and sent without further checks, so an empty text still
            // submits; the reason code is sent as a string.
            String content = mEtReportContent.getText().toString().trim();
            mRequest.addReport(type, mReportId, String.valueOf(mReportType), content, new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    hideWaitDialog();
                    if (result.isSuccess()) {
                        ToastUtil.showToast(mContext, "举报成功", Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    @Override
    public void onLoginRefresh(boolean isSuccess) {
        if (isSuccess) {
            // Both branches finish; RESULT_OK is set only after a successful login for a "live"
            // launch, and otherwise no result is set.
            if ("live".equals(mFrom)) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        } else {
            finish();
        }
    }

    private MyRadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new MyRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(MyRadioGroup group, int checkedId) {
            // Reads the group's current checked id rather than checkedId. The ids map to reason
            // codes 1 to 7 in the order listed, and any other id leaves mReportType unchanged.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.rb_trash_sale: //垃圾营销
                    mReportType = 1;
                    break;
                case R.id.rb_obscene_porn: //低俗色情
                    mReportType = 2;
                    break;
                case R.id.rb_false_info: //虚假信息
                    mReportType = 3;
                    break;
                case R.id.rb_sensitive_info: //敏感信息
                    mReportType = 4;
                    break;
                case R.id.rb_version_violation: //版权侵权
                    mReportType = 5;
                    break;
                case R.id.rb_false_winning: //欺诈中奖
                    mReportType = 6;
                    break;
                case R.id.rb_other: //其他
                    mReportType = 7;
                    break;
                default:
                    break;
            }
        }
    };

}
