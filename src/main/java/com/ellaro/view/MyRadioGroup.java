/*
 * onFinishInflate walks the inflated tree once to collect the RadioButtons, records one that is
 * already checked and hooks a listener on each. When a button becomes checked, by the user or by
 * code, check sets every button and then informs the group listener. mUpdating keeps the
 * setChecked calls inside check from entering check again.
 */
package com.ellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose RadioButtons may sit in nested layouts (rows of options). Checking one
 * unchecks the others; the listener is told after the group's checked id has changed.
 */
public class MyRadioGroup extends LinearLayout {

	private final List<RadioButton> mButtons = new ArrayList<RadioButton>();
	/**
	 * Stays NO_ID until a button is checked; if several are checked in the layout, the last one in
	 * tree order wins.
	 */
	private int mCheckedId = View.NO_ID;
	private boolean mUpdating;
	private OnCheckedChangeListener mListener;

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Buttons are collected only here, so buttons added later are not part of the group.
		collect(this);
		for (RadioButton button : mButtons) {
			if (button.isChecked()) {
				mCheckedId = button.getId();
			}
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking events are ignored; only a button becoming checked drives the
					// group.
					if (isChecked && !mUpdating) {
						check(buttonView.getId());
					}
				}
			});
		}
	}

	private void check(int id) {
		mUpdating = true;
		for (RadioButton button : mButtons) {
			button.setChecked(button.getId() == id);
		}
		// The flag is cleared before the listener runs, so a listener that checks another button
		// goes through check again.
		mUpdating = false;
		mCheckedId = id;
		if (mListener != null) {
			mListener.onCheckedChanged(this, id);
		}
	}

	/**
	 * Depth-first in child order, so the list order follows the layout order.
	 */
	private void collect(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				mButtons.add((RadioButton) child);
			} else if (child instanceof ViewGroup) {
				collect((ViewGroup) child);
			}
		}
	}
}
