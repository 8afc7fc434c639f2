/*
 * Builds a titled horizontal strip of album thumbnails. init stacks a HeaderTitleView above a
 * horizontal row and computes one shared size for every thumbnail, and createView refills the row
 * from a list of AlbumInfo. A tap on a thumbnail opens a large-image dialog, and a tap on the
 * title opens CloudAlbumActivity with the uid from the last createView.
 */
package com.ellaro.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaro.DamiTVAPP;
import com.ellaro.model.AlbumInfo;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.ui.CloudAlbumActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ItemAlbumView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private HeaderTitleView mTitleView;
    private LinearLayout mContent;
    private String mUid;

    public ItemAlbumView(Context context) {
        super(context);
        init();
    }

    /**
     * One LayoutParams instance is shared by every thumbnail that createView adds.
     */
    private LinearLayout.LayoutParams lp;

    private void init() {
        setOrientation(VERTICAL);
        mContext = this.getContext();
        mTitleView = new HeaderTitleView(mContext);
        mContent = new LinearLayout(mContext);
        mContent.setOrientation(HORIZONTAL);
        this.addView(mTitleView, 0);
        this.addView(mContent);

        DisplayMetrics dm = DamiTVAPP.getInstance().getMetrics();
        int width = dm.widthPixels;
        // Each slot is a third of the screen width. For example, on a 1080px-wide screen where 3dp
        // is 9px, a thumbnail is 342px wide (360 minus two paddings) and 360px tall, with a 9px
        // left margin.
        width = width / 3;

        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = AndroidUtils.dip2px(mContext, 3);
        lp.width = width - padding * 2;
        lp.height = width;
        lp.setMargins(padding, 0, 0, 0);

        this.setPadding(0, 0, padding, 0);

        mTitleView.setOnClickListener(this);
    }

    public void createView(final ArrayList<AlbumInfo> list, final String uid) {
        mUid = uid;
        // Clearing first makes each call replace the row rather than append to it; an empty list
        // leaves the row empty.
        mContent.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final AlbumInfo albumInfo = list.get(i);
            ImageView iv = new ImageView(mContext);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(albumInfo.getImage_url(), iv);
            iv.setLayoutParams(lp);
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ShowBigAvatarDialog dialog = new ShowBigAvatarDialog(mContext);
                    dialog.showDialog(albumInfo.getImage_url());
                }
            });
            mContent.addView(iv);
        }
    }

    public void setTitle(String title) {
        mTitleView.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        // mUid is null until createView has run.
        if (v == mTitleView) {
            CloudAlbumActivity.actives(mContext, mUid);
        }
    }
}
