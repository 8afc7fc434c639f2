/*
 * Shows a leaderboard page filtered by two independent choices: rank type, from a two-tab
 * navigation bar, and cycle, from a popup list under the title. Changing either one updates
 * rankType or cycle and calls setParams, which passes both to RankPage and refreshes it. onCreate
 * builds the page in initView before initTitle selects the first tab, so rankPage already exists
 * when the selection callback can reach setParams. The popup is built once on first use and reused
 * afterwards.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.page.RankPage;
import com.ellaro.view.CustomNavigationBar;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity implements AdapterView.OnItemClickListener,CustomNavigationBar.OnSelectedChangeListener{
    private TextView mTitleTv;
    private ImageView mPullArrow;

    private RankPage rankPage;
    private CustomNavigationBar navigationBar;
    /**
     * Set by onSelected: tab 0 gives 1 and any other tab gives 4.
     */
    private int rankType = 1;
    /**
     * Set by onItemClick from popup positions 0, 1 and 2 in that order.
     */
    private int cycle = 1;//1、日榜 3、月榜 4、总榜

    private PopupWindow mPopupWindow;

    private PopupAdapter mPopupAdapter;
    private ArrayList<String> datas = new ArrayList<>();
    private int[] resources = new int[] {R.string.str_rank_day,R.string.str_rank_month, R.string.str_rank_all};
    private final int[] ids = new int[]{R.id.navigation_bar_1, R.id.navigation_bar_2, R.id.navigation_bar_3};

    /**
     * Order matters: onItemClick maps list positions to cycle values by index.
     */
    private int [] titles = new int[]{R.string.str_rank_day, R.string.str_rank_month, R.string.str_rank_all};
    /**
     * One tab is created per entry; index 0 maps to rankType 1 and every other index to 4.
     */
    private int [] rankTypes = new int[]{R.string.str_rank_anchor, R.string.str_rank_rich};

    private int resId = R.drawable.selector_rank_navigation_bar_btn;
    private int colorId = R.color.selector_rank_navigation_bar_text_color;
    private List<View> childs = new ArrayList<View>();
    private TextView mRightTitleTv;


    public static void actives(Context context) {
        Intent intent = new Intent(context,RankActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initView();
        initTitle();
    }

    private void initTitle() {
        setBackClick();
        mRightTitleTv = (TextView) findViewById(R.id.tv_right_title);
        mRightTitleTv.setVisibility(View.GONE);
        mTitleTv = (TextView) findViewById(R.id.tv_mid_title);
        mPullArrow = (ImageView) findViewById(R.id.iv_pull);

        // The same list feeds both the title text and the popup adapter.
        for (int i= 0; i< titles.length; i++) {
            String string = getResources().getString(titles[i]);
            datas.add(string);
        }
        // The first entry matches the initial cycle of 1.
        mTitleTv.setText(datas.get(0));
        mPullArrow.setVisibility(View.VISIBLE);

        mTitleTv.setOnClickListener(this);
        mPullArrow.setOnClickListener(this);

        navigationBar = (CustomNavigationBar) findViewById(R.id.ll_navigation);
        for(int i = 0; i< rankTypes.length; i++) {
            TextView textView = new TextView(this);
            textView.setText(getResources().getString(rankTypes[i]));
            textView.setTextColor(getResources().getColorStateList(R.color.selector_theme_black_color));
            textView.setGravity(Gravity.CENTER);
            childs.add(textView);
        }
        navigationBar.setChlid(childs);
        navigationBar.setOnSelectedChangeListener(this);
        // Selecting the first tab sets the rank type to the default shown on screen.
        navigationBar.setSelectedPosition(0);

    }

    private void initView() {
        FrameLayout contentFl = (FrameLayout) findViewById(R.id.fl_content);
        rankPage = new RankPage(mContext);
        contentFl.addView(rankPage.getView());
    }

    /**
     * Sends the current type and cycle together, so each change refreshes with both filters
     * applied.
     */
    public void setParams() {
        rankPage.setParam(0,rankType,cycle);
        rankPage.refresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTitleTv || v == mPullArrow) {
            showDialog(mTitleTv);
        }
    }

    private void showDialog(View v) {
        // Built only on first use; later calls reuse the same window and adapter.
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.rank_pop_listview, null);
            ListView listview = (ListView) view.findViewById(R.id.listview);
            mPopupAdapter = new PopupAdapter(datas);
            listview.setAdapter(mPopupAdapter);
            listview.setOnItemClickListener(this);
            mPopupWindow = new PopupWindow(listview,getResources().getDimensionPixelOffset(R.dimen.dimen_120),ViewGroup.LayoutParams.WRAP_CONTENT,true);
        }
        // A transparent background is set together with outside-touchable so the popup can be
        // dismissed by touching outside it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // Anchored under the title, shifted left by half the title's width and 20 px down.
        mPopupWindow.showAsDropDown(v, -v.getWidth() / 2, 20);
        mPopupWindow.update();
   }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPopupWindow.dismiss();
        mTitleTv.setText(datas.get(position));
        // Maps the chosen row to a cycle: 0 gives 1, 1 gives 3, and any other row gives 4.
        if (position == 0) {
            cycle = 1;
        } else if (position == 1) {
            cycle = 3;
        } else {
            cycle = 4;
        }
        setParams();
    }

    @Override
    public void onSelected(int position) {
        if (position == 0) {
            rankType =1;
        } else {
            rankType = 4;
        }
        setParams();
    }

    @Override
    public void onUnSelected(int position) {

    }

    /**
     * Holds a reference to the activity's datas list rather than its own copy.
     */
    private class PopupAdapter extends BaseAdapter {
        private ArrayList<String> mList;

        public PopupAdapter(ArrayList<String> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            TextView tv = (TextView) inflater.inflate(R.layout.popup_listview_item,null);
            tv.setText(getItem(position));
            tv.setBackgroundColor(parent.getResources().getColor(R.color.selector_white_theme_color));
            tv.setTextColor(parent.getResources().getColor(R.color.selector_theme_white_color));
            return tv;
        }
    }
}
