/*
 * The list and adapter exist only inside onCreate, and one request fills them, replacing the
 * adapter's data on success.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.adapter.MyMessageAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.MessageResultList;
import com.ellaro.tools.ToastUtil;

/**
 * My messages: one row per message type, its latest message (MyMessageAdapter's overview mode,
 * from loadMessageList with no type); a row opens that type's MessageListActivity.
 */
public class MyMessageActivity extends BaseActivity {

	public static void actives(Context context) {
		context.startActivity(new Intent(context, MyMessageActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		setBackClick();
		setBarTitle("我的消息");
		findViewById(R.id.tv_right_title).setVisibility(View.GONE);
		ListView listView = (ListView) findViewById(R.id.listview);
		final MyMessageAdapter adapter = new MyMessageAdapter();
		listView.setAdapter(adapter);
		// Empty type, page 0 and size 0 ask for the per-type overview instead of one type's page.
		mRequest.loadMessageList("", 0, 0, new ResultCallback<MessageResultList>() {
			@Override
			public void onCallback(MessageResultList result) {
				if (result.isSuccess()) {
					// The adapter stays in its default overview mode, since isMessageList is not
					// called here.
					adapter.changeData(result.getResult_data());
				} else {
					// On failure the list stays empty and only the toast reports it.
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}
}
