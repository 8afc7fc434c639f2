/*
 * Lists the products of one category in a two-column grid, with pull-to-refresh and load-more
 * paging. The category id and name come from the intent, and the name becomes the bar title.
 * onRefresh resets pageIndex to 0 and onloading advances it; both call initData, which posts a
 * Gson-serialized ParamModel to getProductsByClassifyId. The callback replaces or appends data
 * depending on pageIndex. Paging stops once a page returns a count other than pageSize.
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
import com.ellaro.model.PageModel;
import com.ellaro.model.Product;
import com.ellaro.model.Products;
import com.ellaro.recycleradapter.NoDataAdapter;
import com.ellaro.recycleradapter.ShopAdapter;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ToastUtil;
import com.google.gson.Gson;

import java.util.List;

public class ProductClassityActivity extends BaseActivity implements RefreshLayout.RefreshListener {

    private static final String EXTRA_CLASSTY_ID = "classtyId";
    private static final String EXTRA_CLASSTY_NAME = "classtyName";
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Zero-based page number, shared by onRefresh, onloading and the request callback.
     */
    private int pageIndex = 0;
    /**
     * Also the full-page count that hasMoreData compares against.
     */
    private int pageSize = 12;

    /**
     * Serialized by Gson as the request body: the category id plus the paging fields of PageModel.
     */
    class ParamModel extends PageModel {
        private String id;

        public ParamModel(String id, int pageIndex, int pageSize) {
            super(pageIndex, pageSize);
            this.id = id;
        }
    }

    private ShopAdapter mAdapter;
    /**
     * Size of the most recent non-null page; a failed response or a null list leaves the previous
     * value.
     */
    private int mProductCount;
    private String classtyId;
    private String classtyName;

    public static void actives(Context context, String classtyId, String name) {
        Intent intent = new Intent(context, ProductClassityActivity.class);
        intent.putExtra(EXTRA_CLASSTY_ID, classtyId);
        intent.putExtra(EXTRA_CLASSTY_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_fragmnet);
        classtyId = getIntent().getStringExtra(EXTRA_CLASSTY_ID);
        classtyName = getIntent().getStringExtra(EXTRA_CLASSTY_NAME);

        initView();
    }

    private void initView() {
        setBackClick();
        setBarTitle(classtyName);
        View rightTitle = findViewById(R.id.tv_right_title);
        rightTitle.setVisibility(View.GONE);
        refreshLayout = (RefreshLayout) this.findViewById(R.id.refreshlayout);
        recyclerView = (RecyclerView) this
                .findViewById(R.id.recyclerview);

        // 两列网格
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));

        refreshLayout.setOnRefreshListener(this);
        mAdapter = new ShopAdapter();
        recyclerView.setAdapter(mAdapter);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) refreshLayout.getLayoutParams();
        // Adds a 10dp top margin; the cast needs the parent to supply LinearLayout.LayoutParams.
        layoutParams.topMargin = AndroidUtils.dip2px(mContext, 10);
        refreshLayout.setLayoutParams(layoutParams);

        // onCreate never calls initData directly; loading goes through the refresh and load-more
        // callbacks.
        refreshLayout.openRefresh();
    }

    private void initData() {
        String jsonString;
        ParamModel model = new ParamModel(classtyId, pageIndex, pageSize);
        Gson gson = new Gson();
        jsonString = gson.toJson(model);
        mRequest.getProductsByClassifyId(jsonString, new ResultCallback<Product>() {
            @Override
            public void onCallback(Product result) {
                // Ends both the refresh and the loading indicator, whatever the outcome.
                endRefresh();
                if (result.isSuccess()) {
                    List<Products> products = result.products;
                    if (products != null) {
                        mProductCount = products.size();
                    }
                    // An empty first page swaps in a one-column NoDataAdapter placeholder in place
                    // of the product grid; a later first page with products puts the grid back.
                    if (pageIndex == 0) {
                        if (products == null || products.size() == 0) {
                            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
                            recyclerView.setAdapter(new NoDataAdapter(mContext, NoDataAdapter.REASON_NO_DATA));
                        } else {
                            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
                            mAdapter.changeData(products);
                            recyclerView.setAdapter(mAdapter);
                        }
                    } else {
                        // Later pages are appended to the existing grid data.
                        mAdapter.addData(products);
                    }
                } else {
                    // The next load-more asks for the same page again.
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        initData();
    }

    @Override
    public void onloading() {
        // With pageSize 12, a previous page of 12 sends one more request, while a page of 7 only
        // ends the indicators.
        boolean more = hasMoreData();
        if (more) {
            pageIndex++;
            initData();
        } else {
            endRefresh();
        }
    }

    public void endRefresh() {
        refreshLayout.endRefresh();
        refreshLayout.endLoading();
    }

    private boolean hasMoreData() {
        // A last page of exactly 12 still allows one more request, which then returns fewer items
        // or none.
        return mProductCount == pageSize;
    }
}
