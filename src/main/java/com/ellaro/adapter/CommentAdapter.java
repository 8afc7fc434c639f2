/*
 * Flattens hot comments and all comments into one list of rows with section titles between them,
 * for a ListView with four view types. changeData rebuilds the whole list and addData appends a
 * further page. Both keep this order: hot title, hot comments, all title, all comments. getView
 * picks a title layout or a comment layout from each row's type. It re-inflates when a recycled
 * view was built for another type. Comment rows bind nickname, reply prefix, date and avatar.
 * Tapping the avatar or the nickname opens that commenter's user center, and tapping the text goes
 * to the listener set with setOnCommentTextClick.
 */
package com.ellaro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.http.Request;
import com.ellaro.model.Comment;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.UiUtil;
import com.ellaro.ui.AnotherUserCenterActivity;
import com.ellaro.view.CircleImageView;
import com.ellaro.view.CommentTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter{

    /**
     * Rows in display order; each Data holds either a title String or a Comment, and its type says
     * which.
     */
    private ArrayList<Data> mList = new ArrayList<Data>();
    private Context mContext;
    private View.OnClickListener mOnCommentTextClick;
    protected Request mRequest;


    public CommentAdapter(Context context,Request request){
        mRequest = request;
        mContext = context;
    }


    protected int mUpType;

    public void setUpType(int upType){
        mUpType = upType;
    }


    @Override
    public int getCount() {
        return mList==null ? 0 : mList.size();
    }

    @Override
    public Data getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        Data item = getItem(position);
        boolean isComment = item.type == Data.TYPE_HOT_COMMENT || item.type == Data.TYPE_ALL_COMMENT;
        // Comment rows use their comment_id parsed to an int; title rows all return 0.
        return isComment ? StringUtils.toInt(((Comment)item.data).getComment_id()) : 0;
    }



    @Override
    public int getViewTypeCount() {
        // Matches the four Data type constants 0 to 3, which getItemViewType returns unchanged, as
        // ListView needs types below this count.
        return 4;
    }
    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }




    /** 修改List中的数据 并且调用notifiDataChanged */
    public void changeData(ArrayList<Comment> hotCommentList, ArrayList<Comment>allCommentList){
        // Example: hot [a, b] and all [c] give [hot title, a, b, all title, c]; no hot comments
        // and all [c] give just [c] with no title.
        mList.clear();
        if (hotCommentList == null || hotCommentList.size() == 0){
            if (allCommentList != null){
                int size = allCommentList.size();
                if (size >0){
                    for (int i=0;i<size;i++){ mList.add(new Data<Comment>(Data.TYPE_ALL_COMMENT  ,allCommentList.get(i))); }
                }
            }
        }else{
            mList.add(new Data<String>(Data.TYPE_HOT_TITLE ,"热门评论"));
            int size = hotCommentList.size();
            for (int i=0;i<size;i++){ mList.add(new Data<Comment>(Data.TYPE_HOT_COMMENT  ,hotCommentList.get(i))); }
            if (allCommentList != null){
                size = allCommentList.size();
                if (size >0){
                    mList.add(new Data<String>(Data.TYPE_ALL_TITLE ,"全部评论"));
                    for (int i=0;i<size;i++){ mList.add(new Data<Comment>(Data.TYPE_ALL_COMMENT  ,allCommentList.get(i))); }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Comment> hotCommentList,ArrayList<Comment>allCommentList){
        // With no hot comments, the page is appended to the end as all-comment rows without adding
        // any title.
        if (hotCommentList == null || hotCommentList.size() == 0){
            if (allCommentList != null){
                int size = allCommentList.size();
                for (int i=0;i<size;i++){ mList.add(new Data<Comment>(Data.TYPE_ALL_COMMENT  ,allCommentList.get(i))); }
            }
        }else{
            // Hot comments can only be merged into a list that already has rows; an empty list is
            // left untouched.
            if (mList.size() == 0)return;
            int type = mList.get(0).type;
            if (type != Data.TYPE_HOT_TITLE && hotCommentList != null && hotCommentList.size()>0){//当前列表中没有热门的数据， 现在也要加上热门数据
                int size = hotCommentList.size();
                // Inserting at index 0 from the last item back keeps the original order. For hot
                // [a, b], b goes in first and then a, giving [a, b, ...], and then the title is
                // put in front.
                for (int i=size-1;i>=0;i--){ mList.add(0 ,new Data<Comment>(Data.TYPE_HOT_COMMENT  ,hotCommentList.get(i))); }
                mList.add(0 ,new Data<String>(Data.TYPE_HOT_TITLE ,"热门评论"));
            }
            if (allCommentList != null){
                // If the list still ends with a hot comment, no all-comment section exists yet, so
                // its title is added before the first all-comment rows.
                if(mList.get(mList.size()-1).type == Data.TYPE_HOT_COMMENT){
                    mList.add(new Data<String>(Data.TYPE_ALL_TITLE ,"全部评论"));
                }
                int size = allCommentList.size();
                for (int i=0;i<size;i++){ mList.add(new Data<Comment>(Data.TYPE_ALL_COMMENT  ,allCommentList.get(i))); }
            }
        }
        notifyDataSetChanged();
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final int type = getItemViewType(position);

        final Data data = getItem(position);
        if (convertView!=null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 没有可复用的视图，或复用视图的类型不同时重新创建
        if (convertView == null || (viewHolder != null && viewHolder.type != type)){
            if (type == Data.TYPE_ALL_COMMENT || type == Data.TYPE_HOT_COMMENT) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, null);
                viewHolder = new ViewHolder();
                viewHolder.img = (CircleImageView) convertView.findViewById(R.id.headImg);
                viewHolder.nickNameTv = (TextView) convertView.findViewById(R.id.nickNameTv);
                viewHolder.contentTv = (CommentTextView) convertView.findViewById(R.id.contentTv);
                viewHolder.publish_data_tv = (TextView) convertView.findViewById(R.id.publish_data_tv);
                viewHolder.type = type;
                viewHolder.contentTv.setRequest(mRequest);
                convertView.setTag(viewHolder);
            } else {
                // Title rows are a single line of text.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_string_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.type = type;
                convertView.setTag(viewHolder);
            }

        }

        // Title rows return here. The title layout's root view is cast straight to TextView, so
        // that layout must be a single TextView.
        if (!data.isComment()) {
            ((TextView) convertView).setText((String) data.data);
            return convertView;
        }

        final Comment comment = (Comment) data.data;

        viewHolder.nickNameTv.setText(comment.getNick());


        String replyPrefix="";
        // A reply prefix is shown only when the parent id parses to a positive number and a target
        // nickname is present.
        if (StringUtils.toInt(comment.getPid()) >0 && !TextUtils.isEmpty(comment.getTo_nick())){
            replyPrefix = "回复@"+ comment.getTo_nick()+":";
        }

        // The shared text click listener gets only the view, so the comment is bound to the text
        // view here for that listener to use.
        UiUtil.setViewTagValue(viewHolder.contentTv, R.id.content, comment);
        viewHolder.contentTv.setCommentText(replyPrefix + comment.getContent());
        viewHolder.contentTv.setOnClickListener(mOnCommentTextClick);


        // add_time is parsed as a long and formatted by StringUtils.getDateString.
        viewHolder .publish_data_tv.setText(StringUtils.getDateString(StringUtils.toLong(comment.getAdd_time())));
        String imgUrl = comment.getHead_image_url();
        ImageLoader.getInstance().displayImage(imgUrl,viewHolder.img);

        // The avatar and the nickname both open the user center for this comment's uid.
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = comment.getUid();
                AnotherUserCenterActivity.actives(mContext,uid);
            }
        });

        viewHolder.nickNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = comment.getUid();
                AnotherUserCenterActivity.actives(mContext,uid);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        CircleImageView img; // 头像
        TextView nickNameTv; // 昵称
        TextView praiseCountTv; // 赞数
        CommentTextView contentTv; // 评论内容
        TextView publish_data_tv; // 日期
        ImageView praiseImg; // 赞的图标
        View list_divier; // 列表分割线
        ImageView sexImg;
        int type;//视图类型
    }



    /**
     * One list row: type is one of the four constants below, and data is a String for titles or a
     * Comment for comment rows.
     */
    public static class Data<T>{
        public static final int TYPE_HOT_TITLE =0;// 热门评论的title
        public static final int TYPE_HOT_COMMENT =2;// 热门评论
        public static final int TYPE_ALL_TITLE =1;// 全部评论的title
        public static final int TYPE_ALL_COMMENT =3;// 全部评论

        public int type;
        public T data;

        public Data(int type, T data) {
            this.type = type;
            this.data = data;
        }

        /**
         * True for both hot and all comment rows; getView uses this to tell comment rows from
         * title rows.
         */
        public boolean isComment(){
            return type == TYPE_HOT_COMMENT ||type == TYPE_ALL_COMMENT;
        }

    }

    public void setOnCommentTextClick(View.OnClickListener onCommentTextClick) {
        this.mOnCommentTextClick = onCommentTextClick;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }
}
