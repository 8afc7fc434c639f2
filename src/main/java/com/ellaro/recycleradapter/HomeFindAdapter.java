/*
 * Lays out a discovery list as an optional banner row, one rank row, then one row per ActiveInfo.
 * getBannerSize turns the banner list into 0 or 1, and getItemViewType, getItemCount and the
 * ActiveInfo index in onBindViewHolder all shift by that same amount. The banner view and the rank
 * view are each built once and cached in fields, so every holder of those types wraps the same
 * view. setmBannerAdList and setRankList swap in new lists and rebind all rows, and tapping an
 * active row opens its detail screen.
 */
package com.ellaro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.autoviewpager.AutoViewPager;
import com.ellaro.holder.BaseViewHolder;
import com.ellaro.holder.FindActiveHolder;
import com.ellaro.holder.HomeFindRankHolder;
import com.ellaro.model.ActiveInfo;
import com.ellaro.model.User;
import com.ellaro.ui.AcitiveDetailActivity;
import com.ellaro.view.LiveVideoLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找栏目中适配器
 */
public class HomeFindAdapter extends BaseRecyclerAdapter<ActiveInfo, BaseViewHolder> {

    /**
     * Banner entries; a null or empty list hides the banner row, which moves the rank row to
     * position 0.
     */
    private List<User> mBannerAdList = new ArrayList<User>();

    /**
     * Size of the cached banner view: full screen width, and 44% of that width tall. For example,
     * 1080 px wide gives 475 px high after the int cast.
     */
    private final RecyclerView.LayoutParams layoutParams;
    /**
     * The only banner view, reused by every banner holder; onBindViewHolder also adopts a holder's
     * view here if the field is still null.
     */
    private AutoViewPager mBannerView;

    private static final int TYPE_BANNER = 10;
    private static final int TYPE_RANK = 20;
    private static final int TYPE_ACTIVE = 30;

    /**
     * Users handed to the rank row; a null list skips setData, so the row keeps whatever it showed
     * before.
     */
    private List<User> rankList = new ArrayList<>();
    /**
     * Inflated once in onCreateViewHolder and then reused for every rank holder.
     */
    private View rankView;
    private LiveVideoLayout item;

    public HomeFindAdapter(List<ActiveInfo> datas) {
        super(datas);
        DisplayMetrics metrics = DamiTVAPP.getInstance().getMetrics();
        layoutParams = new RecyclerView.LayoutParams(metrics.widthPixels, (int) (metrics.widthPixels * 0.44f));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (TYPE_BANNER == itemViewType) {
            if (mBannerView == null) {
                mBannerView = (AutoViewPager) holder.itemView;
            }
            mBannerView.bindData(mBannerAdList);
        } else if (TYPE_RANK == itemViewType) {
            HomeFindRankHolder rankHolder = (HomeFindRankHolder) holder;
            setOnclick(rankHolder.moreTv,position);
            if (rankList != null) {
                rankHolder.ll.setData(rankList);
            }
        } else if (TYPE_ACTIVE == itemViewType) {
            // Skips the rank row and, if present, the banner row. With a banner, position 2 maps
            // to mDatas[0]; without one, position 1 does.
            final ActiveInfo activeInfo = mDatas.get(position - 1 - getBannerSize());
            FindActiveHolder activeHolder = (FindActiveHolder) holder;
            activeHolder.descTv.setText(activeInfo.content);
            activeHolder.nameTv.setText(activeInfo.title);
            // The shown participant count is the sum of both counters, e.g. 12 + 30 displays
            // "42参与".
            int num = activeInfo.activity_v_count + activeInfo.activity_v_click_num;
            activeHolder.numTv.setText(num + "参与");
            ImageLoader.getInstance().displayImage(activeInfo.image, activeHolder.bgIv);
            activeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AcitiveDetailActivity.actives(holder.itemView.getContext(),activeInfo);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        //banner, +1 , 直播 排行, +1 , 活动列表
        return mDatas == null ? getBannerSize() + 1 : mDatas.size() + getBannerSize() + 1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        BaseViewHolder holder = null;
        if (type == TYPE_BANNER) {
            // Reuses the cached banner view instead of building a new pager, so the layout params
            // are set only on first creation.
            if (mBannerView == null) {
                mBannerView = new AutoViewPager(parent.getContext());
                mBannerView.setLayoutParams(layoutParams);
            }
            holder = new BaseViewHolder(mBannerView);
        } else if (type == TYPE_RANK) {
            if (rankView == null) {
                rankView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_rank, parent, false);
            }
            holder = new HomeFindRankHolder(rankView);
        } else if (type == TYPE_ACTIVE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_find_active_item, parent, false);
            holder = new FindActiveHolder(view);
        }
        return holder;
    }

    private int getBannerSize() {
        // Returns 0 or 1, never the list length: however many ads exist, they all share one banner
        // row.
        return (mBannerAdList == null || mBannerAdList.size() == 0) ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(getBannerSize() == 1){
            if (position == 0)
                return TYPE_BANNER;
            else if (position == 1)
                return TYPE_RANK;
            else
                return TYPE_ACTIVE;
        }else {
            if (position == 0) {
                return TYPE_RANK;
            } else {
                return TYPE_ACTIVE;
            }
        }
    }

    public void setmBannerAdList(List<User> mBannerAdList) {
        this.mBannerAdList = mBannerAdList;
        notifyDataSetChanged();
    }

    public void setRankList(List<User> rankList) {
        this.rankList = rankList;
        notifyDataSetChanged();
    }
}
