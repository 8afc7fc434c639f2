package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.adapter.RecommendAnchorAdapter;
import com.ellaro.fragment.FousFragment;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.AdResultList;
import com.ellaro.model.User;
import com.ellaro.tools.ToastUtil;

import java.util.ArrayList;

/**
 * Shown right after sign-up: the recommended anchors (the same list and rows as the 关注 tab shows
 * when nobody is followed), each followed from its row. 完成 goes on to the main screen.
 */
public class RecommendFousActivity extends BaseActivity {

	private ListView mListView;
	private TextView mDoneTv;

	public static void actives(Context context) {
		context.startActivity(new Intent(context, RecommendFousActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_fous);
		setBackClick();
		setBarTitle("推荐关注");
		mDoneTv = (TextView) findViewById(R.id.tv_right_title);
		mDoneTv.setText("完成");
		mDoneTv.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listview);
		initData();
	}

	private void initData() {
		showWaitDialog();
		mRequest.loadAdList(FousFragment.TYPE_RECOMMEND_USER, 0, 20, new ResultCallback<AdResultList>() {
			@Override
			public void onCallback(AdResultList result) {
				hideWaitDialog();
				if (result.isSuccess()) {
					ArrayList<User> list = (ArrayList<User>) result.getResult_data();
					if (list != null) {
						mListView.setAdapter(new RecommendAnchorAdapter(RecommendFousActivity.this, mRequest, list));
					}
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mDoneTv) {
			// As WelcomeActivity does: the main screen reads the user from Controller, so it gets
			// the one the sign-up stored.
			Controller.getInstance(mContext).setUser(application.getStoredUser());
			MainActivity.actives(mContext);
			finish();
		}
	}
}
