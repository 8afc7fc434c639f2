/*
 * Lists Message items in one of two modes chosen by isMessageList: a message list that shows
 * sender avatars, or an overview where each row shows a local icon and an unread marker and, on
 * tap, opens MessageListActivity for that message type. The msg_type string, converted with
 * StringUtils.toInt, picks the title for types 2, 9 and 1 and, in list mode, whether the system
 * logo replaces the avatar. Data arrives through changeData and addData, each followed by a
 * refresh.
 */
package com.ellaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.Message;
import com.ellaro.tools.DateUtil;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.ui.MessageListActivity;
import com.ellaro.view.CircleImageView;
import com.ellaro.view.TextViewStretch;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyMessageAdapter extends BaseAdapter {
    private ArrayList<Message> mList;
    /**
     * Set it before rows are created, since it reaches a row's content view only when that row is
     * first inflated.
     */
    private boolean mIsMessageList = false;

    public MyMessageAdapter() {
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Message getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    public void changeData(ArrayList<Message> data) {
        mList = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Message> data) {
        // Appends to the list set by changeData.
        mList.addAll(data);
        notifyDataSetChanged();
    }

    public void isMessageList(boolean isMessageList) {
        mIsMessageList = isMessageList;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_message, null);
            holder.mCircleImageView = (CircleImageView) convertView.findViewById(R.id.iv_res);
            holder.mTipImg = (ImageView) convertView.findViewById(R.id.iv_message_tip);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.tv_message_title);
            holder.mContentTv = (TextViewStretch) convertView.findViewById(R.id.tv_content);

            // Runs only at inflation, so a later change of mode does not reach rows already
            // created.
            holder.mContentTv.setTextViewAttribute(mIsMessageList);
            holder.mAddTimeTv = (TextView) convertView.findViewById(R.id.tv_add_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = getItem(position);
        if (mIsMessageList) {
            // Type 9 uses the bundled logo; other types load head_image_url with the avatar
            // display options.
            if (StringUtils.toInt(message.getMsg_type()) == 9) {
                holder.mCircleImageView.setImageResource(R.drawable.ic_sys_msg_logo);
            } else {
                ImageLoader.getInstance().displayImage(message.getHead_image_url(), holder.mCircleImageView, ImageUtils.getAvatarOptions());
            }
        } else {
            // Overview mode shows a local drawable resource id carried on the message.
            holder.mCircleImageView.setImageResource(message.getRes());
        }
        // The sender nick and the content are joined with no separator.
        holder.mContentTv.setText(message.getFrom_nick() + message.getContent());
        holder.mAddTimeTv.setText(DateUtil.formatDate(StringUtils.toLong(message.getAdd_time()), "yyyy-MM-dd HH:mm"));
        // a recycled view may still have the content hidden from a follow notice
        holder.mContentTv.setVisibility(View.VISIBLE);
        // The title text is set only for types 2, 9 and 1.
        if (StringUtils.toInt(message.getMsg_type()) == 2) {
            holder.mTitleTv.setText("关注通知");
            holder.mContentTv.setVisibility(View.GONE);
        } else if (StringUtils.toInt(message.getMsg_type()) == 9) {
            holder.mTitleTv.setText("系统消息");
        } else if (StringUtils.toInt(message.getMsg_type()) == 1) {
            holder.mTitleTv.setText("邀请消息");
        }

        // The unread marker shows only in overview mode, only for status 0, and never for system
        // messages (type 9).
        if (StringUtils.toInt(message.getStatus()) == 0
                && !mIsMessageList
                && StringUtils.toInt(message.getMsg_type()) != 9) {
            holder.mTipImg.setVisibility(View.VISIBLE);
        } else {
            holder.mTipImg.setVisibility(View.GONE);
        }
        if (!mIsMessageList) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the message read by setting status "1" on the in-memory item, opens
                    // the list for its type, then refreshes so the unread marker goes away.
                    Message msg = getItem(position);
                    msg.setStatus(String.valueOf(1));
                    MessageListActivity.actives(parent.getContext(), msg.getMsg_type());
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        private CircleImageView mCircleImageView;
        private ImageView mTipImg;
        private TextView mTitleTv;
        private TextViewStretch mContentTv;
        private TextView mAddTimeTv;
    }
}
