/*
 * Shows a list of strings, one TextView per row, for a scrolling menu; setData replaces the whole
 * list and refreshes the view.
 */
package com.ellaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要用于滚动菜单条目时显示的适配器
 * 
 */
public class StringAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount and getView work before setData is ever called.
	 */
	private List<String> mListStrings = new ArrayList<String>();
	private Context mContext;

	public StringAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<String> datas) {
		// The given list is kept without copying, so later changes by the caller appear at the
		// next redraw.
		this.mListStrings = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListStrings.size();
	}

	@Override
	public String getItem(int position) {
		return mListStrings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and tags a holder only for new views; reused rows reuse the stored TextView.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_string_layout, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_item_menu);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.textView.setText(mListStrings.get(position));

		return convertView;
	}

	static final class ViewHolder {

		private TextView textView;
	}

}
