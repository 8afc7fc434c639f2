/*
 * Shows activities grouped under string titles in an expandable list, using a LinkedHashMap that
 * changeData installs and then announces with notifyDataSetChanged. Group positions map to keys by
 * turning the key set into an array in insertion order, so group n is the n-th key added, and
 * child positions index that key's list. Group rows are plain TextViews built on each call, while
 * child rows are inflated once and recycled through a ViewHodler tag. The group title also decides
 * each child's state badge, counter wording and colours in getChildView.
 */
package com.ellaro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.HotActivity;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.DateUtil;
import com.ellaro.tools.StringUtils;
import com.ellaro.view.RatioFrameLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HotActivityAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Null until changeData is called, and getGroupCount and getChildrenCount report zero until
     * then; its insertion order fixes the order of the groups.
     */
    private LinkedHashMap<String, ArrayList<HotActivity>> map;

    public HotActivityAdapter(Context context) {

        mContext = context;
    }

    @Override
    public int getGroupCount() {
        return map == null ? 0 : map.keySet().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        if (map != null) {
            try {
                // Any failure in this lookup, such as a position past the last key or a key mapped
                // to null, is swallowed and leaves the count at 0.
                size = map.get(map.keySet().toArray()[groupPosition]).size();
            } catch (Exception e) {
            }
        }
        return size;
    }

    @Override
    public String getGroup(int groupPosition) {
        // Builds an array of all keys on every call; with keys "A" and "B", position 1 gives "B".
        return (String) map.keySet().toArray()[groupPosition];
    }

    @Override
    public HotActivity getChild(int groupPosition, int childPosition) {
        // Uses the same key-array lookup as getGroup, then indexes that key's list by
        // childPosition.
        return map.get(map.keySet().toArray()[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not reused for groups: a new TextView is built for every group row on
        // every call.
        TextView textView = new TextView(mContext);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.shape_line);
        // setCompoundDrawables draws nothing without explicit bounds; the minimum width and height
        // keep the drawable at its natural size at the start edge.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding(AndroidUtils.dip2px(mContext, 3));
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextSize(16);
        // All four paddings are 6dp converted to pixels by AndroidUtils.dip2px.
        textView.setPadding(AndroidUtils.dip2px(mContext, 6), AndroidUtils.dip2px(mContext, 6), AndroidUtils.dip2px(mContext, 6), AndroidUtils.dip2px(mContext, 6));
        String title = getGroup(groupPosition);
        textView.setText(title);
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        // The first bind inflates the layout and caches its views in the tag; later binds with a
        // recycled view only read them back.
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_activity, null);
            RatioFrameLayout ratioFrameLayout = (RatioFrameLayout) convertView.findViewById(R.id.fl);
            // The image frame's ratio is set to 0.35 once, when the row is inflated.
            ratioFrameLayout.setRatio(0.35f);
            hodler.mActivityImg = (ImageView) convertView.findViewById(R.id.iv_hot_activity);
            hodler.mActivityStateTv = (TextView) convertView.findViewById(R.id.tv_activity_state);
            hodler.mActivityNumberTv = (TextView) convertView.findViewById(R.id.tv_activity_number);
            // Alpha 60 out of 255 leaves the counter's background mostly transparent; it is
            // applied only at inflation.
            hodler.mActivityNumberTv.getBackground().setAlpha(60);
            hodler.mActivityDescTv = (TextView) convertView.findViewById(R.id.tv_hot_activity_desc);
            hodler.mActivityDateTv = (TextView) convertView.findViewById(R.id.tv_activity_date);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        String state = getGroup(groupPosition);
        HotActivity hotActivity = getChild(groupPosition, childPosition);
        ImageLoader.getInstance().displayImage(hotActivity.getImgage(), hodler.mActivityImg);
        hodler.mActivityDescTv.setText(hotActivity.getTitle());

        // Start and end dates arrive as strings, go through StringUtils.toLong, are formatted as
        // yyyy/MM/dd and are joined by "——".
        String time = DateUtil.formatDate(StringUtils.toLong(hotActivity.getStart_date()), "yyyy/MM/dd") + "——" + DateUtil.formatDate(StringUtils.toLong(hotActivity.getEnd_date()), "yyyy/MM/dd");
        hodler.mActivityDateTv.setText(time);
        String clickNum = null;
        // Every branch sets the badge background, text and colour, so a recycled row never keeps
        // the previous group's look; any title other than the two matched here gets the ended
        // style with grey text rgb(180, 180, 180).
        if (state.equals("活动预告")) {
            clickNum = String.format("%s人已查看", hotActivity.getClick_num());
            hodler.mActivityStateTv.setBackground(mContext.getResources().getDrawable(R.drawable.shape_activity_notice_bg));
            hodler.mActivityStateTv.setText("即将开始");
            hodler.mActivityStateTv.setTextColor(Color.WHITE);
        } else if (state.equals("正在进行")) {
            clickNum = String.format("%s人已参与", hotActivity.getClick_num());
            hodler.mActivityStateTv.setBackground(mContext.getResources().getDrawable(R.drawable.shape_activity_started_bg));
            hodler.mActivityStateTv.setText("进行中");
            hodler.mActivityStateTv.setTextColor(Color.WHITE);
        } else {
            clickNum = String.format("%s人已参与", hotActivity.getClick_num());
            hodler.mActivityStateTv.setBackground(mContext.getResources().getDrawable(R.drawable.shape_activity_end_bg));
            hodler.mActivityStateTv.setText("已结束");
            hodler.mActivityStateTv.setTextColor(Color.rgb(180, 180, 180));
        }
        hodler.mActivityNumberTv.setText(clickNum);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Stores the caller's map reference as it is and refreshes the whole list.
     */
    public void changeData(LinkedHashMap<String, ArrayList<HotActivity>> map) {
        this.map = map;
        notifyDataSetChanged();
    }

    /**
     * Holds the child-row views found at inflation so rebinding skips findViewById.
     */
    static class ViewHodler {
        private ImageView mActivityImg;
        private TextView mActivityStateTv;
        private TextView mActivityNumberTv;
        private TextView mActivityDescTv;
        private TextView mActivityDateTv;
    }
}
