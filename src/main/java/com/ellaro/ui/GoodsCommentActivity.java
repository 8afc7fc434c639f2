/*
 * Collects a product review and posts it as JSON. The review has text, three star ratings and up
 * to five photos. The caller starts this screen for a result, passing the product id and an image
 * URL; a successful post returns RESULT_OK and closes the screen. Photos arrive through
 * getBundleInfo. Each is kept twice: as a bitmap in mList, which the grid shows, and as a saved
 * PNG path in mImgPaths, which the album viewer opens. Adding and deleting keep the two lists in
 * the same order. On submit each bitmap becomes a Base64 PNG inside ParamModel, which Gson turns
 * into the request body.
 */
package com.ellaro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.fragment.YSXDialogFragment;
import com.ellaro.holder.MyOnItemClickListener;
import com.ellaro.holder.MyOnLongItemClickListener;
import com.ellaro.http.ResultCallback;
import com.ellaro.model.EllaRoResult;
import com.ellaro.model.User;
import com.ellaro.recycleradapter.CommentAlbumAdapter;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.BottomDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * 商品评论页
 * 
 */
public class GoodsCommentActivity extends BaseActivity implements MyOnItemClickListener, MyOnLongItemClickListener {

	private static final String EXTRA_ID = "id";
	private static final String EXTRA_IMG = "img";

	private ImageView mProductIv;
	private EditText mContentEt;
	private Button mSubmitBtn;

	private RatingBar rating_desc_same, rating_delivery_speed, rating_service_attitude;

	private RecyclerView recyclerview;
	/**
	 * mList and mImgPaths run in parallel, so index i refers to the same photo in both. The grid
	 * adapter is built on mList and is notified after each change.
	 */
	private ArrayList<Bitmap> mList = new ArrayList<Bitmap>();
	private ArrayList<String> mImgPaths = new ArrayList<String>();
	private CommentAlbumAdapter mAdapter;

	/**
	 * id is the product id and img is the product image URL, both read from the intent.
	 */
	private String id, img;

	/**
	 * The caller's onActivityResult gets RESULT_OK only after a successful submit. Backing out
	 * gives no OK result.
	 */
	public static void actives(Activity context, int requestCode, String id, String img) {
		Intent intent = new Intent(context, GoodsCommentActivity.class);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_IMG, img);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_comment);
		id = getIntent().getStringExtra(EXTRA_ID);
		img = getIntent().getStringExtra(EXTRA_IMG);
		initView();
	}

	private void initView() {
		setBarTitle("评论");
		setBackClick();
		findViewById(R.id.tv_right_title).setVisibility(View.GONE);
		recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
		// A five-column photo grid, one row at the five-photo cap.
		recyclerview.setLayoutManager(new GridLayoutManager(mContext, 5));
		mAdapter = new CommentAlbumAdapter(mList);
		recyclerview.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(this);
		mAdapter.setOnItemLongClickListener(this);

		mProductIv = (ImageView) findViewById(R.id.iv_product);
		ImageSize imageSize = new ImageSize(AndroidUtils.dip2px(mContext, 70), AndroidUtils.dip2px(mContext, 70));
		// Loads the thumbnail asynchronously at 70dp square. The image view is set only when
		// loading completes, so on failure it stays as the layout left it.
		ImageUtils.getImageLoader().loadImage(img, imageSize, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				mProductIv.setImageBitmap(loadedImage);
			}
		});

		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
		mContentEt = (EditText) findViewById(R.id.et_content);

		rating_desc_same = (RatingBar) findViewById(R.id.rating_desc_same);
		rating_delivery_speed = (RatingBar) findViewById(R.id.rating_delivery_speed);
		rating_service_attitude = (RatingBar) findViewById(R.id.rating_service_attitude);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mSubmitBtn) {
			// The text is trimmed first, so whitespace-only input counts as empty and is rejected.
			String content = mContentEt.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showToast(mContext, "请输入评论内容!", Toast.LENGTH_LONG);
				return;
			}
			float discriptionrating = rating_desc_same.getRating();
			float speedrating = rating_delivery_speed.getRating();
			float servicerating = rating_service_attitude.getRating();
			// Every one of the three ratings must be above zero; any unrated bar blocks the
			// submit.
			if (discriptionrating == 0 || speedrating == 0 || servicerating == 0) {
				ToastUtil.showToast(mContext, "给个好评吧!", Toast.LENGTH_LONG);
				return;
			}
			User loginUser = Controller.getInstance(mContext).getUser();
			String userId;
			if (loginUser == null) {
				// With no logged-in user, "0" is sent as the user id.
				userId = "0";
			} else {
				userId = loginUser.getUid();
			}
			ArrayList<Images> images = new ArrayList<Images>();
			if (mList != null && mList.size() > 0) {
				// Each bitmap is PNG-compressed and Base64-encoded here, on the click's thread,
				// before sending.
				for (Bitmap bitmap : mList) {
					Images imageItem = new Images(bitmap);
					images.add(imageItem);
				}
			}
			// Ratings are sent as float strings; for example, four stars gives "4.0".
			ParamModel paramModel = new ParamModel(id, userId, content, String.valueOf(discriptionrating), String.valueOf(speedrating),
					String.valueOf(servicerating), images);
			// Gson uses the ParamModel field names as JSON keys. The images go out as an array of
			// objects with one "image" key each.
			String json = new Gson().toJson(paramModel);
			LogUtils.d("xx", "json:" + json);
			// The wait dialog is hidden in the callback, on both success and failure.
			showWaitDialog();
			mRequest.submitUserComment(json, new ResultCallback<EllaRoResult>() {

				@Override
				public void onCallback(EllaRoResult result) {
					hideWaitDialog();
					if (result.isSuccess()) {
						ToastUtil.showToast(mContext, "评论成功", Toast.LENGTH_LONG);
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						// On failure the screen stays open with the input kept, so the user can
						// submit again.
						ToastUtil.showToast(mContext, result.message, Toast.LENGTH_LONG);
					}
				}
			});
		}
	}

	@Override
	protected void getBundleInfo(Bitmap bitmap) {
		if (bitmap != null) {
			mList.add(bitmap);
			mAdapter.notifyDataSetChanged();

			String imgPath = ImageUtils.saveBitmap(getFilesDir(), System.currentTimeMillis() + ".png", bitmap);
			File file = new File(imgPath);
			String pathUri = Uri.fromFile(file).toString();

			LogUtils.d("xx", "imgPath=" + imgPath + ",pathUri=" + pathUri);
			mImgPaths.add(imgPath);
		}
	}

	@Override
	public void OnItemClick(View view, int position) {

		// The cell after the last photo is the add cell. For example, with 3 photos, position 3
		// opens the photo picker. With 5 photos, a tap there only shows the limit toast.
		if (position == mList.size()) {
			if (mList.size() == 5) {
				ToastUtil.showToast(mContext, "最多只能上传5张图片", Toast.LENGTH_LONG);
			} else {
				toAddPhoto(false);
			}
		} else {
			// A photo cell opens the album viewer at that index over the saved file paths.
			ShowAlbumActivity.actives(mContext, position, mImgPaths);
		}
	}

	public void toAddPhoto(boolean isLongClick) {
		BottomDialog dialog = new BottomDialog(mContext);
		// Shows a BottomDialog built for this activity.
		dialog.show();
	}

	@Override
	public boolean OnLongItemClick(View view, int position) {
		// the last cell is the "add photo" item
		if (mList.size() == position) {
			// Long-pressing the add cell consumes the event and does nothing else. A photo cell
			// shows the delete confirmation and returns false.
			return true;
		} else {
			final Bitmap bitmap = mList.get(position);
			toDelPhoto(bitmap);
		}
		return false;
	}

	private void toDelPhoto(final Bitmap bitmap) {
		YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(mContext).setContent("确定要删除吗?").setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is taken before the bitmap is removed, so the path at the same index
				// is removed from mImgPaths. The bounds check skips that step if the index is
				// missing or past the path list.
				int index = mList.indexOf(bitmap);
				mList.remove(bitmap);
				if (index >= 0 && index < mImgPaths.size()) {
					mImgPaths.remove(index);
				}
				mAdapter.notifyDataSetChanged();
			}
		}).setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		}).create();
		Dialog dialog = dialogFragment.createDialog(mContext, null, false);
		dialog.show();
	}

	/**
	 * Its field names become the JSON keys of the submit body. synctime is the time in
	 * milliseconds when the model was built.
	 */
	class ParamModel {

		private String id, userId, content, discriptionrating, speedrating, servicerating, synctime;
		private ArrayList<Images> images;

		public ParamModel(String id, String userId, String content, String discriptionrating, String speedrating, String servicerating,
				ArrayList<Images> images) {
			this.id = id;// 商品ID
			this.userId = userId;// 用户ID
			this.content = content;
			this.discriptionrating = discriptionrating;
			this.speedrating = speedrating;
			this.servicerating = servicerating;
			this.synctime = String.valueOf(System.currentTimeMillis());
			this.images = images;
		}

	}

	/**
	 * Wraps one photo as a Base64 PNG string under the single JSON key "image".
	 */
	class Images {

		private String image;

		public Images(Bitmap bitmap) {
			image = encodeToString(bitmap);
		}

		public String encodeToString(Bitmap bm) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			// Base64.DEFAULT inserts line breaks into long output, so the encoded string contains
			// newlines.
			return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		}

	}

}
