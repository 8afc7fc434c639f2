/*
 * Shows a list of local image file paths full-screen in a swipeable pager, starting at the page
 * index passed in. onPageSelected records the page being viewed, and the delete dialog removes
 * that page's path from the same list the adapter reads, then refreshes the pager. The delete
 * title button is wired up but hidden in initView.
 */
package com.ellaro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.fragment.YSXDialogFragment;
import com.ellaro.tools.ImageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册预览大图
 */
public class ShowAlbumActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * The key text is used by both actives and onCreate, so its spelling only has to match between
	 * them.
	 */
	private static final String EXTRA_POSITION = "positoin";
	private static final String EXTRA_IMG_PATH_LIST = "imgPathList";

	private ViewPager mViewPager;
	private int position;
	private MyAdapter mAdapter;
	private ArrayList<String> imgPathList;
	private int mCurrentPosition;

	public static void actives(Context context, int postion, ArrayList<String> imgPathList) {
		Intent intent = new Intent(context, ShowAlbumActivity.class);
		intent.putExtra(EXTRA_POSITION, postion);
		intent.putExtra(EXTRA_IMG_PATH_LIST, imgPathList);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_album);
		// Defaults to -1 when the extra is absent; a null path list gives an empty pager because
		// getCount returns 0.
		position = getIntent().getIntExtra(EXTRA_POSITION, -1);
		imgPathList = getIntent().getStringArrayListExtra(EXTRA_IMG_PATH_LIST);
		initView();
	}

	private void initView() {
		setBarTitle("服饰TV");
		setBackClick();
		TextView tv = (TextView) findViewById(R.id.tv_right_title);
		tv.setText("删除");
		tv.setOnClickListener(this);
		tv.setVisibility(View.GONE);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter holds the same list object as imgPathList, so removals made in the delete
		// dialog change getCount directly.
		mAdapter = new MyAdapter(imgPathList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
		mViewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_right_title) {
			YSXDialogFragment.Builder dialogBuilder = new YSXDialogFragment.Builder(mContext) //
					.setCancelable(true) //
					.setTitle("提示") //
					.setContent("确定要删除么？") //
					.setConfirmListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The path is taken at the recorded index and then removed by value,
							// so the first entry equal to that path is the one dropped.
							String imgPath = imgPathList.get(mCurrentPosition);
							imgPathList.remove(imgPath);
							mAdapter.notifyDataSetChanged();
						}
					});
			Dialog confirmDialog = dialogBuilder.create().createDialog(mContext, v, false);
			confirmDialog.show();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Kept so the delete dialog knows which path to remove; it starts at 0.
		mCurrentPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class MyAdapter extends PagerAdapter {

		private ArrayList<String> mList;

		public MyAdapter(ArrayList<String> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own view, since instantiateItem returns the ImageView it
			// adds to the container.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (mList != null) {
				String imgPath = mList.get(position);
				// The stored value is a file path, turned into a file URI string for the image
				// loader; images are centre-cropped to fill the page.
				String pathUri = Uri.fromFile(new File(imgPath)).toString();
				ImageUtils.getImageLoader().displayImage(pathUri, imageView);
			}
			container.addView(imageView);
			return imageView;
		}
	}
}
