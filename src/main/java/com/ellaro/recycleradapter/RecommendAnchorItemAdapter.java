/*
 * Adapter for recommended users in which each item shows an avatar, a nickname and a sex icon, and
 * is sized to a quarter of the parent's width. Tapping an item opens that user's profile screen.
 * Binding any item also makes the header title view visible.
 */
package com.ellaro.recycleradapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaro.R;
import com.ellaro.holder.RecommendAnchorItemHolder;
import com.ellaro.model.User;
import com.ellaro.tools.ImageUtils;
import com.ellaro.ui.AnotherUserCenterActivity;
import com.ellaro.view.HeaderTitleView;

import java.util.List;

/**
 * 推荐栏目的数据适配器
 */
public class RecommendAnchorItemAdapter extends BaseRecyclerAdapter<User,RecommendAnchorItemHolder>{

  /**
   * Header made visible on every bind; it has to be set through setHeaderTitleView before the
   * first bind, since onBindViewHolder calls it unconditionally.
   */
  HeaderTitleView title;
  private  Context context;
  public RecommendAnchorItemAdapter(List<User> datas){
    super(datas);
  }

  public void setHeaderTitleView(HeaderTitleView title){
    this.title=title;
  }

  @Override public void onBindViewHolder(RecommendAnchorItemHolder holder,
      int position) {
    // Registers this position; onClick reads it back from the item_click tag.
    setOnclick(holder.itemView,position);
    User user = mDatas.get(position);
    String nickname=user.getNick();
    String headImage=user.getHead_image_url();
    ImageUtils.getImageLoader().displayImage(headImage,holder.mCircleImageView,ImageUtils.getAvatarOptions());
    holder.mNickTv.setText(nickname);

    String sex = user.getSex();
    // "1" and "0" select the male or female icon; any other value, null included, hides the icon
    // with INVISIBLE, so it keeps its space.
    if("1".equals(sex)){
      holder.mIvSex.setVisibility(View.VISIBLE);
      holder.mIvSex.setImageResource(R.drawable.sex_man);
    }else if("0".equals(sex)){
      holder.mIvSex.setVisibility(View.VISIBLE);
      holder.mIvSex.setImageResource(R.drawable.sex_women);
    }
    else {
      holder.mIvSex.setVisibility(View.INVISIBLE);
    }
    title.setVisibility(View.VISIBLE);
  }

  @Override public RecommendAnchorItemHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
    // The context captured here is later used by onClick to start the profile activity.
    context=parent.getContext();
    View view= LayoutInflater.from(context).inflate(R.layout.item_anchor_recommend,parent,false);
    // A 1080-pixel-wide parent gives 270-pixel items; an unmeasured parent reports 0 width.
    int width=parent.getWidth()/4;
    ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
    view.setLayoutParams(lp);
    return new RecommendAnchorItemHolder(view);
  }

  @Override public int getItemCount() {
    return  mDatas==null?0:mDatas.size();
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    // Reads the position stored under R.id.item_click when setOnclick registered this view.
    int position=(int)v.getTag(R.id.item_click);
    User user = mDatas.get(position);
    AnotherUserCenterActivity.actives(context,user);

  }
}
