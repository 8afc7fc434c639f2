/*
 * Renders the whole user center as a single row: an eight-cell grid of entries plus five order
 * links. getView inflates that row on each call, falls back to the user held by Controller when
 * setData has not supplied one, and builds the certification label as HTML from verified_anchor.
 * Grid clicks open an activity chosen by cell position, while the order links open pages taken
 * from mH5Urls by fixed indexes 0 to 4, so the list from setData needs at least five entries in
 * that order. The icon array, the text array and the click mapping must all keep the same order.
 */
package com.ellaro.adapter;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.http.Request;
import com.ellaro.model.H5Url;
import com.ellaro.model.User;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.ui.CloudAlbumActivity;
import com.ellaro.ui.CloudVideoActivity;
import com.ellaro.ui.ForumActivity;
import com.ellaro.ui.MyWalletActivity;
import com.ellaro.ui.SettingActivity;
import com.ellaro.ui.VerifiedAnchorActivity;
import com.ellaro.view.GridViewInScrollView;

import java.util.List;

/**
 * 用户中心adapter
 * 
 * 
 */
public class UserCenterAdapter extends BaseAdapter {
	private Context mContext;
	private Request mRequest;
	private User mUser;
	private List<H5Url> mH5Urls;

	/**
	 * Icons in grid order; their count sets the number of cells, and each index pairs with the
	 * same index in texts and in the click mapping.
	 */
	private final int[] res = { R.drawable.ic_my_video, R.drawable.ic_my_album, R.drawable.ic_anchor_identification, R.drawable.ic_wallet, R.drawable.ic_my_collect, R.drawable.ic_shop_cart, R.drawable.ic_address, R.drawable.ic_settting };

	public UserCenterAdapter(Context context, Request request) {
		this.mContext = context;
		this.mRequest = request;
	}

	@Override
	public int getCount() {
		// Always exactly one row, holding the whole user center layout.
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

	/**
	 * Replaces the user and page list and redraws; either may be null, with the user then taken
	 * from Controller.
	 */
	public void setData(User user, List<H5Url> h5Urls) {
		mUser = user;
		mH5Urls = h5Urls;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh layout on every call, ignoring convertView, and attaches new listeners
		// each time.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_center_operate, null);
		// Once the fallback user is loaded it is stored in mUser, so later calls keep that user
		// until setData supplies another.
		mUser = mUser == null ? Controller.getInstance(mContext).getUser() : mUser;

		final String uid = mUser.getUid();
		// Values 0, 1, 2 and 9 append a status suffix inside a font tag; any other value leaves
		// the plain label.
		int verified_anchor = StringUtils.toInt(mUser.getVerified_anchor());
		String verified = "认证";
		if (verified_anchor == 0) {
			verified += "<font color='#f6574b'>(待审核)</font>";
		} else if (verified_anchor == 1) {
			verified += "<font color='#f6574b'>(已认证)</font>";
		} else if (verified_anchor == 2) {
			verified += "<font color='#f6574b'>(审核拒绝)</font>";
		} else if (verified_anchor == 9) {
			verified += "<font color='#f6574b'>(未认证)</font>";
		}

		// The third text may hold HTML, which MyAdapter renders with Html.fromHtml.
		final String[] texts = { "我的视频", "我的相册", verified, "我的钱包", "我的收藏", "购物车", "收货地址", "设置" };

		GridViewInScrollView gridview = (GridViewInScrollView)convertView.findViewById(R.id.gridview);
		gridview.setAdapter(new MyAdapter(res, texts));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 7 match the order of res and texts; the first two pass the user's
				// uid to their activity.
				if (position == 0) { // 我的视频
					CloudVideoActivity.actives(mContext, uid);
				} else if (position == 1) { // 我的相册
					CloudAlbumActivity.actives(mContext, uid);
				} else if (position == 2) { // 认证
					VerifiedAnchorActivity.actives(mContext);
				} else if (position == 3) { // 我的钱包
					MyWalletActivity.actives(mContext);
				} else if (position == 4) { // 我的收藏
					ForumActivity.actives(mContext, "Favorite");
				} else if (position == 5) { // 购物车
					ForumActivity.actives(mContext, "CustomerCar");
				} else if (position == 6) { // 收货地址
					ForumActivity.actives(mContext, "address");
				} else if (position == 7) {
					SettingActivity.active(mContext);
				}
			}
		});

		// 我的订单
		convertView.findViewById(R.id.ll_all_order).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null page list makes the order links do nothing; a list with fewer than five
				// entries would make get throw for the missing index.
				if (mH5Urls != null) {
					H5Url h5Url = mH5Urls.get(0);
					ForumActivity.actives(mContext, h5Url);
				}
			}
		});

		// 待付款
		convertView.findViewById(R.id.tv_payment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mH5Urls != null) {
					H5Url h5Url = mH5Urls.get(1);
					ForumActivity.actives(mContext, h5Url);
				}
			}
		});

		// 待收货
		convertView.findViewById(R.id.tv_wait_receiving).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mH5Urls != null) {
					H5Url h5Url = mH5Urls.get(2);
					ForumActivity.actives(mContext, h5Url);
				}
			}
		});

		// 待评价
		convertView.findViewById(R.id.tv_wait_comment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mH5Urls != null) {
					H5Url h5Url = mH5Urls.get(3);
					ForumActivity.actives(mContext, h5Url);
				}
			}
		});

		// 退款记录
		convertView.findViewById(R.id.tv_refund).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mH5Urls != null) {
					H5Url h5Url = mH5Urls.get(4);
					 ForumActivity.actives(mContext, h5Url);
				}
			}
		});

		return convertView;
	}

	/**
	 * 我的
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * Parallel arrays: getCount follows res, so texts must be at least as long.
		 */
		public int[] res;
		public String[] texts;

		public MyAdapter(int[] res, String[] texts) {
			this.res = res;
			this.texts = texts;
		}

		@Override
		public int getCount() {
			return res.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds every cell in code on each call, ignoring convertView, so no view is reused.
			Context context = parent.getContext();

			LinearLayout root = new LinearLayout(context);
			// Icon is laid out at 40dp high with its natural width.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AndroidUtils.dip2px(context, 40));

			ImageView imageView = new ImageView(context);
			imageView.setImageResource(res[position]);

			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(context.getResources().getColor(R.color.color_666));
			// Rendered through Html.fromHtml so the font tag in the certification label shows as
			// styled text.
			textView.setText(Html.fromHtml(texts[position]));
			textView.setTextSize(12);

			// 18dp padding above and below, on an opaque white background.
			root.setPadding(0, AndroidUtils.dip2px(context, 18), 0, AndroidUtils.dip2px(context, 18));
			root.setBackgroundColor(0xFFFFFFFF);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setGravity(Gravity.CENTER);
			root.addView(imageView, lp);
			root.addView(textView);

			return root;
		}
	}

}
