/*
 * Renders one story's details into an inflated card layout: title, content, click and comment
 * counts, and an optional time and author. Each constructor inflates the layout and looks up the
 * child views, and setData then copies the fields of a GoddessStoryDetail into them.
 * setBackgroundColor is redirected to the inner layout.
 */
package com.ellaro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaro.R;
import com.ellaro.model.GoddessStoryDetail;
import com.ellaro.tools.StringUtils;

/**
 * 女神故事
 */

public class GoddessStoryView extends LinearLayout {

    private LinearLayout mLlLayout;
    private TextView mTvStoryTitle;
    private TextView mTvStoryContent;
    private TextView mTvStoryTime;
    private TextView mTvSawNum;
    private TextView mTvCommentNum;
    private LinearLayout mLlAnchorName;
    private TextView mTvEditorName;

    private GoddessStoryDetail mGoddessStoryDetail = null;

    public GoddessStoryView(Context context) {
        super(context);
        initView(context);
    }

    public GoddessStoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GoddessStoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_goddess_story, this);
        mLlLayout = (LinearLayout) findViewById(R.id.ll_layout);
        mTvStoryTitle = (TextView) findViewById(R.id.tv_story_title);
        mTvStoryTime = (TextView) findViewById(R.id.tv_story_time);
        mTvStoryContent = (TextView) findViewById(R.id.tv_story_desc);
        mTvSawNum = (TextView) findViewById(R.id.tv_saw_num);
        mTvCommentNum = (TextView) findViewById(R.id.tv_comment_num);

        mLlAnchorName = (LinearLayout) findViewById(R.id.ll_anchor_edit);
        mTvEditorName = (TextView) findViewById(R.id.tv_editor_name);
    }

    /**
     * A null detail is stored but leaves every view showing what it already had.
     */
    public void setData(GoddessStoryDetail goddessStoryDetail) {
        mGoddessStoryDetail = goddessStoryDetail;

        if (mGoddessStoryDetail != null) {
            String title = mGoddessStoryDetail.getTitle();
            mTvStoryTitle.setText(title);
            String content = mGoddessStoryDetail.getContent();
            mTvStoryContent.setText(content);


            String saw_num = mGoddessStoryDetail.getClick_num();
            mTvSawNum.setText(saw_num);

            String comment_num = mGoddessStoryDetail.getComment_count();
            mTvCommentNum.setText(comment_num);

            String time = mGoddessStoryDetail.getAdd_time();
            // The time is parsed as a long before formatting, so a non-numeric add_time throws
            // NumberFormatException; visibility is only ever switched on here, so an empty time
            // leaves the time view as it was.
            if (!TextUtils.isEmpty(time)) {
                mTvStoryTime.setVisibility(VISIBLE);
                mTvStoryTime.setText(StringUtils.getDateString(Long.valueOf(time)));
            }

            String editor_name = mGoddessStoryDetail.getAuthor();
            // The author follows the same pattern: the editor row is made visible only when a name
            // is present and is never hidden here.
            if (!TextUtils.isEmpty(editor_name)) {
                mLlAnchorName.setVisibility(VISIBLE);
                mTvEditorName.setText(editor_name);
            }

        }
    }

    /**
     * Colors the inflated ll_layout child instead of this view's own background, so callers tint
     * the card rather than the outer container.
     */
    @Override
    public void setBackgroundColor(int color) {
        mLlLayout.setBackgroundColor(color);
    }
}
