package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ellaro.R;
import com.ellaro.adapter.MyMessageAdapter;

/**
 * My messages: one row per message type (MyMessageAdapter's overview mode); a row opens that
 * type's MessageListActivity. The app's API has no call that lists messages, so nothing fills
 * the list here.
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
		listView.setAdapter(new MyMessageAdapter());
	}
}
