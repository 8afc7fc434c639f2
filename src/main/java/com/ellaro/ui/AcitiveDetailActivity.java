/*
 * Shows the detail of one activity, passed in as a serialized ActiveInfo, above a two-column grid
 * that supports pull-to-refresh and load-more through the adapter. actives() packs the info into
 * the intent, and onCreate reads it back before initView uses its title. A tap on the join button
 * runs a camera and audio permission check before recording opens. A tap on the share label or the
 * share icon shares the activity's title, image and url.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.model.ActiveInfo;
import com.ellaro.recycleradapter.AcitiveDetailAdapter;
import com.ellaro.recycleradapter.MyGridLayoutManager;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ShareUtils;
import com.ellaro.tools.ToastUtil;
import com.kuplay.ipcamera.IPCamera;

public class AcitiveDetailActivity extends BaseActivity implements RefreshLayout.RefreshListener{
	private TextView titleTV;
	private ImageView mJoinBtn;
	private RecyclerView recyclerview;
	private RefreshLayout refreshLayout;
	private ActiveInfo info;
	private static final String EXTRA_Active_info = "activeInfo";
	private AcitiveDetailAdapter mAdapter;
	/**
	 * Entry point for callers. The info travels as a serializable extra under EXTRA_Active_info,
	 * and onCreate reads it back under the same key.
	 */
	public static void actives(Context context,ActiveInfo info ){
		Intent intent = new Intent(context,AcitiveDetailActivity.class);
		intent.putExtra(EXTRA_Active_info,info);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which reads info.title. A launch without this extra leaves
		// info null.
		info = (ActiveInfo) getIntent().getSerializableExtra(EXTRA_Active_info);
		setContentView(R.layout.activity_active_detail);
		initView();
		initData();
	}

	private void initView(){
		recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
		refreshLayout.setOnRefreshListener(this);

		mJoinBtn = (ImageView) findViewById(R.id.iv_join);
		mJoinBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.tv_mid_title);

		titleTV.setText(info.title);
		ImageView shareIv = (ImageView)findViewById(R.id.iv_edit);
		TextView rightTv = (TextView)findViewById(R.id.tv_right_title);
		rightTv.setText("分享");
		shareIv.setOnClickListener(this);
		rightTv.setOnClickListener(this);

		setBackClick();
		recyclerview.setLayoutManager(new MyGridLayoutManager(this, 2));
	}
	
	private void initData(){
		// The anonymous subclass closes the refresh loop. The layout calls onRefresh or onloading,
		// which forward to the adapter, and the adapter calls refreshFinish or loadFinish back to
		// stop the layout's spinner.
		mAdapter = new AcitiveDetailAdapter(this,info) {
			@Override
			public void refreshFinish() {
				refreshLayout.endRefresh();
			}

			@Override
			public void loadFinish() {
				refreshLayout.endLoading();
			}
		};
		recyclerview.setAdapter(mAdapter);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The join button is matched by reference. Sharing is matched by id because the label and
		// the icon both trigger it.
		if (v == mJoinBtn) {
			if (checkAuthorization()) {
				RecordVideoActivity.actives(mContext,info.activity_id);
				LogUtils.e("active",info.activity_id);
			}
		}else if (v.getId() == R.id.tv_right_title||v.getId() == R.id.iv_edit) {
			String content = getResources().getString(R.string.activity_share_info_content);
			ShareUtils.shareActivity(this,info.title,content,info.image,info.url);
		}
	}

	/**
	 * Returns true only when the camera client exists and both camera and audio are authorized.
	 * Each failure shows one toast. The both-denied case is tested first so that it gets the
	 * combined message instead of the camera-only one.
	 */
	private boolean checkAuthorization(){
		IPCamera cameraClient = IPCamera.getInstance();
		if(cameraClient == null){
			ToastUtil.showToast(mContext,R.string.str_camera_disabled_tip,Toast.LENGTH_LONG);
			return false;
		}

		if(!IPCamera.checkCameraAuthorization()
				&& !cameraClient.checkAudioAuthorization()){
			ToastUtil.showToast(mContext,R.string.str_audio_camera_disabled_tip,Toast.LENGTH_LONG);
			return false;
		}
		if(!IPCamera.checkCameraAuthorization()){
			ToastUtil.showToast(mContext,R.string.str_camera_disabled_tip,Toast.LENGTH_LONG);
			return false;
		}
		if(!cameraClient.checkAudioAuthorization()){
			ToastUtil.showToast(mContext,R.string.str_audio_disabled_tip,Toast.LENGTH_LONG);
			return false;
		}
		return true;
	}

	/**
	 * The adapter ends this refresh by calling refreshFinish.
	 */
	@Override
	public void onRefresh() {
		mAdapter.onRefresh();
	}

	@Override
	public void onloading() {
		mAdapter.Onload();
	}
}
