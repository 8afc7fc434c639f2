/*
 * Lists live categories fetched from the server and returns the tapped one to the caller. actives
 * starts it for a result, and initData requests the categories and installs MyAdapter only on a
 * successful, non-empty reply. Tapping a row puts that Cate under the extra "item", sets RESULT_OK
 * and finishes; LiveInfoActivity reads this result in onActivityResult.
 */
package com.ellaro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.CateResultList;
import com.ellaro.model.Cate;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ToastUtil;

import java.util.ArrayList;

public class LiveclassifyActivity extends BaseActivity {

    /**
     * The caller receives the chosen Cate in onActivityResult under this requestCode.
     */
    public static void actives(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LiveclassifyActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_classify);
        initView();
        initData();
    }

    private void initView() {
        setBarTitle("选择分类");
        setBackClick();
        findViewById(R.id.tv_right_title).setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                // Acts only when the adapter is MyAdapter, which is set only after a non-empty
                // reply, so before that there are no rows to tap.
                if (adapter instanceof MyAdapter){
                    MyAdapter myAdapter = (MyAdapter) adapter;
                    Cate item = myAdapter.getItem(position);

                    Intent data = new Intent();
                    // Cate travels as a Serializable extra under "item", the key LiveInfoActivity
                    // reads.
                    data.putExtra("item",item);
                    setResult(RESULT_OK,data);
                    finish();
                }
            }
        });
    }

    private ListView mListView;
    private void initData() {
        showWaitDialog();
        // Passes 0 and 9999 to getCateList. An empty reply shows a toast and leaves the list
        // without an adapter.
        mRequest.getCateList(0, 9999, new ResultCallback<CateResultList>() {
            @Override
            public void onCallback(CateResultList result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    if (result.isEmpty()) {
                        ToastUtil.showToast(mContext, "没有数据", Toast.LENGTH_LONG);
                    } else {
                        ArrayList<Cate> list = (ArrayList<Cate>) result.getResult_data();
                        mListView.setAdapter(new MyAdapter(list));
                    }
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private final static class MyAdapter extends BaseAdapter {

        private ArrayList<Cate> cates;

        public MyAdapter(ArrayList<Cate> cates) {
            this.cates = cates;
        }

        @Override
        public int getCount() {
            return cates.size();
        }

        @Override
        public Cate getItem(int position) {
            return cates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every row; the selection uses the position, not this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Context context = parent.getContext();
            // Builds a new TextView for each row and ignores convertView, so row views are never
            // reused.
            TextView tv = new TextView(context);
            tv.setTextColor(context.getResources().getColor(R.color.color_1e1e1e));
            tv.setPadding(AndroidUtils.dip2px(context, 10), AndroidUtils.dip2px(context, 10), AndroidUtils.dip2px(context, 10), AndroidUtils.dip2px(context, 10));

            Cate cate = getItem(position);
            tv.setText(cate.name);
            return tv;
        }
    }
}
