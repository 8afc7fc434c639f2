package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ellaro.R;
import com.ellaro.adapter.MyMessageAdapter;
import com.ellaro.tools.StringUtils;

/**
 * The messages of one type (1 invitations, 2 follow notices, 9 system), in MyMessageAdapter's
 * message-list mode. The app's API has no call that lists messages, so nothing fills the list
 * here.
 */
public class MessageListActivity extends BaseActivity {

	private static final String EXTRA_MSG_TYPE = "msgType";

	public static void actives(Context context, String msgType) {
		Intent intent = new Intent(context, MessageListActivity.class);
		intent.putExtra(EXTRA_MSG_TYPE, msgType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		setBackClick();
		// The titles MyMessageAdapter gives the types.
		int type = StringUtils.toInt(getIntent().getStringExtra(EXTRA_MSG_TYPE));
		if (type == 1) {
			setBarTitle("邀请消息");
		} else if (type == 2) {
			setBarTitle("关注通知");
		} else if (type == 9) {
			setBarTitle("系统消息");
		}
		findViewById(R.id.tv_right_title).setVisibility(View.GONE);
		ListView listView = (ListView) findViewById(R.id.listview);
		MyMessageAdapter adapter = new MyMessageAdapter();
		// Before any row is made, as the adapter requires.
		adapter.isMessageList(true);
		listView.setAdapter(adapter);
	}
}
