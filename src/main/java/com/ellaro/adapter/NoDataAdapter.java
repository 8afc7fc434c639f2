package com.ellaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaro.R;

/**
 * List or grid adapter that always shows exactly one placeholder row. The text is a string
 * resource id, or 0 for the default "no data" text.
 */
public class NoDataAdapter extends BaseAdapter {
	private Context mContext;
	private int mTextId;

	public NoDataAdapter(Context context, int textId) {
		mContext = context;
		mTextId = textId;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_no_data, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tv_no_data);
		textView.setText(mTextId == 0 ? R.string.default_no_data : mTextId);
		return convertView;
	}
}
