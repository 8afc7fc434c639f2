/*
 * Shows a user's videos as a list of LiveVideoItem rows and lets each row be deleted after
 * confirmation. Data comes in through changeData or addData, and every change calls
 * notifyDataSetChanged so the list redraws. Tapping a row opens a confirmation dialog. Confirming
 * it calls Request.deleteVideo with the video id. On success the row is removed from the shared
 * list; on failure the server message is shown in a toast.
 */
package com.ellaro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ellaro.fragment.YSXDialogFragment;
import com.ellaro.http.Request;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.SimpleResult;
import com.ellaro.model.User;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.LiveVideoItem;

import java.util.ArrayList;

public class AnotherUserCenterAdapter extends BaseAdapter {

    private ArrayList<User> mVideos;
    private Context mContext;
    /**
     * Visibility applied to the whole item view of every row in getView, so one setVisibility call
     * shows or hides all rows at once.
     */
    private int mVisibility= View.GONE;
    private Request mRequest;

    public AnotherUserCenterAdapter(Context context,Request request) {
        mContext = context;
        this.mRequest = request;
    }

    @Override
    public int getCount() {
        // mVideos stays null until changeData or addData is called, so the count is 0 and getItem
        // and getView are never asked for a row.
        return mVideos==null ? 0 : mVideos.size();
    }

    @Override
    public User getItem(int position) {
        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    public void setVisibility(int visibility){
        this.mVisibility = visibility;
       this.notifyDataSetChanged();
    }

    public void changeData(ArrayList<User> videos) {
        // Keeps a reference to the caller's list rather than a copy, so deletes made in getView
        // also change the caller's list.
        mVideos = videos;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<User> videos){
        // Creates the list lazily so addData works even if changeData was never called.
        if (mVideos == null){
            mVideos = new ArrayList<User>();
        }
        mVideos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            holder.mLiveVideoItem = new LiveVideoItem(mContext);
            convertView = holder.mLiveVideoItem;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Held final so the click and callback closures below refer to this row's user, not to
        // whatever the recycled view shows later.
        final User video = getItem(position);
        holder.mLiveVideoItem.setVideoData(video);
        holder.mLiveVideoItem.setVisibility(this.mVisibility);

        // The listener is set again on every bind, so a recycled view always deletes the user it
        // currently shows.
        holder.mLiveVideoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(mContext).setCancelable(true).setContent("确定删除该视频？").setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String vid = video.getVid();
                        mRequest.deleteVideo(vid , new ResultCallback<SimpleResult>() {
                            @Override
                            public void onCallback(SimpleResult result) {
                                if (result.isSuccess()){
                                    // Removal is by object, so it works even if rows shifted while
                                    // the request was running; changeData with the same list then
                                    // triggers the redraw.
                                    mVideos.remove(video);
                                    changeData(mVideos);
                                }else{
                                    // On failure the row stays in the list and only the message
                                    // from the result is shown.
                                    ToastUtil.showToast(mContext,result.getMsg(mContext), Toast.LENGTH_LONG);
                                }
                            }
                        });
                    }
                }).create();
                Dialog confirmDialog = dialogFragment.createDialog(mContext,v,false);
                confirmDialog.show();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        LiveVideoItem mLiveVideoItem;
    }
}
