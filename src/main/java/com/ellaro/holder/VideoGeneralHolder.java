/*
 * Wraps an item view and creates a LiveVideoItem from the given context.
 */
package com.ellaro.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ellaro.view.LiveVideoItem;

public class VideoGeneralHolder extends RecyclerView.ViewHolder {
    public LiveVideoItem mLiveVideoItem;

    public VideoGeneralHolder(View itemView, Context context) {
        super(itemView);
        // The item is built from the passed context, not from itemView, and is not added to
        // itemView here.
        mLiveVideoItem = new LiveVideoItem(context);
    }
}
