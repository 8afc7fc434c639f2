/*
 * Lets the user pick an authentication type from a list loaded from the server and returns it to
 * the caller as an activity result. actives starts the screen for a result. onCreate sets up the
 * list and calls initData, which fetches the types and installs MyAdatper. Tapping a row puts the
 * chosen AuthenticationType into the "item" extra with RESULT_OK and finishes the screen.
 */
package com.ellaro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.AuthenticationTypeResultList;
import com.ellaro.model.AuthenticationType;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ToastUtil;

import java.util.ArrayList;

public class AuthenticationTypeActivity extends BaseActivity {
	private ListView mListView;
	/**
	 * The caller gets the choice in onActivityResult under requestCode, in the "item" extra;
	 * backing out sets no RESULT_OK here.
	 */
	public static void actives(Activity context, int requestCode) {
		Intent in = new Intent(context, AuthenticationTypeActivity.class);
		context.startActivityForResult(in, requestCode);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_authentication_type);
		initView();
		initData();
	}

	private void initView() {
		setBarTitle("认证类型");
		setBackClick();
		TextView mRightTitle = (TextView)findViewById(R.id.tv_right_title);
		mRightTitle.setVisibility(View.GONE);
		
		
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Adapter adapter = adapterView.getAdapter();
				// Only rows supplied by MyAdatper produce a result.
				if (adapter instanceof MyAdatper) {
					MyAdatper myAdapter = (MyAdatper) adapter;
					AuthenticationType item = myAdapter.getItem(position);
					Intent resultIntent = new Intent();
					resultIntent.putExtra("item", item);
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			}
		});
	}

	private void initData() {
		// The callback hides the wait dialog whatever the outcome. A null or empty list only shows
		// a toast and sets no adapter, so there is nothing to tap.
		showWaitDialog();
		mRequest.getUserTypeList(new ResultCallback<AuthenticationTypeResultList>() {

			@Override
			public void onCallback(AuthenticationTypeResultList result) {
				hideWaitDialog();
				if (result.isSuccess()) {
					ArrayList<AuthenticationType> typeList = result.getResult_data();
					if(typeList==null||typeList.size()==0){
						ToastUtil.showToast(mContext, "没有数据", Toast.LENGTH_LONG);
					}else{
						mListView.setAdapter(new MyAdatper(typeList));
					}
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Wraps the given list as is; getItem indexes it directly, so position must be between 0 and
	 * size minus 1.
	 */
	private static final class MyAdatper extends BaseAdapter {
		private ArrayList<AuthenticationType> typeList;

		public MyAdatper(ArrayList<AuthenticationType> typeList) {
			this.typeList = typeList;
		}

		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public AuthenticationType getItem(int position) {
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Context context = parent.getContext();
			// Builds a new TextView on every call and ignores the recycled view; each row shows
			// type_name with 8 dp padding on all sides.
			TextView textView = new TextView(context);
			textView.setBackgroundColor(Color.WHITE);
			textView.setTextSize(AndroidUtils.dip2px(context, 8));
			textView.setPadding(AndroidUtils.dip2px(context, 8), AndroidUtils.dip2px(context, 8), AndroidUtils.dip2px(context, 8), AndroidUtils.dip2px(context, 8));
			AuthenticationType item = getItem(position);
			textView.setText(item.type_name);
			return textView;
		}
	}
}
