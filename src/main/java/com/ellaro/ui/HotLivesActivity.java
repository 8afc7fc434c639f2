/*
 * Shows a two-column, paged grid of video entries: either the hot live list or the list for one
 * category, chosen by whether the launching intent carried extras. onCreate picks the mode and
 * builds the views. Requests start only from the RefreshListener callbacks: onRefresh restarts at
 * page 0 and onloading moves to the next page. Both loaders share pageIndex, mLiveCount and
 * mAdapter. Each response first stops both refresh indicators, then replaces or extends the grid.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.LiveVideoResultList;
import com.ellaro.model.User;
import com.ellaro.recycleradapter.HotLiveAdapter;
import com.ellaro.recycleradapter.NoDataAdapter;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ToastUtil;

import java.util.List;

public class HotLivesActivity extends BaseActivity implements RefreshLayout.RefreshListener {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Zero-based page number shared by both loaders; onloading raises it before a request, and a
     * failed request lowers it again.
     */
    private int pageIndex = 0;
    private int pageSize = 12;

    /**
     * Row count of the last page that came back with rows; an empty or failed response leaves it
     * unchanged.
     */
    private int mLiveCount;
    private HotLiveAdapter mAdapter;

    /**
     * Starts true and turns false in onCreate whenever the intent has any extras bundle, so the
     * one-argument actives keeps the hot list.
     */
    private boolean isHotLive = true;
    private static final String EXTRA_CID = "cid";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_IS_HOT_LIVE = "isHotLive";
    private String cid;
    private String name;

    /**
     * Opens the category mode: the name becomes the bar title and cid is passed to loadVideoByCid.
     */
    public static void actives(Context context, String name, String cid) {
        Intent intent = new Intent(context, HotLivesActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_CID, cid);
        context.startActivity(intent);
    }

    public static void actives(Context context) {
        Intent intent = new Intent(context, HotLivesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_fragmnet);
        Intent intent = getIntent();
        // getExtras is null when nothing was put on the intent, which is how the hot-list launch
        // is told apart from the category launch.
        Bundle data = intent.getExtras();
        if (data != null) {
            isHotLive = false;
            name = data.getString(EXTRA_NAME);
            cid = data.getString(EXTRA_CID);
        }
        initView();
    }

    private void initView() {
        setBackClick();
        if (isHotLive) {
            setBarTitle("热门直播");
        } else {
            setBarTitle(name);
        }
        findViewById(R.id.tv_right_title).setVisibility(View.GONE);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Two columns here; the first-page handlers set the manager again, with one column for the
        // no-data view.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        refreshLayout.setOnRefreshListener(this);
        mAdapter = new HotLiveAdapter();
        recyclerView.setAdapter(mAdapter);
        // The cast assumes the refresh layout sits in a LinearLayout; 10 dp is converted to pixels
        // for the current screen density.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) refreshLayout.getLayoutParams();
        layoutParams.topMargin = AndroidUtils.dip2px(mContext, 10.0F);
        refreshLayout.setLayoutParams(layoutParams);
        // initData is called only from onRefresh and onloading, so the first page loads only once
        // the refresh listener fires.
        refreshLayout.openRefresh();
    }

    private void initData() {
        if (isHotLive) {
            getHotLive();
        } else {
            getVideoByCid();
        }
    }

    private void getHotLive() {
        // pageSize comes before pageIndex here, the reverse of the order in loadVideoByCid.
        mRequest.loadLiveList(pageSize, pageIndex, 6, 1, "", 0, new ResultCallback<LiveVideoResultList>() {
            @Override
            public void onCallback(LiveVideoResultList result) {
                endRefresh();
                if (result.isSuccess()) {
                    List<User> lives = result.getResult_data();
                    if (lives != null && lives.size() > 0) {
                        mLiveCount = lives.size();
                        // Each row is flagged live; the category loader flags its rows false
                        // instead.
                        for (User user : lives) {
                            user.setLive(true);
                        }
                    }
                    // The first page replaces the list and resets the column count. An empty first
                    // page switches to one column with a NoDataAdapter, a first page with rows back
                    // to the list's adapter. Later pages append.
                    if (pageIndex == 0) {
                        if (result.isEmpty()) {
                            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
                            recyclerView.setAdapter(new NoDataAdapter(mContext, NoDataAdapter.REASON_NO_DATA));
                        } else {
                            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
                            mAdapter.changeData(lives);
                            recyclerView.setAdapter(mAdapter);
                        }
                    } else {
                        mAdapter.addData(lives);
                    }
                } else {
                    // The next load-more asks for the same page again.
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void getVideoByCid() {
        // Same flow as getHotLive, with pageIndex before pageSize in the call and cid selecting
        // the category.
        mRequest.loadVideoByCid(pageIndex, pageSize, 1, 1, 1, 0, cid, new ResultCallback<LiveVideoResultList>() {
            @Override
            public void onCallback(LiveVideoResultList result) {
                endRefresh();
                if (result.isSuccess()) {
                    List<User> lives = result.getResult_data();
                    if (lives != null && lives.size() > 0) {
                        mLiveCount = lives.size();
                        for (User user : lives) {
                            user.setLive(false);
                        }
                    }
                    // Same replace-or-append rule as in getHotLive.
                    if (pageIndex == 0) {
                        if (result.isEmpty()) {
                            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
                            recyclerView.setAdapter(new NoDataAdapter(mContext, NoDataAdapter.REASON_NO_DATA));
                        } else {
                            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
                            mAdapter.changeData(lives);
                            recyclerView.setAdapter(mAdapter);
                        }
                    } else {
                        mAdapter.addData(lives);
                    }
                } else {
                    // The next load-more asks for the same page again.
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Back to the first page, so the response replaces the adapter content instead of
        // appending to it.
        pageIndex = 0;
        initData();
    }

    @Override
    public void onloading() {
        // Another page is fetched only when the last page with rows was full. With pageSize 12, a
        // page of 12 rows moves pageIndex from 0 to 1 and requests again, while a page of 7 only
        // stops the loading indicator.
        boolean hasMoreData = hasMoreData();
        if (hasMoreData) {
            pageIndex++;
            initData();
        } else {
            endRefresh();
        }
    }

    /**
     * Stops both indicators, since the same method ends a pull-to-refresh and a load-more.
     */
    public void endRefresh() {
        refreshLayout.endRefresh();
        refreshLayout.endLoading();
    }

    /**
     * Equality with pageSize is the only test of whether the server has more rows.
     */
    private boolean hasMoreData() {
        return mLiveCount == pageSize;
    }
}
