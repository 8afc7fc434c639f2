/*
 * Shows a grid of goddess photos with a "more" link. The layout is inflated into this view, a
 * GoddessPhotoAdapter feeds the grid, setData passes photo lists through to that adapter, and
 * tapping the "more" text opens GoddessAlbumActivity.
 */
package com.ellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.adapter.GoddessPhotoAdapter;
import com.ellaro.model.GoddessPhoto;
import com.ellaro.ui.GoddessAlbumActivity;

import java.util.ArrayList;

/**
 * 女神相册
 */

public class GoddessAlbumView extends LinearLayout implements
        View.OnClickListener {

    private TextView mTvMore;
    private GridView mGridView;

    private GoddessPhotoAdapter mAdapter;

    private ArrayList<GoddessPhoto> mGoddessPhotos = new ArrayList<>();

    public GoddessAlbumView(Context context) {
        super(context);
        initView(context);
    }

    public GoddessAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GoddessAlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor calls this once; the layout is inflated with this view as parent, so the
     * finds below search the newly added children.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_goddess_album, this);
        mTvMore = (TextView) findViewById(R.id.tv_more);
        mGridView = (GridView) findViewById(R.id.gv_goddess_album);
        mAdapter = new GoddessPhotoAdapter(context);
        mGridView.setAdapter(mAdapter);
        mTvMore.setOnClickListener(this);
    }

    public void setData(ArrayList<GoddessPhoto> goddessPhotos) {
        // The field is replaced on each call, not merged, and the adapter then gets the new list.
        mGoddessPhotos = goddessPhotos;
        mAdapter.setData(mGoddessPhotos);
    }

    @Override
    public void onClick(View view) {
        // Only the "more" text registers this listener, so this check is the only route to the
        // album screen.
        if (view == mTvMore) {
            GoddessAlbumActivity.active(getContext());
        }
    }
}
