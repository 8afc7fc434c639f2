/*
 * Ranking list adapter in which row 0 is a header showing the top three users, and each later row
 * shows one user from fourth place on. Adapter position p above 0 maps to list index p + 2, so the
 * item count is size minus 2, or 1 when fewer than three users exist. The adapter registers itself
 * as its own click listener. Clicks on header icons or rows resolve a User, then open either the
 * current user's own profile screen or another user's profile.
 */
package com.ellaro.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.holder.BaseViewHolder;
import com.ellaro.holder.MyOnItemClickListener;
import com.ellaro.holder.RankHolder;
import com.ellaro.holder.RankTopHolder;
import com.ellaro.model.User;
import com.ellaro.tools.ImageUtils;
import com.ellaro.ui.AnotherUserCenterActivity;
import com.ellaro.ui.MyUserCenterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankAdapter extends BaseRecyclerAdapter<User, RecyclerView.ViewHolder> implements MyOnItemClickListener {
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; only their
     * being different matters.
     */
    private static final int RANK_TOP = 10;
    private static final int RANK_ITEM = 20;

    public RankAdapter(List<User> datas) {
        super(datas);
        setOnItemClickListener(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header row; each of the three slots is bound only when the list holds enough users, so
        // with two users the third slot is left unbound.
        if (position == 0) {
            RankTopHolder topHolder = (RankTopHolder) holder;
            int count = getRankSize();
            if (count > 0) {
                User first = mDatas.get(0);
                ImageLoader.getInstance().displayImage(first.getHead_image_url(), topHolder.iconFirstCiv, ImageUtils.getAvatarOptions());
                topHolder.nameFirstTv.setText(first.getNick());
                // All three header icons are registered with position 0, so OnItemClick tells them
                // apart by view id instead.
                setOnclick(topHolder.iconFirstCiv, position);

            }
            if (count > 1) {
                User sec = mDatas.get(1);
                ImageLoader.getInstance().displayImage(sec.getHead_image_url(), topHolder.iconSecondCiv, ImageUtils.getAvatarOptions());
                topHolder.nameSecondTv.setText(sec.getNick());
                setOnclick(topHolder.iconSecondCiv, position);
            }
            if (count > 2) {
                User third = mDatas.get(2);
                ImageLoader.getInstance().displayImage(third.getHead_image_url(), topHolder.iconThirdCiv, ImageUtils.getAvatarOptions());
                topHolder.nameThirdTv.setText(third.getNick());
                setOnclick(topHolder.iconThirdCiv, position);
            }
        } else {
            RankHolder rankHolder = (RankHolder) holder;
            // Position 1 maps to index 3, the fourth user, and mSortTv shows rank 4 from position
            // + 3.
            final User user = mDatas.get(position + 2);
            // Sex "1" shows the male icon; any other value, null included, shows the female icon.
            if ("1".equals(user.getSex())) {
                rankHolder.mSexIv.setImageResource(R.drawable.sex_man);
            } else {
                rankHolder.mSexIv.setImageResource(R.drawable.sex_women);
            }
            rankHolder.mSortTv.setText(position + 3 + "");
            rankHolder.nickTv.setText(user.getNick());
            rankHolder.mSignTv.setText(user.getSignature());
            ImageLoader.getInstance().displayImage(user.getHead_image_url(), rankHolder.iconCiv, ImageUtils.getAvatarOptions());
            setOnclick(holder.itemView, position);

        }
    }

    @Override
    public int getItemCount() {
        // With 5 users this gives 5 - 2 = 3 rows: the header plus indexes 3 and 4. With 0 to 3
        // users only the header row exists.
        return getRankSize() < 3 ? 1 : (getRankSize() - 2);
    }

    private int getRankSize() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder holder;
        // Any view type other than RANK_TOP gets a regular rank row.
        if (RANK_TOP == viewType) {
            View topView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_rank_top_item, parent, false);
            holder = new RankTopHolder(topView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_rank_item, parent, false);
            holder = new RankHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        if (position == 0) {
            type = RANK_TOP;
        } else {
            type = RANK_ITEM;
        }
        return type;
    }

    @Override
    public void OnItemClick(View view, int postion) {
        User user = new User();
        switch (view.getId()) {
            // Header icons are matched by id because they all carry position 0.
            case R.id.rank_top_first_icon:
                user = mDatas.get(0);
                break;
            case R.id.rank_top_second_icon:
                user = mDatas.get(1);
                break;
            case R.id.rank_top_third_icon:
                user = mDatas.get(2);
                break;
            default:
                // Rows use the same position + 2 shift as onBindViewHolder.
                user = mDatas.get(postion + 2);
        }
        // Compares the clicked user's uid with the current user to choose between the own profile
        // and another user's profile.
        if (Controller.getInstance(view.getContext()).isMySelf(user.getUid())) {
            MyUserCenterActivity.actives(view.getContext());
        } else {
            AnotherUserCenterActivity.actives(view.getContext(), user);
        }
    }
}
