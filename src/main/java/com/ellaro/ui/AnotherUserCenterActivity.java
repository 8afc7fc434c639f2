/*
 * Shows another user's profile: a header with two avatar images, the nick and the fans and follow
 * counts, above a ViewPager of tab fragments paired with a navigation bar. The page opens either
 * with a uid alone or with a full User. With a User, the view is built at once; with a uid,
 * initView waits until the detail request returns the user. getUserDetailInfo runs in both cases
 * and writes the counts into a view that initView creates. Bar clicks move the pager through
 * onClick, and swipes check the matching bar button through onPageSelected, so the two stay in
 * step.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.adapter.TabAdapter;
import com.ellaro.fragment.AlbumFragment;
import com.ellaro.fragment.LiveVideoFragment;
import com.ellaro.fragment.OthersShopFragment;
import com.ellaro.fragment.UserFansFragment;
import com.ellaro.fragment.UserFousFragment;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.UserResult;
import com.ellaro.model.User;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.view.CircleImageView;
import com.ellaro.view.SyncNavigationBar;

import java.util.ArrayList;

public class AnotherUserCenterActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * The uid key is public, while the User key is reachable only through actives(Context, User).
     */
    public static final String EXTRA_UID = "uid";
    private static final String EXTRA_USER = "user";
    private String uid;
    private User user;
    /**
     * A value of 1 marks a verified anchor, who gets a shop tab and five tabs instead of four. Any
     * other value, including whatever StringUtils.toInt returns for a missing string, gives four
     * tabs.
     */
    private int verifiedAnchor;

    private ViewPager mViewPager;
    private SyncNavigationBar mNavigationBar;
    private LinearLayout mNavigationLayout;
    private CircleImageView mUserHeaderIv;
    private ImageView mBigHeaderIv;
    private TextView mNickTv;
    private TextView mFansOrFousTv;

    private TabAdapter mAdapter;
    private ArrayList<Fragment> list;

    /**
     * Five tab titles in pager order, used only for verified anchors.
     */
    private int[] resources = {R.string.str_user_center_video, R.string.str_user_center_album,
            R.string.str_user_center_good,R.string.str_user_center_fans,R.string.str_user_center_fous};

    /**
     * Entry i is the button id for page i. The four-tab layout uses only the first four entries.
     */
    private final int[] ids = new int[]{R.id.navigation_bar_1, R.id.navigation_bar_2,
            R.id.navigation_bar_3,R.id.navigation_bar_4,R.id.navigation_bar_5};

    private int resId = R.drawable.selector_home_navigation_bar_btn;
    private int rb_text_color = R.drawable.selector_navigation_tv_color;

    public static void actives(Context context, String uid) {
        Intent intent = new Intent(context, AnotherUserCenterActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        context.startActivity(intent);
    }
    public static void actives(Context context,User user){
        Intent intent = new Intent(context,AnotherUserCenterActivity.class);
        intent.putExtra(EXTRA_USER,user);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_another_user_center);
        uid = getIntent().getStringExtra(EXTRA_UID);
        // When a User extra is present, its uid replaces any uid extra.
        user = (User) getIntent().getSerializableExtra(EXTRA_USER);
        if(user != null){
            uid=user.getUid();
            initView();
        }

        // With a User already shown, this call only fills in the counts. With only a uid, the
        // callback also builds the view.
        getUserDetailInfo();
    }

    /**
     * Runs once per activity: onCreate calls it when a User arrived, and otherwise the first
     * successful detail callback does. A second call would add another bar to ll_navigation.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        verifiedAnchor = StringUtils.toInt(user.getVerified_anchor());
        if(verifiedAnchor != 1){
            // This local array shadows the field and drops the shop title, so it matches the four
            // ids passed alongside it.
            int[] resources = new int[]{R.string.str_user_center_video, R.string.str_user_center_album,R.string.str_user_center_fans,R.string.str_user_center_fous};
            mNavigationBar = new SyncNavigationBar(mContext, resId, rb_text_color, resources,
                    new int[]{R.id.navigation_bar_1, R.id.navigation_bar_2,
                            R.id.navigation_bar_3,R.id.navigation_bar_4});
        }else{
            mNavigationBar = new SyncNavigationBar(mContext, resId, rb_text_color, resources,ids);
        }
        mNavigationLayout = (LinearLayout) findViewById(R.id.ll_navigation);
        mNavigationBar.setOnClickListener(this);
        LinearLayout ll = mNavigationBar.getNavigationBar();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(params);
        mNavigationLayout.addView(ll);

        mBigHeaderIv = (ImageView) findViewById(R.id.iv_big_header);
        mUserHeaderIv = (CircleImageView) findViewById(R.id.iv_user_head);
        mNickTv = (TextView) findViewById(R.id.tv_nick);
        mFansOrFousTv = (TextView) findViewById(R.id.tv_fans_or_fous);

        String headUrl = user.getHead_image_url();
        // The same head url fills both the large header image and the round avatar.
        ImageUtils.getImageLoader().displayImage(headUrl, mBigHeaderIv,
                ImageUtils.getAvatarOptions());
        ImageUtils.getImageLoader().displayImage(headUrl, mUserHeaderIv,
                ImageUtils.getAvatarOptions());
        String nick = user.getNick();
        mNickTv.setText(nick);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        list = new ArrayList<>();
        LiveVideoFragment liveVideoFragment = new LiveVideoFragment();
        // One bundle carrying the uid is shared by every tab fragment.
        Bundle bundle = new Bundle();
        bundle.putString("uid", user.getUid());
        liveVideoFragment.setArguments(bundle);
        list.add(liveVideoFragment);
        AlbumFragment albumFragment = new AlbumFragment();
        albumFragment.setArguments(bundle);
        list.add(albumFragment);
        // The shop tab is inserted at index 2 only for anchors, which moves fans and follow to
        // pages 3 and 4.
        if(verifiedAnchor == 1){
            OthersShopFragment shopFragment = new OthersShopFragment();
            shopFragment.setArguments(bundle);
            list.add(shopFragment);
        }
        UserFansFragment userFansFragment = new UserFansFragment();
        userFansFragment.setArguments(bundle);
        list.add(userFansFragment);
        UserFousFragment userFousFragment = new UserFousFragment();
        userFousFragment.setArguments(bundle);
        list.add(userFousFragment);
        mViewPager.setCurrentItem(0);
        mAdapter = new TabAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        // Checks the first bar button so that it matches page 0.
        mNavigationBar.check(ids[0]);
    }

    private void getUserDetailInfo(){
        mRequest.loadDetailInfo(uid, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                // On failure, a toast shows the server message. For a uid-only launch, the page
                // then stays without header or tabs.
                if(result.isSuccess()){
                    User user = result.getResult_data();
                    // Opened with a uid only: the header and tabs wait for the fetched user.
                    if (AnotherUserCenterActivity.this.user == null) {
                        AnotherUserCenterActivity.this.user = user;
                        initView();
                    }
                    String f_count = user.getF_count();
                    // Empty counts are shown as 0. For example, f_count "" and w_count "12" render
                    // as 0 fans and 12 follows.
                    if(TextUtils.isEmpty(f_count)){
                        f_count = "0";
                    }
                    String w_count = user.getW_count();
                    if(TextUtils.isEmpty(w_count)){
                        w_count="0";
                    }
                    mFansOrFousTv.setText("粉丝"+f_count + "  关注" + w_count);
                }else{
                    ToastUtil.showToast(mContext,result.getMsg(mContext),Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // In the four-tab layout, ids[0] to ids[3] map to pages 0 to 3. The five-tab layout adds
        // ids[4] for page 4.
        if(verifiedAnchor !=1){
            if (ids[0] == v.getId()) {
                mViewPager.setCurrentItem(0);
            } else if (ids[1] == v.getId()) {
                mViewPager.setCurrentItem(1);
            }else if(ids[2] == v.getId()){
                mViewPager.setCurrentItem(2);
            }else if(ids[3] == v.getId()){
                mViewPager.setCurrentItem(3);
            }
        }else{
            if (ids[0] == v.getId()) {
                mViewPager.setCurrentItem(0);
            } else if (ids[1] == v.getId()) {
                mViewPager.setCurrentItem(1);
            }else if(ids[2] == v.getId()){
                mViewPager.setCurrentItem(2);
            }else if(ids[3] == v.getId()){
                mViewPager.setCurrentItem(3);
            }else if(ids[4] == v.getId()){
                mViewPager.setCurrentItem(4);
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes ids directly. In the four-tab layout, positions only reach 3, so
        // the ids shared by both layouts line up.
        mNavigationBar.check(ids[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
