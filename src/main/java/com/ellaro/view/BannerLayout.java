/*
 * Ad banner holding an InfiniteIndicatorLayout slider at a fixed ratio. setData turns each User
 * record into an image slide tagged with that record. A tap on a slide routes by ad_type: 1 opens
 * ForumActivity with the ad URL and name, 2 opens the user center (the viewer's own or another
 * user's), 3 plays a video and 4 opens a live client. Any other type does nothing. The host starts
 * and stops auto scrolling through the two delegating methods.
 */
package com.ellaro.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.infiniteindicator.BaseSliderView;
import com.ellaro.infiniteindicator.DefaultSliderView;
import com.ellaro.infiniteindicator.InfiniteIndicatorLayout;
import com.ellaro.model.User;
import com.ellaro.tools.StringUtils;
import com.ellaro.ui.AnotherUserCenterActivity;
import com.ellaro.ui.ForumActivity;
import com.ellaro.ui.LiveClientActivity;
import com.ellaro.ui.MyUserCenterActivity;
import com.ellaro.ui.PlayVideoActivity;

import java.util.List;

public class BannerLayout extends RatioFrameLayout {

    InfiniteIndicatorLayout layout = null;

    /**
     * All slides share this one listener; it reads the User record back from the slide's tag.
     */
    private BaseSliderView.OnSliderClickListener onPagerClickListener = new BaseSliderView.OnSliderClickListener() {

        @Override
        public void onSliderClick(BaseSliderView slider) {
            Object tag = slider.getTag();
            if (tag != null) {
                User ad = (User) tag;
                int ad_type = StringUtils.toInt(ad.getAd_type());
                if (ad_type == 1) {// 跳转到页面
                    Intent intent = new Intent(getContext(),
                            ForumActivity.class);
                    intent.putExtra("url", ad.getAd_url());
                    intent.putExtra("title", ad.getAd_name());
                    getContext().startActivity(intent);
                } else if (ad_type == 2) {// 跳转到个人中心
                    String uid = ad.getUid();
                    Controller controller = Controller.getInstance(mContext);
                    // The viewer's own ID opens MyUserCenterActivity; any other ID opens
                    // AnotherUserCenterActivity with the ad record.
                    if (controller.isMySelf(uid)) {// my
                        MyUserCenterActivity.actives(mContext);
                    } else {
                        AnotherUserCenterActivity.actives(mContext,
                                ad);
                    }
                } else if (ad_type == 3) {
                    PlayVideoActivity.actives(mContext, ad);
                } else if (ad_type == 4) {
                    LiveClientActivity.actives(mContext, ad);
                }
            }
        }
    };

    public BannerLayout(Context context) {
        super(context);
        // mContext is set before createView, which inflates with it.
        this.mContext = context;
        createView();
    }

    private Context mContext;

    private void createView() {
        setRatio(0.43f);
        LayoutInflater.from(mContext).inflate(R.layout.banner_layout, this, true);
        layout = (InfiniteIndicatorLayout) findViewById(R.id.auto_scroll_viewpager);
    }

    public void setData(List<User> list) {
        // A null list leaves the current slides in place. Otherwise clearAll runs first, so a
        // repeated call replaces the slides rather than adding to them.
        if (list != null) {
            layout.clearAll();
            for (int i = 0; i < list.size(); i++) {
                User ad = list.get(i);
                DefaultSliderView defaultSliderView = new DefaultSliderView(mContext,
                        ad.getAd_image_url());
                defaultSliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
                defaultSliderView.setTag(ad);
                // The index follows list position, starting at 0.
                defaultSliderView.setIndex(i);
                defaultSliderView.setOnSliderClickListener(onPagerClickListener);
                layout.addSlider(defaultSliderView);
            }
            layout.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        }
    }

    public void startAutoScroll(){
        layout.startAutoScroll();
    }

    public void stopAutoScroll(){
        layout.stopAutoScroll();
    }

}
