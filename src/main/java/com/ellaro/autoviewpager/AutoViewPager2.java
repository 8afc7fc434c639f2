/*
 * Shows a list of HeaderImages as an endlessly scrolling image carousel with a dot indicator,
 * moving forward one page every two seconds. setChild2 builds one ImageView per image and gives
 * them to an adapter that reports Integer.MAX_VALUE pages and maps each position back to a view by
 * modulo, then starts near the middle of that range. A Handler with a weak reference to this view
 * posts delayed messages, and each message moves the pager one page; the resulting onPageSelected
 * updates the indicator and posts the next message. Dragging, hiding or detaching cancels the
 * pending message, and returning to idle or visible restarts it.
 */
package com.ellaro.autoviewpager;

import android.content.Context;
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

import com.ellaro.R;
import com.ellaro.model.HeaderImages;
import com.ellaro.tools.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AutoViewPager2 extends FrameLayout implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private IndicatorLayout indicator;
	/**
	 * The weak reference keeps a pending message from holding a discarded view alive; the handler
	 * posts to the Looper of the thread that builds the view.
	 */
	private ImageHandler handler = new ImageHandler(new WeakReference<AutoViewPager2>(AutoViewPager2.this));
	/**
	 * Number of images, which can be smaller than the number of page views; tags use it to map a
	 * view back to its image.
	 */
	private int size;
	@SuppressWarnings("unused")
	private boolean isfirst = true;
	private int lastItem;
	List<ImageView> mViewList = new ArrayList<ImageView>();
	/**
	 * -1 means no position yet; setChild2 sets the start once, and after that it follows the
	 * selected page.
	 */
	private int currentItem = -1;
	private List<HeaderImages> imgs = new ArrayList<HeaderImages>();

	public AutoViewPager2(Context context) {
		super(context);
		init();
	}

	public AutoViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		View view = inflate(getContext(), R.layout.layout_auto_viewpager, this);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		indicator = (IndicatorLayout) view.findViewById(R.id.indicator_layout);
		isfirst = true;
	}

	private AutoViewPager2.ImageAdapter imageAdapter;

	public void setChild2(List<HeaderImages> imgs) {
		// Null or empty input leaves the current pages, timer and indicator unchanged.
		if (imgs == null || imgs.size() == 0) {
			return;
		}
		this.imgs = imgs;
		size = imgs.size();
		mViewList.clear();
		// Three pages show at once (one each side), so one or two images get their views repeated
		// until there are at least three; view i then shows image i % size.
		do {
			for (HeaderImages img : imgs) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(img.imgurl, imageView);
				mViewList.add(imageView);
			}
		} while (mViewList.size() < 3);

		// One dot per image, not per view.
		indicator.setLength(imgs.size());
		if (currentItem < 0) {
			// About half of Integer.MAX_VALUE, leaving room to swipe in both directions; it is set
			// only on the first call, so later calls keep the current page.
			currentItem = 0x3fffffff;
		}

		// The adapter holds mViewList itself, so later calls remove the old pages and notify, and
		// the pager asks for new ones (getItemPosition).
		if (imageAdapter == null) {
			imageAdapter = new ImageAdapter(mViewList);
			viewPager.setAdapter(imageAdapter);
			viewPager.setOnPageChangeListener(this);
		} else {
			viewPager.removeAllViews();
			imageAdapter.notifyDataSetChanged();
		}
		LogUtils.e("xx", "setchild" + AutoViewPager2.this.toString());
		// Started before setCurrentItem; if the page changes, onPageSelected restarts the delay.
		startAutoScroll();
		// The dot is position % images and the page is (position % views) % images; these agree
		// because views are a whole multiple of images, e.g. 2 images and 4 views at position 5
		// give dot 1 and image 1.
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
			// Effectively endless; real views are reached by modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Views stay attached until instantiateItem moves them or setChild2 calls removeAllViews.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes notifyDataSetChanged rebuild every current page from the refilled list.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps any pager position to a view index; the negative branch keeps it within
			// 0..viewlist.size()-1.
			int i = position % viewlist.size();
			if (i < 0) {
				i += viewlist.size();
			}
			ImageView view = viewlist.get(i);
			// A view serves every position with its index and may still sit at another one;
			// addView throws for a child that already has a parent.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			view.setOnClickListener(this);
			// Image index for the view, e.g. one image and three views all get tag 0.
			view.setTag(Integer.valueOf(i % size));
			container.addView(view);
			return view;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
		}
	}

	private interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	private static class ImageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the view has been collected, the message is dropped and auto-scrolling ends.
			AutoViewPager2 v = weakReference.get();
			if (v == null) {
				return;
			}

			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// The resulting onPageSelected posts the next message, which keeps the scrolling
				// going.
				v.currentItem++;
				v.viewPager.setCurrentItem(v.currentItem);
				break;
			}
		}

		protected static final int MSG_UPDATE_IMAGE = 1;
		protected static final long MSG_DELAY = 2000;

		private WeakReference<AutoViewPager2> weakReference;

		protected ImageHandler(WeakReference<AutoViewPager2> wk) {
			weakReference = wk;
		}
	}

	public void startAutoScroll() {
		// At most one scroll message stays pending; repeated starts only reset the delay.
		stopAutoScroll();
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
	}

	public void stopAutoScroll() {
		handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// INVISIBLE and GONE both stop the timer.
		if (View.VISIBLE == visibility) {
			startAutoScroll();
		} else {
			stopAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops a pending message from moving the pager after detach.
		stopAutoScroll();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		// Pauses during a drag and resumes when idle; SETTLING changes nothing.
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
		// The next automatic step continues from the page the user swiped to.
		currentItem = position;
		indicator.setCurrentItem(currentItem);
		startAutoScroll();
	}
}
