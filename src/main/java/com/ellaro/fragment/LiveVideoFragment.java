/*
 * Shows the cloud videos of the user whose uid is passed in the fragment arguments, in a
 * three-column pull-to-refresh grid; tapping an item opens it in the player. A pull-down reloads
 * page 0. A pull-up requests the next page only while the last page was full. Both go through
 * getVideoList, whose callback replaces the grid contents on page 0 and appends on later pages. A
 * failed page lowers pageIndex again, so the next pull-up asks for the same page.
 */
package com.ellaro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.adapter.AnotherUserCenterAdapter;
import com.ellaro.adapter.NoDataAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.CloudVideoResultList;
import com.ellaro.model.User;
import com.ellaro.tools.ToastUtil;
import com.ellaro.ui.PlayVideoActivity;
import com.ellaro.view.GridViewWithHeaderAndFooter;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView;

import java.util.ArrayList;

/**
 * 个人中心页面--录播视频
 */
public class LiveVideoFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private PullToRefreshHeadeAndFooterGridView mRefreshHeadeAndFooterGridView;
    private GridViewWithHeaderAndFooter mHeaderAndFooterGridView;
    /**
     * Page requested next. It starts at 0, goes up before a pull-up request and goes back down
     * after a failed one.
     */
    private int pageIndex;
    private int offset = 20;
    protected ArrayList<User> cloudVideos = new ArrayList<User>();
    /**
     * Size of the last loaded page, read by hasMoreData.
     */
    protected int mVideoCount;
    private AnotherUserCenterAdapter mAdapter;
    private View mRootView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated and set up only once. Because a view can have just one parent, it is detached
        // from any earlier parent before it is returned.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_live_video, null);
            initView(mRootView);
        }
        if (mRootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView(View view) {
        mRefreshHeadeAndFooterGridView = (PullToRefreshHeadeAndFooterGridView) view.findViewById(R.id.refresh_header_gridview);
        mRefreshHeadeAndFooterGridView
                .setScrollLoadEnabled(true);
        mHeaderAndFooterGridView = mRefreshHeadeAndFooterGridView
                .getRefreshableView();
        mHeaderAndFooterGridView.setNumColumns(3);
        mHeaderAndFooterGridView.setSelector(R.color.transparent);
        mHeaderAndFooterGridView.setCacheColorHint(0);
        mHeaderAndFooterGridView.setOnItemClickListener(this);
        // The adapter is created here, but it is set on the grid only when a non-empty first page
        // arrives.
        mAdapter = new AnotherUserCenterAdapter(mContext, mRequest);
        mRefreshHeadeAndFooterGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {// 下拉刷新监听器
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {// 下拉刷新
                        pageIndex = 0;
                        initData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {// 上拉刷新
                        // For example, a last page of 20 rows gives 20 / 2 = 10, so the next page
                        // is requested. A page of 19 rows gives 9, so the no-more-data toast is
                        // shown instead.
                        boolean hasMoreData = hasMoreData();
                        if (hasMoreData) {
                            pageIndex++;
                            getVideoList();
                        } else {
                            loadFinished();
                            ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
                        }

                        // The grid is told whether more pages exist in both branches.
                        mRefreshHeadeAndFooterGridView
                                .setHasMoreData(hasMoreData);
                    }
                });
        mRefreshHeadeAndFooterGridView.doPullRefreshing(true, 200L);
    }

    @Override
    protected void lazyload() {

    }

    private void initData() {
        getVideoList();
    }

    private void getVideoList() {
        // Needs an arguments Bundle from the caller. Without one, getArguments() returns null and
        // this line throws a NullPointerException.
        String uid = getArguments().getString("uid");
        mRequest.getCloudVideo(uid, pageIndex, offset, new ResultCallback<CloudVideoResultList>() {

            @Override
            public void onCallback(CloudVideoResultList result) {
                // Both refresh indicators stop before the result is examined.
                loadFinished();
                // A failed page is asked for again on the next pull-up.
                if (!result.isSuccess() && pageIndex > 0) {
                    pageIndex--;
                }
                if (result.isSuccess()) {
                    ArrayList<User> videoList = result.getResult_data();
                    // holds only the page just loaded
                    cloudVideos = new ArrayList<User>();
                    if (videoList != null) {
                        cloudVideos.addAll(videoList);
                    }
                    if (cloudVideos != null) {
                        mVideoCount = cloudVideos.size();
                    }
                    // An empty first page switches the grid to one column and shows the no-data
                    // adapter. A non-empty first page restores three columns and sets mAdapter
                    // again, because the no-data adapter may have replaced it.
                    if (pageIndex == 0) {
                        if (cloudVideos == null || cloudVideos.size() == 0) {
                            mHeaderAndFooterGridView.setNumColumns(1);
                            mHeaderAndFooterGridView.setAdapter(new NoDataAdapter(mContext, 0));// 显示nodata
                        } else {
                            mHeaderAndFooterGridView.setNumColumns(3);
                            mAdapter.changeData(cloudVideos);
                            mHeaderAndFooterGridView.setAdapter(mAdapter);
                        }
                    } else {
                        mAdapter.addData(cloudVideos);
                    }
                } else if (result.isNetworkErr()) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.not_active_network), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext,
                            result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void loadFinished() {
        // Both the pull-down and the pull-up indicator are ended, since either one may have
        // started the request.
        mRefreshHeadeAndFooterGridView.onPullDownRefreshComplete();
        mRefreshHeadeAndFooterGridView.onPullUpRefreshComplete();
    }

    private boolean hasMoreData() {
        // True for a page of 20 or 21 rows, which integer division both maps to 10. This matches a
        // full page of offset rows.
        return (mVideoCount / 2) == 10;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps do nothing while mAdapter holds no rows, for example when the first page was empty
        // and the no-data view is showing.
        if (mAdapter.getCount() != 0) {
            User user = mAdapter.getItem(position);
            PlayVideoActivity.actives(mContext, user);
        }
    }
}
