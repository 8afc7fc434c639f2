/*
 * Shows a two-column, pull-to-refresh grid of products for the classification id passed in the
 * launch intent, loading them one page at a time. Pulling down resets pageIndex to 0 and reloads.
 * Pulling up moves to the next page only when the last response looked like a full page. initData
 * sends the id, page index and page size as JSON through mRequest. Its callback replaces the grid
 * contents for page 0, or shows a single-column no-data adapter when that page is empty, and
 * appends for later pages.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.adapter.NoDataAdapter;
import com.ellaro.adapter.ProductsAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.model.PageModel;
import com.ellaro.model.Product;
import com.ellaro.model.Products;
import com.ellaro.model.User;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.GridViewWithHeaderAndFooter;
import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView;

import java.util.ArrayList;

public class ProductClassityActivity2 extends BaseActivity {

    private static final String EXTRA_CLASSTY_ID = "classtyId";
    private ProductsAdapter mAdapter;
    protected ArrayList<User> cloudVideos;
    private String classtyId;
    /**
     * Zero-based page number sent to the server; onPullDownToRefresh sets it back to 0 and
     * onPullUpToRefresh increments it.
     */
    private int pageIndex;
    /**
     * Page size sent as numPerPage; hasMoreData also compares the last page size against it.
     */
    private int offset = 20;

    private PullToRefreshHeadeAndFooterGridView mRefreshHeadeAndFooterGridView;
    private GridViewWithHeaderAndFooter mHeaderAndFooterGridView;
    private TextView mRightTitleTv;
    private boolean isChecked = true;

    /**
     * Size of the most recent non-null page; a null list leaves the previous value in place, so
     * hasMoreData then judges from an older page.
     */
    protected int mProductCount;

    /**
     * Starts this screen with the classification id stored under EXTRA_CLASSTY_ID, which onCreate
     * reads back.
     */
    public static void actives(Context context, String classtyId) {
        Intent intent = new Intent(context, ProductClassityActivity2.class);
        intent.putExtra(EXTRA_CLASSTY_ID, classtyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video);
        // If the extra is absent this is null, and it is passed into the request as is.
        classtyId = getIntent().getStringExtra(EXTRA_CLASSTY_ID);
        initView();
    }

    private void initView() {
        setBarTitle("分类");
        setBackClick();
        mRightTitleTv = (TextView) findViewById(R.id.tv_right_title);
        mRightTitleTv.setVisibility(View.GONE);

        mRefreshHeadeAndFooterGridView = (PullToRefreshHeadeAndFooterGridView) findViewById(R.id.refresh_header_gridview);

        mRefreshHeadeAndFooterGridView.setScrollLoadEnabled(true);
        mHeaderAndFooterGridView = mRefreshHeadeAndFooterGridView.getRefreshableView();
        // Two columns for products; initData switches to one column for the no-data view and back
        // to two when items arrive.
        mHeaderAndFooterGridView.setNumColumns(2);

        mHeaderAndFooterGridView.setSelector(R.color.transparent);
        mHeaderAndFooterGridView.setCacheColorHint(0);
        // Created here but attached to the grid only once a non-empty first page arrives.
        mAdapter = new ProductsAdapter();
        mRefreshHeadeAndFooterGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                pageIndex = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                // Checked before pageIndex changes, and the same result is passed to
                // setHasMoreData so the footer matches the decision.
                boolean hasMoreData = hasMoreData();
                if (hasMoreData) {
                    pageIndex++;
                    initData();
                } else {
                    // No request is sent on this branch, so the refresh indicators must be stopped
                    // here; otherwise they would keep spinning.
                    loadFinished();
                    ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
                }
                mRefreshHeadeAndFooterGridView.setHasMoreData(hasMoreData);

            }
        });
        // Starts the first load by triggering a refresh on the control rather than calling
        // initData directly.
        mRefreshHeadeAndFooterGridView.doPullRefreshing(true, 200);
    }

    private void initData() {
        Gson gson = new Gson();
        // Gson serialises ParamModel's id together with the paging fields of PageModel.
        String params = gson.toJson(new ParamModel(classtyId, pageIndex, offset));
        mRequest.getProductsByClassifyId(params, new ResultCallback<Product>() {
            @Override
            public void onCallback(Product result) {
                // Runs before the result is checked, so the indicators stop on both success and
                // failure.
                loadFinished();
                if (result.isSuccess()) {
                    ArrayList<Products> mList = result.products;
                    if (mList != null ) {
                        mProductCount = mList.size();
                    }
                    // Page 0 replaces everything: an empty or null list shows the no-data adapter,
                    // otherwise the product adapter is refilled and reattached.
                    if (pageIndex == 0) {
                        if (mList == null || mList.size() == 0) {
                            mHeaderAndFooterGridView.setNumColumns(1);
                            mHeaderAndFooterGridView.setAdapter(new NoDataAdapter(mContext, 0));
                        } else {
                            mHeaderAndFooterGridView.setNumColumns(2);
                            mAdapter.changeData(mList);
                            mHeaderAndFooterGridView.setAdapter(mAdapter);
                        }
                    } else {
                        // Later pages are appended to the existing adapter without changing the
                        // column count.
                        mAdapter.addData(mList);
                    }
                } else {
                    ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_LONG);
                }
            }
        });
    }


    private void loadFinished() {
        mRefreshHeadeAndFooterGridView.onPullDownRefreshComplete();
        mRefreshHeadeAndFooterGridView.onPullUpRefreshComplete();
    }

    private boolean hasMoreData() {
        // Uses integer halves, so 20 gives 10 == 10 (more data), 19 gives 9 != 10 (stop), and 21
        // also gives 10 == 10.
        return (mProductCount / 2) == offset / 2;
    }

    /**
     * Request body: the classification id added to the page number and page size.
     */
    class ParamModel extends PageModel{
        private String id;
        public ParamModel(String id,int pageNum, int numPerPage) {
            super(pageNum, numPerPage);
            this.id = id;
        }
    }
}
