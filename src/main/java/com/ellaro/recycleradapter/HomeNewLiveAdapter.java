/*
 * Builds a live home list: row 0 holds a horizontal strip of recommended anchors taken from
 * mDatas, and each later row shows one mVideos entry. A row past 0 maps to mVideos[position - 1],
 * and that same index is handed to setOnclick and read back in onClick. There it opens the live
 * client or the video player, depending on isLive. mContext is captured in onCreateViewHolder,
 * which RecyclerView calls before any bind, and is then used for resources and for launching
 * screens. setHotUsers, chageData and addData replace or extend the lists and rebind every row.
 */
package com.ellaro.recycleradapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaro.R;
import com.ellaro.holder.BaseViewHolder;
import com.ellaro.holder.HomeNewLiveHolder;
import com.ellaro.model.User;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.ui.LiveClientActivity;
import com.ellaro.ui.PlayVideoActivity;
import com.ellaro.view.HeaderTitleView;

import java.util.ArrayList;
import java.util.List;

public class HomeNewLiveAdapter extends BaseRecyclerAdapter<User, RecyclerView.ViewHolder> {

    private static final int TYPE_RECOMMEND = 10;
    private static final int TYPE_VIDEO = 20;
    private Context mContext;
    /**
     * Video entries behind rows 1 and later; a null list makes getItemCount report just the
     * recommend row.
     */
    private List<User> mVideos = new ArrayList<>();

    public void setHotUsers(List<User> datas) {
        // Hot users feed only the recommend strip in row 0, not the video rows.
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public void chageData(List<User> datas) {
        this.mVideos = datas;
        notifyDataSetChanged();
    }

    public void addData(List<User> list) {
        // Appends into the very list object last passed to chageData, so the caller's list grows
        // too.
        this.mVideos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // Relies on the child order set by createRecommendAnchorView: header at index 0,
            // RecyclerView at index 1.
            LinearLayout itemView = (LinearLayout) holder.itemView;
            HeaderTitleView headerTitleView = (HeaderTitleView) itemView.getChildAt(0);
            RecyclerView rv = (RecyclerView) itemView.getChildAt(1);
            // A new inner adapter is built on every bind of row 0, so each notifyDataSetChanged
            // rebuilds the strip from the current mDatas.
            RecommendAnchorItemAdapter recommendAnchorItemAdapter = new RecommendAnchorItemAdapter(mDatas);
            recommendAnchorItemAdapter.setHeaderTitleView(headerTitleView);
            rv.setAdapter(recommendAnchorItemAdapter);

        } else {
            // Passes the mVideos index rather than the adapter position; onClick reads it back as
            // an mVideos index.
            setOnclick(holder.itemView, position - 1);
            User user = mVideos.get(position - 1);
            //正在直播
            HomeNewLiveHolder liveHolder = (HomeNewLiveHolder) holder;
            String videoUrl = user.getImage_url();
            String iconUrl = user.getHead_image_url();
            String desc = user.getTitle();
            ImageUtils.getImageLoader().displayImage(videoUrl, liveHolder.mVideoIv);
            ImageUtils.getImageLoader().displayImage(iconUrl, liveHolder.mUserHeaderIv, ImageUtils.getAvatarOptions());
            liveHolder.mNameTv.setText("#" + desc + "#");
            HeaderTitleView headerTitleView = liveHolder.mHeaderTitleView;
            headerTitleView.setTitle("正在直播");
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_liveing);
            headerTitleView.setLeftDrawable(drawable);
            // Row 1 shows the "正在直播" header. Row 2 keeps it INVISIBLE so it still takes the same
            // space. Rows after 2 drop it (GONE) and use a 6dp top margin instead; rows 1 and 2 have
            // none, also when recycled from a later row.
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;
            if (position == 1) {
                headerTitleView.setVisibility(View.VISIBLE);
            } else if (position > 2) {
                headerTitleView.setVisibility(View.GONE);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                lp.topMargin = AndroidUtils.dip2px(mContext, 6);
                holder.itemView.setLayoutParams(lp);
            } else {
                headerTitleView.setVisibility(View.INVISIBLE);
            }
            // A live user gets no status icon, since resource 0 clears it; any other user shows
            // the recorded-video badge.
            boolean islive = user.isLive();
            if (islive) {
                liveHolder.mVideoStatusIv.setImageResource(0);
            } else
                liveHolder.mVideoStatusIv.setImageResource(R.drawable.ic_video_status);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The tag holds position - 1 from onBindViewHolder, so adapter row 3, for example,
        // resolves to mVideos[2].
        int position = (int) v.getTag(R.id.item_click);
        User user = mVideos.get(position);
        if (user.isLive()) {
            LiveClientActivity.actives(mContext, user);
        } else {
            PlayVideoActivity.actives(mContext, user);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Kept for onBindViewHolder, onClick and createRecommendAnchorView, which all read
        // mContext.
        mContext=parent.getContext();
        RecyclerView.ViewHolder holder = null;
        if (type == TYPE_RECOMMEND) {
            LinearLayout ll = createRecommendAnchorView();

            holder = new BaseViewHolder(ll);
        } else if (type == TYPE_VIDEO) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_new_video, parent, false);
            holder = new HomeNewLiveHolder(itemView);
            ImageView videoIv = ((HomeNewLiveHolder) holder).mVideoIv;
            //set the size of image
            int width = parent.getWidth() / 2;
            ViewGroup.LayoutParams layoutParams = videoIv.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            videoIv.setLayoutParams(layoutParams);

        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // One extra row always exists for the recommend strip, even when there are no videos.
        return mVideos == null ? 1 : mVideos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_RECOMMEND;
        } else {
            return TYPE_VIDEO;
        }
    }


    /**
     * create a recyclerView have a hotAnchor
     */
    private LinearLayout createRecommendAnchorView() {
        // Builds row 0 in code: a vertical stack of a hidden header, a horizontal RecyclerView,
        // and a 5dp theme-colored divider with a 10dp gap above it. The whole row is fixed at
        // 120dp tall.
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        HeaderTitleView headerTitleView = new HeaderTitleView(mContext);
        headerTitleView.setVisibility(View.GONE);
        headerTitleView.setTitle("热播推荐");
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_recommend);
        headerTitleView.setLeftDrawable(drawable);
        RecyclerView rv = new RecyclerView(mContext);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(llm);
        View margineView = new View(mContext);
        int colorId = mContext.getResources().getColor(R.color.theme_color);
        margineView.setBackgroundColor(colorId);
        LinearLayout.LayoutParams marginLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(mContext, 5));
        marginLp.topMargin = AndroidUtils.dip2px(mContext, 10);
        margineView.setLayoutParams(marginLp);

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(mContext, 120));
        ll.setLayoutParams(lp);

        ll.addView(headerTitleView);
        ll.addView(rv);
        ll.addView(margineView);
        return ll;
    }
}
