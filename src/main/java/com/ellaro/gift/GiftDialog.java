package com.ellaro.gift;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.http.Request;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.UserResult;
import com.ellaro.model.Gift;
import com.ellaro.model.User;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.ToastUtil;

import java.util.List;

/**
 * Bottom sheet of gifts with the user's coin balance. The user picks a gift and presses send,
 * which calls onSendGift; the owner sends it and reports the new balance through refreshData.
 * Sending the same continuous gift (continuity "1") again within 3 s is a combo (isHitCombo).
 */
public class GiftDialog extends Dialog {

	private static final long COMBO_INTERVAL = 3000;

	private final Context mContext;
	private final GridView mGiftGrid;
	private final TextView mCoinTv;
	private final GiftAdapter mAdapter = new GiftAdapter();
	private List<Gift> mGifts;
	private int mSelected = -1;
	private String mLastGid;
	private long mLastSendTime;

	public GiftDialog(Context context, Request request) {
		super(context, R.style.MyDialogStyleBottom);
		mContext = context;
		setContentView(R.layout.dialog_gift);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);

		mCoinTv = (TextView) findViewById(R.id.tv_gift_coin);
		mGiftGrid = (GridView) findViewById(R.id.gv_gift);
		mGiftGrid.setAdapter(mAdapter);
		mGiftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelected = position;
				mAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.tv_send_gift).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGifts == null || mSelected < 0 || mSelected >= mGifts.size()) {
					ToastUtil.showToast(mContext, "请选择礼物", Toast.LENGTH_SHORT);
					return;
				}
				Gift gift = mGifts.get(mSelected);
				boolean isHitCombo = "1".equals(gift.getContinuity()) && gift.getGid().equals(mLastGid)
						&& System.currentTimeMillis() - mLastSendTime < COMBO_INTERVAL;
				onSendGift(gift.getGid(), gift, isHitCombo);
			}
		});

		// The balance shown at first is the user's own, read from the server; once a gift has been
		// sent, the balance its answer reports is the newer one.
		User user = Controller.getInstance(context).getUser();
		request.loadDetailInfo(user.getUid(), new ResultCallback<UserResult>() {
			@Override
			public void onCallback(UserResult result) {
				if (result.isSuccess() && result.getResult_data() != null && mLastGid == null) {
					refreshData(result.getResult_data().getCoin(), result.getResult_data().getCoupon());
				}
			}
		});
	}

	/**
	 * Called with the gift to send. The base remembers the send, which the combo test of the next
	 * send compares against; owners send the gift after calling it.
	 */
	protected void onSendGift(String gid, Gift gift, boolean isHitCombo) {
		mLastGid = gid;
		mLastSendTime = System.currentTimeMillis();
	}

	/** The gifts to offer; null while the list has not loaded. */
	public void setData(List<Gift> gifts) {
		if (gifts != mGifts) {
			mSelected = -1;
		}
		mGifts = gifts;
		mAdapter.notifyDataSetChanged();
	}

	/** Shows the user's coin balance after a gift. */
	public void refreshData(String userCoin, String userCoupon) {
		mCoinTv.setText("豆币：" + (userCoin == null ? "0" : userCoin));
	}

	private class GiftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGifts == null ? 0 : mGifts.size();
		}

		@Override
		public Gift getItem(int position) {
			return mGifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift, parent, false);
			}
			Gift gift = getItem(position);
			ImageUtils.getImageLoader().displayImage(gift.getImage(),
					(ImageView) convertView.findViewById(R.id.iv_gift_image), ImageUtils.getGiftImgOptions());
			((TextView) convertView.findViewById(R.id.tv_gift_name)).setText(gift.getName());
			((TextView) convertView.findViewById(R.id.tv_gift_price)).setText(gift.getPrice() + "豆币");
			convertView.setBackgroundColor(position == mSelected ? Color.parseColor("#55ff497c") : Color.TRANSPARENT);
			return convertView;
		}
	}
}
