/*
 * Shows a list of User or HeaderImages entries as an endlessly scrolling image carousel with a dot
 * indicator, moving forward one page every two seconds. bindData builds one ImageView per entry
 * and hands them to an adapter that reports Integer.MAX_VALUE pages and maps each position back to
 * a view by modulo, then starts the pager near the middle of that range. A Handler holding a weak
 * reference to this view posts a delayed message, and each message moves the pager one page
 * forward. That move fires onPageSelected, which updates the indicator and posts the next message,
 * so the timer chains itself. Dragging, hiding or detaching the view cancels the pending message,
 * and returning to idle or visible restarts it; tapping a page opens a screen chosen by the
 * entry's type.
 */
package com.ellaro.autoviewpager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.model.HeaderImages;
import com.ellaro.model.User;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.ui.AnotherUserCenterActivity;
import com.ellaro.ui.ForumActivity;
import com.ellaro.ui.LiveClientActivity;
import com.ellaro.ui.MyUserCenterActivity;
import com.ellaro.ui.PlayVideoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AutoViewPager<T> extends FrameLayout implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private IndicatorLayout indicator;
	/**
	 * Created with the view, so the handler posts to the Looper of the thread that constructs it;
	 * the weak reference keeps a pending message from holding a discarded view alive.
	 */
	private ImageHandler handler = new ImageHandler(new WeakReference<AutoViewPager>(AutoViewPager.this));
	/**
	 * Number of data entries, which can be smaller than the number of page views; click tags use
	 * it to map a view back to its entry.
	 */
	private int size;
	@SuppressWarnings("unused")
	private boolean isfirst = true;
	private int lastItem;
	/**
	 * Page views shared by reference with the adapter, so clearing and refilling this list in
	 * bindData changes what the adapter serves.
	 */
	List<ImageView> mViewList = new ArrayList<ImageView>();
	/**
	 * -1 means no position yet; bindData replaces it once with a start position, and after that it
	 * follows the selected page.
	 */
	private int currentItem = -1;
	private List<T> imgs = new ArrayList<T>();

	public AutoViewPager(Context context) {
		super(context);
		init();
	}

	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Inflates the pager and indicator into this FrameLayout itself; both are looked up once
		// here and used by every later call.
		View view = inflate(getContext(), R.layout.layout_auto_viewpager, this);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		indicator = (IndicatorLayout) view.findViewById(R.id.indicator_layout);
		isfirst = true;
	}

	private AutoViewPager<T>.ImageAdapter imageAdapter;

	/**
	 * call this function to initialize your viewpager
	 */
	public void bindData(List<T> imgs) {
		// Null or empty input leaves the current pages, timer and indicator unchanged.
		if (imgs == null || imgs.size() == 0) {
			return;
		}
		this.imgs = imgs;
		size = imgs.size();
		mViewList.clear();
		// The pager shows three pages at once (one each side), so one or two images get their
		// views repeated until there are at least three; view i then shows image i % size.
		do {
			for (T img : imgs) {
				String imageUrl = "";
				if (img instanceof User) {
					User user = (User) img;
					imageUrl = user.getAd_image_url();
				} else if (img instanceof HeaderImages) {
					HeaderImages images = (HeaderImages) img;
					imageUrl = images.imgurl;
				}
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The image loader fills the view asynchronously, and a repeated view for the same
				// entry starts its own load.
				ImageLoader.getInstance().displayImage(imageUrl, imageView);
				mViewList.add(imageView);
			}
		} while (mViewList.size() < 3);

		// One dot per entry, not per view: two entries make four views but only two dots.
		indicator.setLength(imgs.size());
		if (currentItem < 0) {
			// 0x3fffffff is about half of Integer.MAX_VALUE, which leaves room to swipe backwards
			// about a billion pages; it is set only on the first bind, so a rebind keeps the
			// current position. With 3 entries this start maps to view 1073741823 % 3 = 0.
			currentItem = 0x3fffffff;
		}

		// The adapter keeps a reference to mViewList, so on later binds the old pages are removed
		// and notifying makes the pager ask for new ones (getItemPosition).
		if (imageAdapter == null) {
			imageAdapter = new ImageAdapter(mViewList);
			viewPager.setAdapter(imageAdapter);
			viewPager.setOnPageChangeListener(this);
		} else {
			viewPager.removeAllViews();
			imageAdapter.notifyDataSetChanged();
		}
		LogUtils.e("xx", "setchild" + AutoViewPager.this.toString());
		// The timer starts before setCurrentItem; if that call selects a different page,
		// onPageSelected restarts the 2000 ms delay again.
		startAutoScroll();
		// The indicator takes position % entries and the adapter takes (position % views) %
		// entries; these agree because the view count is a whole multiple of the entry count.
		// Example: 2 entries and 4 views, position 5 gives view 1, entry 1 and dot 1.
		indicator.setCurrentItem(currentItem);
		viewPager.setCurrentItem(currentItem);
		lastItem = currentItem;
	}

	/**
	 * Pager adapter that cycles endlessly over the image views
	 */
	private class ImageAdapter extends PagerAdapter implements View.OnClickListener {
		private List<ImageView> viewlist;

		public ImageAdapter(List<ImageView> viewlist) {
			this.viewlist = viewlist;
		}

		@Override
		public int getCount() {
			// The page count is effectively endless; instantiateItem reaches the real views by
			// modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Pages are not removed here; a view stays attached until instantiateItem moves it to a
		 * new position or bindData calls removeAllViews.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is reported as gone, so notifyDataSetChanged makes the pager instantiate
			// all of its current pages again from the refilled list.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Java's % keeps the sign of the dividend, so a negative position gives a negative
			// remainder, which the next step shifts into range: -1 % 3 = -1, then 2.
			int i = position % viewlist.size();
			if (i < 0) {
				i += viewlist.size();
			}
			ImageView view = viewlist.get(i);
			// One ImageView serves every position of its index, so it may still be attached at
			// another position; addView throws for a child that already has a parent.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			view.setOnClickListener(this);
			// The tag is the entry index, the view index modulo the entry count; with one entry
			// and three views, all three tags are 0.
			view.setTag(Integer.valueOf(i % size));
			container.addView(view);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Reads back the entry index stored by instantiateItem and passes it to listener.
			int position = (Integer) v.getTag();
			listener.onItemClick(v, position);
		}
	}

	private interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	/**
	 * Opens a screen for the tapped entry. User entries are routed by ad type (1 opens
	 * ForumActivity with the ad's link, 2 a user center, 3 and 4 the playback screens), and any
	 * other ad type does nothing; HeaderImages entries open ForumActivity with their link, title
	 * and image.
	 */
	private OnItemClickListener listener = new OnItemClickListener() {
		@Override
		public void onItemClick(View v, int position) {
			// Skips a tag that no longer indexes the current list.
			if (imgs == null || imgs.size() <= position)
				return;
			T t = imgs.get(position);
			if (t instanceof User) {
				User user = (User) t;
				int ad_type = StringUtils.toInt(user.getAd_type());
				if (ad_type == 1) {
					Intent intent = new Intent(getContext(), ForumActivity.class);
					intent.putExtra("url", user.getAd_url());
					intent.putExtra("title", user.getAd_name());
					intent.putExtra("image_url", user.getAd_image_url());
					getContext().startActivity(intent);
				} else if (ad_type == 2) {
					String uid = user.getUid();
					// Controller decides whether the ad's uid belongs to the signed-in user, who
					// gets their own center instead of the other-user screen.
					if (Controller.getInstance(getContext()).isMySelf(uid)) {
						MyUserCenterActivity.actives(getContext());
					} else
						AnotherUserCenterActivity.actives(getContext(), user);
				} else if (ad_type == 3) { // 点播
					PlayVideoActivity.actives(getContext(), user);
				} else if (ad_type == 4) { // 直播
					LiveClientActivity.actives(getContext(), user);
				}
			} else if (t instanceof HeaderImages) {
				HeaderImages images = (HeaderImages) t;
				Intent intent = new Intent(getContext(), ForumActivity.class);
				intent.putExtra("url", images.linkurl);
				intent.putExtra("title", images.title);
				intent.putExtra("image_url", images.imgurl);
				getContext().startActivity(intent);
			}

		}
	};

	private static class ImageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the view has been collected, the message is dropped and the chain of scroll
			// messages ends.
			AutoViewPager v = weakReference.get();
			if (v == null) {
				return;
			}

			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// Moves one page forward; the resulting onPageSelected posts the next message,
				// which keeps the scrolling going.
				v.currentItem++;
				v.viewPager.setCurrentItem(v.currentItem);
				break;
			}
		}

		protected static final int MSG_UPDATE_IMAGE = 1;
		/**
		 * Delay in milliseconds between automatic page moves.
		 */
		protected static final long MSG_DELAY = 2000;

		private WeakReference<AutoViewPager> weakReference;

		protected ImageHandler(WeakReference<AutoViewPager> wk) {
			weakReference = wk;
		}
	}

	/**
	 * start auto scroll
	 */
	public void startAutoScroll() {
		// Clearing first keeps at most one scroll message pending, so repeated starts only reset
		// the 2000 ms delay.
		stopAutoScroll();
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
	}

	/**
	 * stop auto scroll
	 */
	public void stopAutoScroll() {
		handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only VISIBLE resumes; INVISIBLE and GONE both stop the timer.
		if (View.VISIBLE == visibility) {
			startAutoScroll();
		} else {
			stopAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this, a pending message would still move the pager after the view has left the
		// window.
		stopAutoScroll();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		// Stops while the user drags and resumes once the pager comes to rest; SETTLING changes
		// nothing.
		case ViewPager.SCROLL_STATE_DRAGGING:
			stopAutoScroll();
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			startAutoScroll();
			break;
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentItem on the page actually shown, so the next automatic step continues from
		// a page the user swiped to.
		currentItem = position;
		indicator.setCurrentItem(currentItem);
		startAutoScroll();
	}
}
