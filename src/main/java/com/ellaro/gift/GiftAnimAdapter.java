/*
 * Shows gift combos as rows in a container. doubleHit finds or creates the row for a sender and
 * gift pair, rewrites its text and icon, and restarts that row's removal timer. The map and the
 * container stay in step: a row is added to both at once, and its removal runnable takes it out of
 * both.
 */
package com.ellaro.gift;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.model.ChatItem;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ImageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Combo rows in the gift layer: one row per sender and gift, "nick 送出 gift x N", updated by each
 * further hit and removed 3 s after the last one.
 */
public class GiftAnimAdapter {

	private static final long SHOW_TIME = 3000;

	private final Context mContext;
	private final LinearLayout mContainer;
	/**
	 * The Handler is bound to the Looper of the thread that builds the adapter, so the removals
	 * run on that thread.
	 */
	private final Handler mHandler = new Handler();
	private final Map<String, Row> mRows = new HashMap<String, Row>();

	public GiftAnimAdapter(Context context, LinearLayout container) {
		mContext = context;
		mContainer = container;
	}

	public void doubleHit(ChatItem item) {
		// The same user sending the same gift shares one row; for example, user 7 sending gift 3
		// twice updates the single row keyed "7_3".
		final String key = item.userID + "_" + item.giftID;
		Row row = mRows.get(key);
		if (row == null) {
			row = new Row();
			mRows.put(key, row);
			mContainer.addView(row.view);
		}
		ImageUtils.getImageLoader().displayImage(item.giftImageUrl, row.giftIv, ImageUtils.getGiftImgOptions());
		row.textTv.setText(item.userNick + " 送出 " + item.giftName + " x" + item.giftHitCombo);
		// Cancelling the old timer before posting a new one keeps the row alive. With hits at 0 s
		// and 2 s, the row is removed at 5 s, not 3 s.
		mHandler.removeCallbacks(row.remove);
		final Row shown = row;
		row.remove = new Runnable() {
			@Override
			public void run() {
				mContainer.removeView(shown.view);
				mRows.remove(key);
			}
		};
		mHandler.postDelayed(row.remove, SHOW_TIME);
	}

	private class Row {
		final LinearLayout view;
		final ImageView giftIv;
		final TextView textTv;
		Runnable remove;

		Row() {
			int size = AndroidUtils.dip2px(mContext, 30);
			view = new LinearLayout(mContext);
			view.setOrientation(LinearLayout.HORIZONTAL);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setBackgroundColor(Color.parseColor("#66000000"));
			textTv = new TextView(mContext);
			textTv.setTextColor(Color.parseColor("#fff45c"));
			giftIv = new ImageView(mContext);
			view.addView(textTv);
			view.addView(giftIv, new LinearLayout.LayoutParams(size, size));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = AndroidUtils.dip2px(mContext, 4);
			view.setLayoutParams(lp);
		}
	}
}
