/*
 * Shows another user's profile as a two-column grid with three header views (profile card, album
 * strip, video title) above that user's videos, plus a follow control. Loading runs as a chain: a
 * pull-down resets pageIndex to 0 and calls getUserInfo, whose callback calls getAlbums, whose
 * callback calls getVideos. A pull-up calls only getVideos, for the next page. The callbacks share
 * pageIndex, mVideoCount and mUser, which decide paging, replace-versus-append and the labels.
 * Taps on the follow button or label go through focus, which adds or cancels a follow depending on
 * mUser's focus state.
 */
package com.ellaro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.adapter.AnotherUserCenterAdapter;
import com.ellaro.adapter.NoDataAdapter;
import com.ellaro.fragment.YSXDialogFragment;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.AlbumListResult;
import com.ellaro.http.rs.CloudVideoResultList;
import com.ellaro.http.rs.FocusStateResultList;
import com.ellaro.http.rs.UserResult;
import com.ellaro.model.AlbumInfo;
import com.ellaro.model.FocusState;
import com.ellaro.model.User;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.GridViewWithHeaderAndFooter;
import com.ellaro.view.HeaderTitleView;
import com.ellaro.view.ItemAlbumView;
import com.ellaro.view.ItemUserCenterView;
import com.ellaro.view.WithFousButton;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView;

import java.util.ArrayList;

public class AnotherUserCenterActivity2 extends BaseActivity implements AdapterView.OnItemClickListener{
	/** 用户传递uid参数 */
	public static final String EXTRA_UID = "uid";
	/** 用户传递user参数 */
	public static final String EXTRA_USER = "user";
	
	private HeaderTitleView mTitleView;// 用户名片查看页面的视频标题栏对象
    
    private PullToRefreshHeadeAndFooterGridView mRefreshHeadeAndFooterGridView;
    private GridViewWithHeaderAndFooter mHeaderAndFooterGridView;
    private AnotherUserCenterAdapter mAdapter;
    private User mUser;
    private ItemUserCenterView itemUserCenterView;
    
    private WithFousButton mWithFousBtn;
    private TextView mFousStatusTv;
   
    private ItemAlbumView mItemAlbumView;

	/**
	 * Size of the last non-empty video page received; hasMoreData reads it to decide whether a
	 * pull-up asks for another page.
	 */
	protected int mVideoCount;
	private String uid;
	
	  /** 每页所需数据 */
    private int offset = 20;
    
    /** 当前页码 */
    private int pageIndex;
	    
   

	/**
	 * Starts the page with only a uid, so mUser stays null and the card stays empty until
	 * getUserInfo succeeds.
	 */
	public static void actives(Context context, String uid) {
		Intent in = new Intent(context, AnotherUserCenterActivity2.class);
		in.putExtra(EXTRA_UID, uid);
		context.startActivity(in);
	}

	/**
	 * Starts the page with a whole User as a serializable extra, so the card can be filled at
	 * once, before the network load.
	 */
	public static void actives(Context context, User user) {
		Intent in = new Intent(context, AnotherUserCenterActivity2.class);
		in.putExtra(EXTRA_USER, user);
		context.startActivity(in);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_another_user_center2);
		uid = getIntent().getStringExtra(EXTRA_UID);
		// When a User extra is present, its uid replaces any uid extra, so a single uid drives
		// every request below.
		mUser = (User) getIntent().getSerializableExtra(EXTRA_USER);
		if (null != mUser) {
			uid = mUser.getUid();
		}
		initView();
	}

	private void initView() {
	    View addFousView = findViewById(R.id.ll_add_fous);
	    addFousView.setAlpha(0.9f);
	    addFousView.setOnClickListener(this);
	    User loginUser = Controller.getInstance(mContext).getUser();
	    String loginUid = loginUser == null ? null : loginUser.getUid();
		// uid must be non-null here because equals is called on it; with no logged-in user,
		// loginUid is null and the follow area stays visible.
		if(uid.equals(loginUid)){
		    addFousView.setVisibility(View.GONE);
		}else{
		    addFousView.setVisibility(View.VISIBLE);
		}
		
		mWithFousBtn = (WithFousButton) findViewById(R.id.with_fous_bt);
		mFousStatusTv = (TextView) findViewById(R.id.tv_fous_flag);
		
		mWithFousBtn.setOnClickListener(this);
		mFousStatusTv.setOnClickListener(this);
		
		//配置刷新组件和GridView
        mRefreshHeadeAndFooterGridView = (PullToRefreshHeadeAndFooterGridView) findViewById(R.id.refresh_header_gridview);
        // Enabling scroll load makes reaching the bottom of the grid fire onPullUpToRefresh, which
        // is how later pages are requested.
        mRefreshHeadeAndFooterGridView.setScrollLoadEnabled(true);
        mHeaderAndFooterGridView = mRefreshHeadeAndFooterGridView.getRefreshableView();
        mHeaderAndFooterGridView.setNumColumns(2);
        mHeaderAndFooterGridView.setSelector(R.color.transparent);
        mHeaderAndFooterGridView.setCacheColorHint(0);
        
        //添加"用户名片"头文件
        itemUserCenterView = new ItemUserCenterView(mContext, mRequest);
        if(mUser != null){
            itemUserCenterView.setData(mUser, false);
        }
        mHeaderAndFooterGridView.addHeaderView(itemUserCenterView);
        
        //添加相册view
        mItemAlbumView = new ItemAlbumView(mContext);
        mItemAlbumView.setVisibility(View.GONE);
        mHeaderAndFooterGridView.addHeaderView(mItemAlbumView);
        
        //添加视频标题栏
        mTitleView = new HeaderTitleView(mContext);
        mTitleView.setVisibility(View.GONE);
        mTitleView.setEmptyDrawable();
        mHeaderAndFooterGridView.addHeaderView(mTitleView);
        
        //添加适配器
        mAdapter = new AnotherUserCenterAdapter(mContext, mRequest);
        mHeaderAndFooterGridView.setAdapter(mAdapter);
        
		//添加监听
        mRefreshHeadeAndFooterGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                // Going back to page 0 makes getVideos replace the grid data instead of appending,
                // and reloads the profile and albums too.
                pageIndex = 0;
                getUserInfo(); 
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                // The decision uses the size of the previous page; when it is false, no request is
                // made, so loadFinished must stop the spinner here.
                boolean hasMoreData = hasMoreData();
                if (hasMoreData) {
                    pageIndex++;
                    getVideos();
                } else {
                    loadFinished();
                    ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
                }
                mRefreshHeadeAndFooterGridView.setHasMoreData(hasMoreData);
            }
        });
        
        //启动刷新
        mRefreshHeadeAndFooterGridView.doPullRefreshing(true, 200);
	}
   
	/**获取用户信息*/
    private void getUserInfo(){
        mRequest.loadDetailInfo(uid, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                // On success the server copy replaces mUser, so the album and video counts and the
                // focus state come from it. On failure any User from the extra is kept.
                if(result.isSuccess()){
                    mUser = result.getResult_data();
                    //设置人物信息
                    itemUserCenterView.setData(mUser, false);
                    int focusState = StringUtils.toInt(mUser.getFocus_state());
                    mWithFousBtn.changeState(focusState);
                    // States 1 and 4 both count as followed; any other value shows the add-follow
                    // label.
                    if(focusState == 1||focusState == 4){
                        mFousStatusTv.setText("已关注");
                    }else{
                        mFousStatusTv.setText("加关注");
                    }
                }else{
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
                // Called in both branches, so the chain continues to albums and videos even when
                // the profile fails.
                getAlbums();
            }
        });
    }
    
    /**获取相册数据*/
    private void getAlbums() {
        // Asks for at most 3 albums of page pageIndex, which is 0 here since only a pull-down
        // reaches this; an empty or failed result leaves the strip hidden.
        mRequest.loadAlbumList(uid, pageIndex, 3, new ResultCallback<AlbumListResult>() {
            @Override
            public void onCallback(AlbumListResult result) {
                if(result.isSuccess()) {
                    ArrayList<AlbumInfo> albums = result.getResult_data();
                    if(albums != null && albums.size() > 0){
                        mItemAlbumView.setVisibility(View.VISIBLE);
                        mItemAlbumView.createView(albums, uid);
                        String count = "0";
                        if(mUser == null){
                            count = "0";
                        }else{
                            // The title count comes from the profile, not the list size; a null
                            // user or empty count shows 0, e.g. three albums with an empty count
                            // give "相册 ( 0 )".
                            count = mUser.getA_count();
                        }
                        mItemAlbumView.setTitle("相册 ( " +(TextUtils.isEmpty(count)?"0":count)+" )");
                    }
                }else{
                    // Network errors are not shown here; getVideos makes its own request and
                    // reports them.
                    if (!result.isNetworkErr()) {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
                getVideos();
            }
            
        });
        
    }
    
    private void getVideos() {
        // Requests offset (20) videos for page pageIndex; loadFinished runs first so the spinner
        // stops whatever the outcome.
        mRequest.getCloudVideo(uid, pageIndex, offset, new ResultCallback<CloudVideoResultList>() {
            @Override
            public void onCallback(CloudVideoResultList result) {
                loadFinished();
                if (result.isSuccess()) {
                    if(result.isEmpty()){
                        // An empty first page swaps the grid's adapter for NoDataAdapter in place of
                        // mAdapter; an empty later page leaves the videos shown.
                        if (pageIndex == 0) {
                            mHeaderAndFooterGridView.setAdapter(new NoDataAdapter(mContext,R.string.no_more_data));
                        }
                    }else{
                        ArrayList<User> data = result.getResult_data();
                        // Only non-empty pages update mVideoCount.
                        mVideoCount = data.size();
                        // The first page replaces the grid data, puts mAdapter back in the grid and
                        // shows the video title; later pages append.
                        if (pageIndex == 0) {
                            mTitleView.setVisibility(View.VISIBLE);
                            // The video count in the title comes from the profile's v_count, not
                            // from the page size.
                            String v_count = mUser == null ? null : mUser.getV_count();
                            if(TextUtils.isEmpty(v_count)){
                                v_count = "0";
                            }
                            mTitleView.setTitle("视频 ( " + v_count + " )");
                            mAdapter.changeData(data);
                            // Setting mAdapter again undoes any earlier swap to NoDataAdapter.
                            mHeaderAndFooterGridView.setAdapter(mAdapter);
                        }else{
                            mAdapter.addData(data);
                        }
                    }
                } else if (result.isNetworkErr()) {
                    ToastUtil.showToast(mContext,mContext.getString(R.string.not_active_network),Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }
    
    private boolean hasMoreData() {
        // Integer division is true only for 20 or 21 items: a full page of 20 gives 10, so more is
        // requested, while 15 gives 7 and stops paging.
        return mVideoCount / 2 == 10;
    }
    
    private void loadFinished() {
        // Both are completed because this runs after either kind of refresh, and after a pull-up
        // that made no request.
        mRefreshHeadeAndFooterGridView.onPullDownRefreshComplete();
        mRefreshHeadeAndFooterGridView.onPullUpRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The button and the label share one action; super.onClick still handles the back button.
        if(v == mWithFousBtn||v == mFousStatusTv){
            focus(mWithFousBtn,mFousStatusTv);
        }
    }
    
    private void focus(final WithFousButton v, final TextView fousTv){
        // Nothing happens when no user is logged in.
        final User mLoginUser = Controller.getInstance(mContext).getUser();
        if(mLoginUser != null){
            final ResultCallback<FocusStateResultList> focusCallback = new ResultCallback<FocusStateResultList>() {
                @Override
                public void onCallback(FocusStateResultList result) {
                    // The same callback serves follow and unfollow. Writing the new state into
                    // mUser makes the next tap choose the opposite action.
                    hideWaitDialog();
                    if(result.isSuccess()){
                        FocusState data = result.getResult_data();
                        String focus_state = data.getFocus_state();
                        if(mUser != null){
                            mUser.setFocus_state(focus_state);
                        }
                        int focusState = StringUtils.toInt(focus_state);
                        v.changeState(focusState);
                        if(focusState == 1||focusState == 4){
                            fousTv.setText("已关注");
                        }else{
                            fousTv.setText("关注");
                        }
                    }else{
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            };
            
            // Without mUser (no extra and getUserInfo failed) the state counts as not followed.
            int focusState = StringUtils.toInt(mUser == null ? null : mUser.getFocus_state());
            // A followed user is only unfollowed after the confirm dialog; an unfollowed one is
            // followed at once. Each request shows the wait dialog, and the callback hides it.
            if(focusState == 1||focusState == 4){
                YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(mContext)
                .setCancelable(true)
                .setTitle("提示")
                .setContent("确定要取消关注么？")
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showWaitDialog();
                        mRequest.cancleFollow(uid, focusCallback);
                    }
               }).create();
                Dialog confirmDialog = dialogFragment.createDialog(mContext,v,false);
                confirmDialog.show();
            }else{
                showWaitDialog();
                mRequest.addFollow(uid, focusCallback);
            }
        }
    }
}
