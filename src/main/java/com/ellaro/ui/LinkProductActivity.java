/*
 * Lets the user search products by keyword and pick some to link, then hands the choice back to
 * the caller. Results arrive in pages of 15 through getProductList, triggered by initData for a
 * fresh search and by onloading for the next page; pull-to-refresh is turned off. The selection
 * lives in the adapter and is saved as JSON through SpUtils when the link button is pressed. The
 * first page of every search is matched against that saved JSON.
 */
package com.ellaro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.adapter.LinkProductAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.model.PageModel;
import com.ellaro.model.Product;
import com.ellaro.model.Products;
import com.ellaro.recycleradapter.NoDataAdapter;
import com.ellaro.refreshlayout.RefreshLayout;
import com.ellaro.tools.SpUtils;
import com.ellaro.tools.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class LinkProductActivity extends BaseActivity implements RefreshLayout.RefreshListener {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinkProductAdapter mAdapter;

    /**
     * Sent to the server as the name field of Bean; empty until a search is submitted.
     */
    private String keyword = "";
    private int pageIndex = 0;
    private final int pageSize = 15;
    private boolean hasMoreData = false;


    private EditText mKeywordEt;

    /**
     * The result carries no data; the choice is left in SpUtils.
     */
    public static void actives(Activity context, int requestCode) {
        Intent intent = new Intent(context, LinkProductActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_product);
        initView();
        initData();
    }

    private void initView() {
        setBarTitle("关联商品");
        setBackClick();
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshEnable(false);
        mAdapter = new LinkProductAdapter(mContext);
        recyclerView.setAdapter(mAdapter);
        mKeywordEt = (EditText) findViewById(R.id.et_keyword);
        findViewById(R.id.tv_right_title).setVisibility(View.GONE);
        mKeywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only search, restarts at page 0 with the trimmed text;
                // returning false lets the default handling run too.
                keyword = mKeywordEt.getText().toString().trim();
                pageIndex = 0;
                initData();
                return false;
            }
        });

        findViewById(R.id.btn_link_product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Products> products = mAdapter.getProducts();
                // A null or empty selection clears the saved products, so nothing stays linked;
                // RESULT_OK is set either way.
                if (products!=null&&products.size()!=0){
                    String json = objectToJson(products);
                    SpUtils.setProducts(json);
                }else {
                    SpUtils.clearProducts();
                }
                LinkProductActivity.this.setResult(RESULT_OK);
                finish();
            }
        });
    }
    /**
     * Returns an empty string when Gson throws, so a failed conversion is sent or saved as "".
     */
    public static <T> String objectToJson(T object) {
        String rs = "";
        try {
            Gson gson = new Gson();
            rs = gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onloading() {
        pageIndex++;
        getProductList();
    }

    public void endRefresh() {
        refreshLayout.endLoading();
    }

    private void initData() {
        showWaitDialog();
        getProductList();
    }

    class Bean extends PageModel {
        private String name;
        /**
         * Extends PageModel with the keyword; Gson turns it into the request body in
         * getProductList.
         */
        public Bean(int pageIndex, int pageSize,String name) {
            super(pageIndex, pageSize);
            this.name = name;
        }
    }

    private void getProductList() {
        Bean bean = new Bean(pageIndex, pageSize,keyword);
        String json = objectToJson(bean);
        mRequest.getProductList(json, new ResultCallback<Product>() {
            @Override
            public void onCallback(Product result) {
                // Each response hides the wait dialog, though only initData shows it, and stops
                // the loading indicator.
                hideWaitDialog();
                endRefresh();
                if (result.isSuccess()) {
                    ArrayList<Products> products = result.products;
                    if (products!= null && products.size()==pageSize) {
                        hasMoreData = true;
                    }
                    if (pageIndex == 0) {
                        if (products!=null&&products.size()!=0){
                            // The saved list may be absent; then the parse gives null and the
                            // check below skips the matching.
                            String json = SpUtils.getProducts();
                            Gson gson = new Gson();
                            ArrayList<Products> currentProducts = gson.fromJson(json, new TypeToken<ArrayList<Products>>() {
                            }.getType());
                                for (Products pro : products) {
                                    if (currentProducts!=null&&currentProducts.size()>0){
                                        for (Products currentPro : currentProducts) {
                                            // Every fetched product is compared with every saved
                                            // one; 15 fetched and 4 saved make 60 compareTo calls.
                                            pro.compareTo(currentPro);
                                        }
                                    }
                                }
                                // Setting the adapter again brings the list back after a search
                                // that showed the no-data view.
                                mAdapter.chageData(products);
                                recyclerView.setAdapter(mAdapter);
                        }else {
                            // An empty first page replaces the adapter; the next first page with
                            // products attaches mAdapter again.
                            recyclerView.setAdapter(new NoDataAdapter(mContext, NoDataAdapter.REASON_NO_DATA));
                        }
                    } else {
                        // Later pages append to what the adapter already holds.
                        mAdapter.addData(products);
                    }
                } else {
                    // The next load-more asks for the same page again.
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    // A fixed message is shown rather than the server's.
                    ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_LONG);
                }
            }
        });
    }
}
