package com.ellaro.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of tabs, one per title, tab i with id ids[i]. Tab clicks go to the listener, and so does
 * check, which marks a tab as if it had been tapped.
 */
public class SyncNavigationBar {

	private final RadioGroup mGroup;
	private View.OnClickListener mListener;

	public SyncNavigationBar(Context context, int bgResId, int textColorResId, int[] titleResIds,
			int[] ids) {
		mGroup = new RadioGroup(context);
		mGroup.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < titleResIds.length; i++) {
			RadioButton tab = new RadioButton(context);
			tab.setId(ids[i]);
			tab.setButtonDrawable(null);
			tab.setBackgroundResource(bgResId);
			tab.setGravity(Gravity.CENTER);
			tab.setText(titleResIds[i]);
			tab.setTextColor(context.getResources().getColorStateList(textColorResId));
			mGroup.addView(tab, new RadioGroup.LayoutParams(0,
					RadioGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
		for (int i = 0; i < mGroup.getChildCount(); i++) {
			mGroup.getChildAt(i).setOnClickListener(listener);
		}
	}

	public LinearLayout getNavigationBar() {
		return mGroup;
	}

	public void check(int id) {
		mGroup.check(id);
		if (mListener != null) {
			mListener.onClick(mGroup.findViewById(id));
		}
	}
}
