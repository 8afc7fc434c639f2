/*
 * Builds the recommend list from three inputs: banner ads, hot lives and video categories. Each
 * input is set separately and triggers a full redraw. Row 0 is a BannerLayout; every later row is
 * a vertical LinearLayout that bindBlock refills on each bind with a header and two-column cards.
 */
package com.ellaro.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.holder.BaseViewHolder;
import com.ellaro.model.LiveVideoCate;
import com.ellaro.model.User;
import com.ellaro.ui.HotLivesActivity;
import com.ellaro.view.BannerLayout;
import com.ellaro.view.HeaderTitleView;
import com.ellaro.view.ItemFuShiView;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommend page: the banner ads, the hot lives, then one block per video category with its
 * lives and videos. Lives and videos are cards, two to a row. Each block's header has a "更多" that
 * opens HotLivesActivity for the hot lives or for the category.
 */
public class EllaRoRecommendAdapter extends RecyclerView.Adapter<BaseViewHolder> {

	/**
	 * Only the banner has its own view type; the hot lives and every category share the block
	 * layout.
	 */
	private static final int TYPE_BANNER = 0;
	private static final int TYPE_BLOCK = 1;

	private ArrayList<User> mAds;
	private ArrayList<User> mHotLives;
	/**
	 * Never null: setLiveVideoData turns null into an empty list, so getItemCount can call size
	 * safely.
	 */
	private List<LiveVideoCate> mCates = new ArrayList<LiveVideoCate>();

	public void refreshBannerDatas(ArrayList<User> ads) {
		mAds = ads;
		notifyDataSetChanged();
	}

	public void setHotLiveData(ArrayList<User> lives) {
		mHotLives = lives;
		notifyDataSetChanged();
	}

	public void setLiveVideoData(List<LiveVideoCate> cates) {
		mCates = cates == null ? new ArrayList<LiveVideoCate>() : cates;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// The hot-lives row is always counted, even when empty. For example, 3 categories give 5
		// rows: banner, hot lives, then categories 0 to 2.
		return 2 + mCates.size();
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_BANNER : TYPE_BLOCK;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View view;
		if (viewType == TYPE_BANNER) {
			view = new BannerLayout(context);
		} else {
			LinearLayout block = new LinearLayout(context);
			block.setOrientation(LinearLayout.VERTICAL);
			view = block;
		}
		view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
				RecyclerView.LayoutParams.WRAP_CONTENT));
		return new BaseViewHolder(view);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		if (position == 0) {
			BannerLayout banner = (BannerLayout) holder.itemView;
			banner.setData(mAds);
			// Auto-scroll is restarted on every bind of row 0, with whatever ads are set at that
			// moment, null included.
			banner.startAutoScroll();
		} else if (position == 1) {
			bindBlock((LinearLayout) holder.itemView, "热门直播", mHotLives, null);
		} else {
			// Subtracts the two fixed rows, so position 2 maps to the first category.
			LiveVideoCate cate = mCates.get(position - 2);
			ArrayList<User> items = new ArrayList<User>();
			if (cate.getLives() != null) {
				for (User live : cate.getLives()) {
					// Mutates the shared User objects on every bind.
					live.setLive(true);
					items.add(live);
				}
			}
			if (cate.getVideos() != null) {
				// Lives come first in the merged list, then the videos.
				items.addAll(cate.getVideos());
			}
			bindBlock((LinearLayout) holder.itemView, cate.getName(), items, cate.getId());
		}
	}

	private void bindBlock(LinearLayout block, final String title, List<User> items, final String cid) {
		Context context = block.getContext();
		// Recycled blocks still hold the previous rows' views, so they are cleared before being
		// refilled.
		block.removeAllViews();
		// A null or empty list leaves the block with no children, so it takes no height.
		if (items == null || items.isEmpty()) {
			return;
		}
		HeaderTitleView header = new HeaderTitleView(context);
		header.setTitle(title);
		TextView more = new TextView(context);
		more.setText(R.string.more);
		more.setTextColor(context.getResources().getColor(R.color.color_666));
		more.setGravity(Gravity.RIGHT);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null cid marks the hot-lives block and opens the activity without a category.
				if (cid == null) {
					HotLivesActivity.actives(v.getContext());
				} else {
					HotLivesActivity.actives(v.getContext(), title, cid);
				}
			}
		});
		// Zero width with weight 1 lets "more" take the header's spare width, and right gravity
		// pushes its text to the end.
		header.addView(more, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		block.addView(header);
		LinearLayout row = null;
		for (int i = 0; i < items.size(); i++) {
			// A new row starts at every even index. For example, 5 items make rows at i = 0, 2 and
			// 4, and the last row gets one card.
			if (i % 2 == 0) {
				row = new LinearLayout(context);
				block.addView(row);
			}
			ItemFuShiView card = new ItemFuShiView(context);
			card.setData(items.get(i));
			row.addView(card, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// A weighted empty filler keeps a lone last card at half width instead of stretching
		// across the row.
		if (items.size() % 2 == 1) {
			row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
		}
	}
}
