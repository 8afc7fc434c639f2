/*
 * Shows a recommendation feed as an optional banner row, then a top row of four tiles for
 * mDatas[0..3], then one video row per remaining user starting at mDatas[4]. getBannerSize (0 or
 * 1) offsets every position calculation, so getItemCount, getItemViewType, onBindViewHolder and
 * OnItemClick must agree on the same mapping. The adapter registers itself as its own item click
 * listener. Clicks in the top row are told apart by view id, while clicks in video rows open the
 * author's profile or a live or recorded playback. mContext is captured when holders are created
 * and used later for Controller lookups.
 */
package com.ellaro.recycleradapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.Controller;
import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.autoviewpager.AutoViewPager;
import com.ellaro.holder.BaseViewHolder;
import com.ellaro.holder.HomeSquareHodler;
import com.ellaro.holder.MyOnItemClickListener;
import com.ellaro.holder.RecommendTopHolder;
import com.ellaro.model.User;
import com.ellaro.tools.AddressUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.UIUtils;
import com.ellaro.ui.AnotherUserCenterActivity;
import com.ellaro.ui.LiveClientActivity;
import com.ellaro.ui.MyUserCenterActivity;
import com.ellaro.ui.PlayVideoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendAdapter extends BaseRecyclerAdapter<User, RecyclerView.ViewHolder> implements MyOnItemClickListener {
    private static final int TYPE_TOP = 10;
    private static final int TYPE_VIDEO = 20;
    private static final int TYPE_BANNER = 30;
    /**
     * Last banner view bound; overwritten on each banner bind.
     */
    private AutoViewPager itemView;


    /**
     * A null or empty list drops the banner row and shifts every other row up by one.
     */
    private List<User> bannerDatas = new ArrayList<>();
    private Context mContext;
    private DisplayImageOptions options =
            new DisplayImageOptions.Builder().showImageForEmptyUri(com.ellaro.R.drawable.icon_default)
                    .showImageOnFail(com.ellaro.R.drawable.icon_default)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .cacheInMemory(false).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
    private DisplayMetrics metrics = DamiTVAPP.getInstance().getMetrics();
    /**
     * Banner rows are screen width by 44% of that width, e.g. 1080 px wide gives 475 px high.
     */
    private RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(metrics.widthPixels, (int) (metrics.widthPixels * 0.44f));

    public HomeRecommendAdapter() {
        // Routes clicks registered through setOnclick to OnItemClick below.
        setOnItemClickListener(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogUtils.e("square",position+""+getItemViewType(position));
        if (TYPE_BANNER == getItemViewType(position)) {
            //for banner
            itemView = (AutoViewPager) holder.itemView;
            itemView.bindData(bannerDatas);
        } else if (TYPE_VIDEO == getItemViewType(position)) {

            HomeSquareHodler videoHolder = (HomeSquareHodler) holder;
            // Video rows start at mDatas[4] because the top row uses indexes 0 to 3. With a
            // banner, position 2 gives 2 - 1 + 3 = 4; without one, position 1 gives 1 - 0 + 3 = 4.
            User info = mDatas.get(position - getBannerSize()+3);
            videoHolder.mNickTv.setText(TextUtils.isEmpty(info.getNick()) ? "" : info.getNick());
            videoHolder.mSexIV.setVisibility(View.VISIBLE);
            // Sex is a string code: "1" shows the male icon and "0" the female icon. Any other
            // value, null included, hides the icon but keeps its space.
            if ("1".equals(info.getSex())) {
                videoHolder.mSexIV.setImageResource(R.drawable.sex_man);
            } else if ("0".equals(info.getSex())) {
                videoHolder.mSexIV.setImageResource(R.drawable.sex_women);
            } else {
                videoHolder.mSexIV.setVisibility(View.INVISIBLE);
            }

            // All three views carry the same adapter position; OnItemClick tells them apart by
            // view id.
            setOnclick(videoHolder.mUserHeadImg, position);
            setOnclick(videoHolder.mNickTv, position);
            setOnclick(videoHolder.mRatioFrameLayout, position);
            AddressUtils addressUtils = new AddressUtils();
            String userArea = Controller.getInstance(mContext).getUserArea(info);
            // Falls back to a placeholder string when no area is known for this user.
            videoHolder.mAddressTv.setText(TextUtils.isEmpty(userArea) ? UIUtils.getString(R.string.string_nor_address) : userArea);
            boolean isLive = info.isLive();
            boolean recommendLive = info.isHasRecommendLive();
            // Live users show the viewer count and a live label; other users show the play count
            // and a replay label.
            if (isLive) {
                videoHolder.mLiveStateTv.setTextColor(UIUtils.getColor(R.color.color_ff497c));
                videoHolder.mLiveNumTV.setText(info.getH_count());
                videoHolder.mLiveStateTv.setText("在看");
                videoHolder.mVideoStatusImg.setText("直播中");
            } else {
                videoHolder.mLiveStateTv.setTextColor(UIUtils.getColor(R.color.color_forget_password));
                videoHolder.mLiveStateTv.setText("播放");
                String click_num = info.getClick_num();
                videoHolder.mLiveNumTV.setText(click_num);
                int type = StringUtils.toInt(info.getSrc_type());
                videoHolder.mVideoStatusImg.setText("回放");
            }
            videoHolder.mDescTv.setText(info.getTitle());
            ImageLoader.getInstance().displayImage(info.getImage_url(), videoHolder.mVideoImg);
            ImageLoader.getInstance().displayImage(info.getHead_image_url(), videoHolder.mUserHeadImg, ImageUtils.getAvatarOptions());

        } else {
            RecommendTopHolder topHolder = (RecommendTopHolder) holder;
            int length;
            // The top row has four slots. With fewer users, the extra slots are cleared of what a
            // recycled row may carry, click listener included.
            if (mDatas.size() >= 4) {
                length = 4;
            } else {
                length = mDatas.size();
            }
            // Slot i is bound to mDatas[i]; OnItemClick recovers the same index from the tile's id
            // through RecommendTopHolder.bgIvRes.
            for (int i = 0; i < length; i++) {
                User user = mDatas.get(i);
                TextView statuTv = topHolder.statusTvs.get(i);
                ImageView bgIv = topHolder.bgIvs.get(i);
                TextView descTv = topHolder.descTvs.get(i);
                // Every tile gets the row's position, which OnItemClick compares with
                // getBannerSize() to recognise the top row.
                setOnclick(bgIv, position);
                if (user.isLive()) {
                    statuTv.setText("直播中");
                } else {
                    statuTv.setText("视频");
                }
                ImageLoader.getInstance().displayImage(user.getImage_url(), bgIv);
                descTv.setText(user.getTitle());
            }
            for (int i = length; i < 4; i++) {
                topHolder.bgIvs.get(i).setOnClickListener(null);
                ImageLoader.getInstance().displayImage(null, topHolder.bgIvs.get(i));
                topHolder.statusTvs.get(i).setText("");
                topHolder.descTvs.get(i).setText("");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Saved for the Controller.getUserArea call in onBindViewHolder.
        mContext = parent.getContext();
        BaseViewHolder holder = null;
        if (type == TYPE_BANNER) {
			AutoViewPager itemView = new AutoViewPager(parent.getContext());
            itemView.setLayoutParams(layoutParams);
            holder = new BaseViewHolder(itemView);
        } else if (type == TYPE_VIDEO) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_video, parent, false);
            holder = new HomeSquareHodler(itemView);
        } else if (type == TYPE_TOP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recommend_top, parent, false);
            holder = new RecommendTopHolder(view);
        }

        return holder;
    }


    @Override
    public int getItemCount() {
        // With more than four users, the first four collapse into the top row. For example, 10
        // users plus a banner give 10 + 1 - 3 = 8 rows: banner, top, and six videos. With four or
        // fewer users, only the optional banner and the top row appear; a null list leaves just
        // the banner count.
        return mDatas == null ? getBannerSize() : mDatas.size() > 4 ? mDatas.size() + getBannerSize() -3 : getBannerSize()+1;
    }

    public int getBannerSize() {
        return (bannerDatas == null || bannerDatas.size() == 0) ? 0 : 1;
    }

    public void setVideoData(List<User> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (getBannerSize() > 0) {
            //所有的包括一个banner下
            if (position == 0) {
                return TYPE_BANNER;
            } else if (position == 1) {
                return TYPE_TOP;
            } else {
                return TYPE_VIDEO;
            }
        } else {
            //只有四个顶部
            if (position == 0) {
                return TYPE_TOP;
            } else {
                return TYPE_VIDEO;
            }
        }
    }

    public void refreshBannerDatas(List<User> bannerDatas) {
        this.bannerDatas = bannerDatas;
        notifyDataSetChanged();
    }

    @Override
    public void OnItemClick(View v, int position) {
        // The top row sits at position getBannerSize(): 1 with a banner, 0 without.
        if(position == (getBannerSize())){
            for (int i = 0; i < 4; i++) {
                // Matches the clicked view's id against the four tile ids to recover which of
                // mDatas[0..3] was tapped.
                int bgIvRe = RecommendTopHolder.bgIvRes[i];
                if (v.getId() == bgIvRe) {
                    User user = mDatas.get(i);
                    boolean isLive = user.isLive();
                    if (isLive) {
                        // Playback opens only when a video URL exists; with an empty URL the tap
                        // does nothing.
                        if (!StringUtils.isEmpty(user.getVideo_url()))
                            LiveClientActivity.actives(v.getContext(), user);
                    } else {
                        if (!StringUtils.isEmpty(user.getVideo_url()))
                            PlayVideoActivity.actives(v.getContext(), user);
                    }
                    break;
                }
            }
        }else{
            // Uses the same +3 mapping as onBindViewHolder, so a click resolves to the user shown
            // in that row.
            User mVideo = mDatas.get(position-getBannerSize()+3);
            if ((v.getId() == R.id.tv_nick) || (v.getId() == R.id.iv_user_head)) {
                String uid = mVideo.getUid();
                // The user's own uid opens the self center; any other uid opens that user's
                // center.
                if (Controller.getInstance(v.getContext()).isMySelf(uid)) {
                    MyUserCenterActivity.actives(v.getContext());
                } else
                {
                    AnotherUserCenterActivity.actives(v.getContext(), mVideo);
                }
            }else if (v.getId() == R.id.rf) {
                boolean isLive = mVideo.isLive();
                if (isLive) {
                    if (!StringUtils.isEmpty(mVideo.getVideo_url()))
                        LiveClientActivity.actives(v.getContext(), mVideo);
                } else  {
                    if (!StringUtils.isEmpty(mVideo.getVideo_url()))
                        PlayVideoActivity.actives(v.getContext(), mVideo);
                }
            }
        }
        }
}
