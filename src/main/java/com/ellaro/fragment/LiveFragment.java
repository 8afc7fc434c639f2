/*
 * Runs the overlay of a live room for two roles: the broadcaster, hosted by CameraLiveActivity,
 * and a viewer, hosted by LiveClientActivity. onAttach picks the role from the host type, and
 * initView then either starts a live session or enters the anchor's room through mRequest. Both
 * paths store an XMPP configuration in the application object before createChatRoom builds the
 * XmppHandler. The public setOn… methods take room events and update the shared mXmppUsers, admins
 * and mutes lists. They also append ChatItems to the chat adapter and post what-codes to MyHandler
 * so the avatar row, viewer count and house-manage icon refresh on its thread. Outgoing chat,
 * likes, gifts and follows all go through sendChat, and onDestroy stops polling, leaves the room
 * and unregisters the connectivity receiver.
 */
package com.ellaro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.xmpp.XMPPConfigureInfo;
import com.ds.xmpp.extend.dm.XmppGift;
import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.ExtendMsg;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.ellaro.Controller;
import com.ellaro.DamiTVAPP;
import com.ellaro.R;
import com.ellaro.adapter.ChatListAdapter;
import com.ellaro.adapter.ImageViewAdapter;
import com.ellaro.adapter.NoDataAdapter;
import com.ellaro.adapter.ProductAdapter;
import com.ellaro.gift.GiftAnimAdapter;
import com.ellaro.gift.GiftDialog;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.AddUpResult;
import com.ellaro.http.rs.EndLiveAfterInfoResult;
import com.ellaro.http.rs.GiftResultList;
import com.ellaro.http.rs.GiveGiftResult;
import com.ellaro.http.rs.LiveInfoResult;
import com.ellaro.http.rs.UserResult;
import com.ellaro.http.rs.XmppConfigResult;
import com.ellaro.model.ChatItem;
import com.ellaro.model.EndLiveAfterInfo;
import com.ellaro.model.EllaRoResult;
import com.ellaro.model.Gift;
import com.ellaro.model.GiveGift;
import com.ellaro.model.ProductList;
import com.ellaro.model.Products;
import com.ellaro.model.User;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.FastBlurUtil;
import com.ellaro.tools.GPreferencesUtils;
import com.ellaro.tools.ImageUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ShareUtils;
import com.ellaro.tools.SpUtils;
import com.ellaro.tools.StringUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.ui.BaseActivity;
import com.ellaro.ui.CameraLiveActivity;
import com.ellaro.ui.LiveClientActivity;
import com.ellaro.ui.LiveFinishActivity;
import com.ellaro.ui.MainActivity;
import com.ellaro.ui.ReportActivity;
import com.ellaro.view.AffiliationList;
import com.ellaro.view.AnchorInfoDialog;
import com.ellaro.view.CircleImageView;
import com.ellaro.view.GeneralDialog;
import com.ellaro.view.HideKeyboardLayout;
import com.ellaro.view.HorizontalListView;
import com.ellaro.xmpp.XmppHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kuplay.ipcamera.IPCamera;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;

public class LiveFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Values stored in mCurrentNetState by checkNetworkState; they choose between the Wi-Fi band
     * (levels 0–3) and the mobile band (levels 5–8) of the signal drawable.
     */
    private static final int NET_WIFI = 1;
    private static final int NET_MOBILE = 2;
    private static final int WHAT_SEND = 1;
    /**
     * What-code posted by the polling thread every 60 s; mUiHandler answers it with getHouseInfo,
     * which refreshes the viewer count and, for viewers, the live and push state.
     */
    private static final int GET_ANCHOR_USER_LIST = 1000;
    private static final int SEND_DANMAKU = 2000;
    private static final int CHAT_RECEIVED = 3000;
    private static final int GET_ITEM_RECEIVED = 4000;
    private static final int CHAT_RECEIVED_GIFT = 5000;
    private static final String GIFT = "#@gift_%d_%d_%d_@#";
    private static final String GIFT_PREFIX = "#@gift_";
    private static final String GIFT_SUFFIX = "_@#";
    private static final String UP = "#@2#";
    /**
     * Holds the admin and mute list dialog content most recently built in onClick;
     * setOnAffiliationChanged calls notifyDateChange on it so an open list shows role changes as
     * they arrive.
     */
    private AffiliationList aList;
    /**
     * 聊天室成员列表
     */
    private static final int OCCUPANTSLISTRECEIVED = 10;
    /**
     * 有人进入房间
     **/
    private static final int ONOCCUPANTCOMES = 20;
    /**
     * 已加入房间
     **/
    private static final int ONYOUJOINED = 30;
    /**
     * 授权失败
     **/
    private static final int ONGRANTFAIL = 30;
    /**
     * 房管身份变化
     **/
    private static final int ONADMINCHANGE = 40;
    private static final int ONOCCUPANTLEAVED = 40;
    private static final int ONMESSAGEERROR = 60;
    /**
     * 登录失败
     **/
    private static final int ONAUTHFAILED = 50;
    /**
     * 重连失败
     **/
    private static final int ONAUTHRECONNECTFAILED = 70;
    /**
     * Drawable ids for the floating like images; addHotAnim pairs a random entry with a random
     * animation from hot_anim_list.
     */
    protected int[] hot_anim_pic_list = new int[]{
            R.drawable.octopus01,
            R.drawable.octopus02,
            R.drawable.octopus03,
            R.drawable.octopus04,
            R.drawable.octopus05,
    };
    /**
     * Drawable ids for like entries in the chat; setOnMessageReceived stores the chosen id as a
     * decimal string in ChatItem.imgUrl.
     */
    protected int[] star_hot_anim_pic_list = new int[]{
            R.drawable.star_octopus01,
            R.drawable.star_octopus02,
            R.drawable.star_octopus03,
            R.drawable.star_octopus04,
            R.drawable.star_octopus05,
            R.drawable.star_octopus06,
            R.drawable.star_octopus07
    };
    protected int[] hot_anim_list = new int[]{
            R.anim.octopus1,
            R.anim.octopus2,
            R.anim.octopus3,
            R.anim.octopus4,
    };

    private HorizontalListView mHorizontalListView;

    private CheckBox mCameraSwitchCheckBox;
    private TextView mOctopusCountTv;
    private TextView mDurationTv;
    private CheckBox mFlashLightCheckBox;
    private CheckBox mExpandCheckBox;
    private ImageView mLiveShareImg;
    private ImageView mShopBuyIv;
    private ImageView mBackImg;
    private RelativeLayout mStarContentView;
    private ImageView mSendMessageImg;
    private ImageView mGiftImg;
    private EditText mChatInputEt;
    private TextView mSendTv;
    private LinearLayout mChatInputLayout;
    private RelativeLayout mBottomOperateLayout;
    private ImageView mCloseImg;
    private RelativeLayout mBlurLayout;
    private TextView tv_tip;
    private ImageView mReplayIv;
    private LinearLayout mNetworkStatusLayout;
    private LinearLayout mLiveInfoLayout;
    private TextView mMoomPopeleCountTv;
    private ImageView imgv_house_manage;
    private CircleImageView mUserHeadImg;
    private TextView mLiveInfoTv;
    private ListView mLvChat;
    private LinearLayout mLvGiftAnim;
    private GiftAnimAdapter mGiftAnimAdpater;
    private GiftDialog mGiftDialog;
    private ConnectionChangeReceiver mConnectionReceiver;
    private ImageView iv_close;

    private TextView mSignalTv;
    private ImageView mNetworkSignalImg;
    private Animation mRotateAnimation;

    /**
     * Last network type seen by checkNetworkState. It starts at 0, which matches neither constant,
     * so the first check that finds Wi-Fi or mobile always repaints the signal view.
     */
    private int mCurrentNetState;
    private long mCurrentTime;
    private ChatListAdapter mAdapter;
    private ViewStub mStartLiveSubView;
    private ViewStub mSubView;
    private TextView mStartLiveTv;

    private ConnectivityManager mConnectivityManager;
    IntentFilter wifiIntentFilter;

    private BaseActivity mActivity;
    private Handler mUiHandler;
    /**
     * Removes one finished like image from mStarContentView per message; each like animation sends
     * one message when it ends.
     */
    private Handler mSpitFrothHandler;
    private CameraHandleCallBack mCallBack;
    private FragmentResultCallBack mFragmentResultCallBack;

    private View mCurrentView;
    /**
     * The current polling thread. A thread keeps looping only while it is the one stored here, so
     * storing a newer thread retires the older one at its next wake-up.
     */
    private Thread mTaskThread;
    private boolean mHaveXmppFailed = false;
    private long mFirstReconnectTime = 0;

    private ArrayList<ChatItem> mOccupantItemList = new ArrayList<>();


    private User mLoginUser;
    private boolean isClient;
    /**
     * Room data from entryHouseInfo, set only on the viewer path; the broadcaster leaves it null,
     * which is why many callers fall back to mLoginUser when it is null.
     */
    protected User mLiveInfo;
    private Activity thiz;
    /**
     * Has an empty handleMessage and serves only as the timer for the 5 s checkNetworkState
     * repeat; onDestroy clears its queue.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Gift names queued by setOnMessageReceived when a combo reaches a multiple of its play count.
     * Offers happen while holding objectQ, and notify is called on objectQ only while isDHFinish
     * is true.
     */
    private Queue<String> giftListQ = new LinkedList<String>();
    private boolean isListQueue = true;//队列是否在循环
    private boolean isDHFinish = true;
    private final Object objectQ = new Object();
    private int giftGifId = 0;
    private int isplayGifNum = 0;
    private int gifNumD = 0;
    /**
     * Running coupon total shown in tv_live_money_count. It is seeded from the broadcaster's or
     * anchor's coupon string and raised by the integer part of each received gift's price.
     */
    private int countMoney = 0;//主播豆币数量
    protected User mSimpleUserInfo;
    private boolean mIsQuit = false;
    /**
     * Combo counter for gifts sent from this device: a combo send adds one, and any other send
     * resets it to 1 before it goes out in the XmppGift.
     */
    private int hitCombo;
    /**
     * Stays false until the first available-network broadcast after registration; every later
     * available-network broadcast is treated as a reconnect by ConnectionChangeReceiver.
     */
    private boolean isFirstConnect = false;
    /**
     * True while the front camera is active; isDisabledFlashLsight turns the flash control off and
     * greys it out in that state.
     */
    private boolean isFront = true;
    private int gifHitCombo = 0;
    public boolean flag = false;
    /**
     * Viewer count shown as "N人". The server poll overwrites it, a full occupant list sets it to
     * the list size, and joins and leaves move it by one; setPopeleCountTv clamps it at 0.
     */
    protected int h_count;
    protected List<Gift> mGifts;
    private ImageViewAdapter mOccupantsAdapter;
    private ImageViewAdapter adapter;
    private PopupWindow pw;
    private Button muteBtn;
    private Button adminBtn;
    private PopClickListener popClickListener;
    private View mRootView;
    private String anchor_id = "";
    private LinearLayout rl_live_money_info;
    private TextView tv_live_money_count;
    private Dialog productDialog;
    /**
     * This user's room role. It is owner on the broadcaster path; for viewers it is derived from
     * admins and mutes, or taken from a role-change event about this user. It decides access to
     * the chat popup and the house-manage icon.
     */
    private Affiliation mAffiliation;

    /**
     * 观众进入房间
     *
     * @param extend 进入的观众
     */
    public void setOnoccupantcomes(Extend extend) {
        // The user is added to mXmppUsers and a refresh is posted before the outcast check, so a
        // muted user still shows in the avatar row. Only non-muted joins raise h_count and add a
        // join notice to the chat.
        mXmppUsers.add(extend);
        myHandler.sendEmptyMessage(ONOCCUPANTCOMES);
        if (Affiliation.outcast == extend.getAffiliation()) {
            return;
        }
        ChatItem item = new ChatItem();
        // Type 4 marks a join notice; it carries the Extend so the chat click handler can open the
        // role popup for that user.
        item.type = 4;
        item.extend = extend;

        XmppUser user = extend.getUser();
        item.userID = user.getUid();
        item.affiliation = extend.getAffiliation();
        item.userNick = user.getNick();
        item.userHeadImageUrl = user.getHeadimg();
        h_count++;
        // mAdapter is null until initSubView has run, so events that arrive earlier update the
        // lists but add no chat line.
        if (null != mAdapter) {
            mAdapter.addChatHistory(item);
        }

    }

    /**
     * 房间观众列表
     *
     * @param results
     */
    public void setOnoccupantListComes(List<Extend> results) {
        // Replaces the whole occupant list and sets h_count to its size. For example, 12 entries
        // give "12人" once MyHandler handles ONOCCUPANTCOMES.
        mXmppUsers.clear();
        mXmppUsers.addAll(results);
        h_count = results.size();
        myHandler.sendEmptyMessage(ONOCCUPANTCOMES);
    }

    /**
     * Removes the occupant with this uid; if several entries match, only the last match is
     * removed. h_count drops by one for any non-empty uid, even when nothing matched, and
     * setPopeleCountTv keeps it from showing below 0. A null or empty uid changes nothing.
     */
    public void setOnoccupantleaved(String uid) {
        Extend xmppUser = null;
        if (!StringUtils.isEmpty(uid)) {
            for (Extend u : mXmppUsers) {
                String userid = u.getUser().getUid();
                if (uid.equals(userid)) {
                    xmppUser = u;
                }
            }
            h_count -= 1;
            if (null != xmppUser) {
                mXmppUsers.remove(xmppUser);
            }
            myHandler.sendEmptyMessage(ONOCCUPANTCOMES);
        }
    }

    public void setOnGrantFail() {
        myHandler.sendEmptyMessage(ONGRANTFAIL);
    }

    /**
     * 收到消息
     *
     * @param extendMsg msg
     */
    public void setOnMessageReceived(ExtendMsg extendMsg) {

        // Builds one ChatItem from an incoming message and maps its msg type to a chat type: 0
        // text to 1, 1 gift to 2, 2 like to 6, and 3 follow to 5. Type 4 (star) only plays the
        // floating animation and adds no chat line.
        ChatItem item = new ChatItem();
        Msg msg = extendMsg.getExtend().getMsg();
        int type = msg.getType();
        XmppUser user = extendMsg.getExtend().getUser();
        item.userID = user.getUid();
        item.affiliation = extendMsg.getAffiliation();
        item.extend = extendMsg.getExtend();
        // Both uids pass through StringUtils.toInt, so "007" and "7" count as the same sender and
        // the line is marked mine.
        int uid = StringUtils.toInt(mLoginUser.getUid());
        if (StringUtils.toInt(item.userID) == uid) {
            item.mine = 1;
        }
        item.userNick = user.getNick();
        item.userHeadImageUrl = user.getHeadimg();
        item.timestamp = extendMsg.getTime();

        switch (type) {
            case 0://文字消息
                item.type = 1;
                item.content = extendMsg.getBody();
                break;
            case 1://礼物消息
                item.type = 2;
                XmppGift gift = msg.getGift();
                item.giftHitCombo = gift.getHitCombo();
                item.giftID = Integer.parseInt(gift.getId());
                item.giftImageUrl = gift.getImage();
                item.giftName = gift.getName();
                item.quantity = gift.getQuantity();
                item.playGiftNum = gift.getPlayGiftNum();
                // Any send after the first in a combo also calls doubleHit on the gift animation
                // adapter.
                if (item.giftHitCombo > 1) { //连击
                    mGiftAnimAdpater.doubleHit(item);
                }
                try {
                    // A gift name is queued each time the combo count reaches a multiple of
                    // playGiftNum; with playGiftNum 3, combos 3, 6 and 9 queue one each. A
                    // playGiftNum of 0 makes the modulo throw, and the empty catch then leaves the
                    // queue unchanged.
                    if (item.giftHitCombo >= 1 && item.giftHitCombo % item.playGiftNum == 0) {
                        synchronized (objectQ) {
                            giftListQ.offer(gift.getName());
                            if (isDHFinish) {
                                objectQ.notify();
                            }
                        }
                    }
                } catch (Exception e) {

                }

                // Only the part of the price before the last dot counts: "12.50" adds 12 and "8"
                // adds 8. A gift id missing from mGifts, or an mGifts still null, adds nothing.
                Gift giftItem = getGiftItem(String.valueOf(item.giftID));
                if (null != giftItem) {
                    int tempMoney = 0;
                    if (giftItem.getPrice().lastIndexOf(".") > 0) {
                        tempMoney = Integer.valueOf(giftItem.getPrice().substring(0, giftItem.getPrice().lastIndexOf(".")));
                    } else {
                        tempMoney = Integer.valueOf(giftItem.getPrice());
                    }
                    countMoney += tempMoney;
                    tv_live_money_count.setText(countMoney + "");
                }


                break;
            case 2://2,点赞
                item.type = 6;
                // The like entry carries a randomly picked star drawable id, stored as text in
                // imgUrl.
                int resid = star_hot_anim_pic_list[new Random().nextInt(6)];
                item.imgUrl = String.valueOf(resid);
                break;
            case 3://3，加关注
                item.type = 5;
                break;
            case 4://4，点星
                item.type = 7;
                // Returns before the adapter step, so a star message shows only the floating
                // animation and leaves no chat line.
                addHotAnim();
                return;
        }

        if (null != mAdapter) {
            mAdapter.addChatHistory(item);
        }
    }


    /**
     * 某个身份的list
     *
     * @param affiliation 角色
     * @return list
     */
    public List<Extend> getAffiliationList(Affiliation affiliation) {
        // Parses fresh Extend objects from the handler's special-affiliation map, keeps those
        // whose affiliation equals the requested one and stamps that role on each. With no handler
        // or no map it returns an empty list, and entries that fail to parse are logged and
        // skipped. Because each call returns new objects, callers replace admins or mutes rather
        // than edit them.
        List<Extend> affiliations = new ArrayList<>();
        if (null != mXmppHandler) {
            Map<String, Occupant> occupants = mXmppHandler.getSpecialAffiliations();
            if (null != occupants) {
                Set<Map.Entry<String, Occupant>> entries = occupants.entrySet();
                for (Map.Entry<String, Occupant> entry : entries) {
                    Occupant value = entry.getValue();
                    if (affiliation == value.getAffiliation()) {

                        Element element = value.getExtend();
                        try {
                            Extend extend = new Extend().parser(element);
                            extend.setAffiliation(affiliation);
                            if (affiliation == value.getAffiliation()) {
                                affiliations.add(extend);
                            }

                        } catch (XMLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return affiliations;
    }

    /**
     * 成员身份变化
     *
     * @param extend         被修改对象
     * @param oldRole        老角色
     * @param newAffiliation 新角色
     */
    public void setOnAffiliationChanged(Extend extend, Affiliation oldRole, Affiliation newAffiliation) {
        LogUtils.e("xmpp", oldRole + "::" + newAffiliation);
        String uid = extend.getUser().getUid();
        XmppUser user = extend.getUser();
        //修改消息提示
        List<ChatItem> mChatList = mAdapter.mChatList;
        for (ChatItem chatItem : mChatList) {
            if (uid.equals(chatItem.userID)) {
                chatItem.affiliation = newAffiliation;
            }
        }

        // Viewers update only the matching mute entries and the broadcaster updates admins and
        // mutes. mutes is then rebuilt from the handler map in any case, while admins keeps the
        // updated objects.
        if (isClient) {
            for (Extend mute : mutes) {
                if (uid.equals(mute.getUser().getUid())) {
                    mute.setAffiliation(newAffiliation);
                }
            }
        } else {
            for (Extend u : admins) {
                if (uid.equals(u.getUser().getUid())) {
                    u.setAffiliation(newAffiliation);
                }
            }
            for (Extend u : mutes) {
                if (uid.equals(u.getUser().getUid())) {
                    u.setAffiliation(newAffiliation);
                }
            }
        }
        mutes = getAffiliationList(Affiliation.outcast);
        ChatItem item = new ChatItem();
        item.userID = uid;
        item.affiliation = newAffiliation;
        item.extend = extend;
        // Type -1 marks a system-style line; the chat click handler ignores such lines, so no
        // popup opens on role notices.
        item.type = -1;
        int mUid = StringUtils.toInt(mLoginUser.getUid());
        int chatUid = StringUtils.toInt(item.userID);
        if (chatUid == mUid) {
            item.mine = 1;
        }
        // When the change concerns this user, mAffiliation follows it. Gaining or losing admin
        // also posts ONADMINCHANGE so MyHandler shows or hides the house-manage icon.
        if (item.mine == 1) {
            mAffiliation = newAffiliation;
        }


        item.userNick = user.getNick();
        item.userHeadImageUrl = user.getHeadimg();

        //给房间中的人通知
        if (Affiliation.admin == oldRole && Affiliation.none == newAffiliation) {
            if (item.mine == 1) {
                item.content = "你已被主播取消房管权限";
                myHandler.sendEmptyMessage(ONADMINCHANGE);
            } else {
                item.content = item.userNick + "已被主播取消房管权限";
            }
        }
        if (Affiliation.outcast == oldRole && Affiliation.none == newAffiliation) {
            if (item.mine == 1) {
                item.content = "你已被解除禁言";
            } else {
                item.content = item.userNick + "已被解除禁言";
            }
        }

        if (Affiliation.admin == newAffiliation) {


            if (item.mine == 1) {
                item.content = "恭喜啦，你已被主播设为房管~";
                myHandler.sendEmptyMessage(ONADMINCHANGE);
            } else {
                item.content = "恭喜啦，" + item.userNick + "已被主播设为房管~";
            }
        }
        if (Affiliation.outcast == newAffiliation) {
            if (item.mine == 1) {
                item.content = "你已被禁言";
            } else {
                item.content = item.userNick + "已被禁言";
            }
        }
        if (null != mAdapter) {
            mAdapter.addChatHistory(item);
        }
        if (null != aList) {
            aList.notifyDateChange();
        }
    }


    /**
     * Forwards the request to the XMPP handler with an empty final argument; before
     * createChatRoom, or after leaveRoom clears the handler, nothing is sent.
     */
    public void grant(String uid, Affiliation role, Extend extend) {
        if (mXmppHandler != null) {
            mXmppHandler.grant(uid, role, extend, "");
        }
    }


    /**
     * 刷新房管和禁言列表
     *
     * @param u
     */
    public void setAffiliationList(List<XmppUser> u) {
        // Both lists are rebuilt from the handler's affiliation map, and this user's role is then
        // recomputed from them.
        mutes = getAffiliationList(Affiliation.outcast);
        admins = getAffiliationList(Affiliation.admin);

        getMyAffiliation();
        LogUtils.e("XMPP", "权限列表" + mutes.toString());

    }

    /**
     * 获取我的权限
     * @return owner:房主, admin:房管, outcast:禁言, none:观众
     */
    private Affiliation getMyAffiliation() {
        // The broadcaster is always owner. A viewer starts as none, becomes admin if found in
        // admins and then outcast if also found in mutes, so a user in both lists ends as outcast.
        // MyHandler reads mAffiliation only when it handles the posted ONADMINCHANGE, so in that
        // case the icon ends up hidden.
        String uid = mLoginUser.getUid();
        mAffiliation = Affiliation.none;

        if (!isClient) {//主播
            mAffiliation = Affiliation.owner;
        } else {
            for (Extend u : admins) {
                if (uid.equals(u.getUser().getUid()) ) {
                    mAffiliation =    Affiliation.admin;//房管
                    myHandler.sendEmptyMessage(ONADMINCHANGE);
                }
            }

            for (Extend u : mutes) {
                if (uid.equals(u.getUser().getUid())) {
                    mAffiliation =    Affiliation.outcast;//禁言
                }
            }
        }
        return mAffiliation;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The role comes from the host type: a camera host makes this the broadcaster and a client
        // host makes it a viewer. Any other host leaves thiz unset and isClient false.
        mActivity = (BaseActivity) activity;
        if (activity instanceof CameraLiveActivity) {
            isClient = false;
            thiz = activity;
            try {

                // A host of the right type that lacks the callback interface fails here at once,
                // with a message naming the interface.
                mCallBack = (CameraHandleCallBack) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + "must implement CameraHandleCallBack");
            }
        } else if (activity instanceof LiveClientActivity) {
            thiz = activity;
            isClient = true;
            try {

                mFragmentResultCallBack = (FragmentResultCallBack) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + "must implement FragmentResultCallBack");
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and released in onDestroy, so connectivity changes are tracked for the
        // fragment's whole life, including while its view is detached.
        mConnectionReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mConnectionReceiver, filter);
        mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Re-read on every view creation, so a changed login user is picked up before initView
        // uses it.
        mLoginUser = Controller.getInstance(thiz).getUser();
        // Only a cached root that still has a parent is reused, detached so the container can add
        // it again. A null root, or one with no parent, is inflated afresh and gets a full
        // initView and initHandlers.
        if (mRootView != null && mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_live, null);
            initView();
            initHandlers();
        }
        return mRootView;
    }


    private void initView() {

        // Broadcaster path. Paging is locked while the start-live stub inflates, initSubView
        // unlocks it again, and startLvie sends the start request at once. flag is set only after
        // initSubView has cleared it.
        if (!isClient) {
            ((CameraLiveActivity) thiz).mViewPager.setScrollble(false);
            mStartLiveSubView = (ViewStub) mRootView.findViewById(R.id.layout_start_live_camear);
            mStartLiveSubView.inflate();
            mBackImg = (ImageView) mRootView.findViewById(R.id.iv_back);
            mStartLiveTv = (TextView) mRootView.findViewById(R.id.tv_start_live);
            initSubView();
            startLvie();
            flag = true;

            // Shows the integer part of the broadcaster's coupon, so "35.00" shows 35 and a null
            // coupon shows 0. The same value seeds countMoney for later gift sums.
            int tempMoney = 0;
            if (null != mLoginUser.getCoupon()) {
                if (mLoginUser.getCoupon().lastIndexOf(".") > 0) {
                    tempMoney = Integer.valueOf(mLoginUser.getCoupon().substring(0, mLoginUser.getCoupon().lastIndexOf(".")));
                } else {
                    tempMoney = Integer.valueOf(mLoginUser.getCoupon());
                }
            }
            tv_live_money_count.setText(tempMoney + "");
            countMoney = tempMoney;
            mLiveInfoTv.setText(mLoginUser.getNick());
        } else {
            initSubView();
            getUserInfo();
        }
        // The gift catalogue is read from preferences and parsed with Gson. If nothing usable is
        // cached, loadGiftList fetches it; until then getGiftItem returns null and received gifts
        // add no money.
        String giftList = SpUtils.getGiftList();
        Gson gson = new Gson();
        mGifts = gson.fromJson(giftList, new TypeToken<List<Gift>>() {
        }.getType());

        if (null == mGifts || mGifts.size() == 0) {
            loadGiftList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop ends the polling. Once it has been started (live started or room entered), it
        // starts again here.
        if (mTaskThread != null) {
            mIsQuit = false;
            startTask();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This stops the polling thread once its current 60 s sleep ends. The thread does not stop
        // at once; onResume starts a new one.
        setIsQuit();
    }

    /**
     * Each call starts a new polling thread. It posts GET_ANCHOR_USER_LIST every 60 s until
     * mIsQuit is set, the thread is interrupted or a newer thread replaces it in mTaskThread.
     * mUiHandler was created on the main thread, so getHouseInfo runs there.
     */
    private void startTask() {
        mTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mIsQuit && mTaskThread == Thread.currentThread()) {
                    try {
                        mUiHandler.sendEmptyMessage(GET_ANCHOR_USER_LIST);
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mIsQuit = true;
                    }
                }
            }
        });
        mTaskThread.start();
    }

    public void setIsQuit() {
        mIsQuit = true;
    }

    private void getHouseInfo() {
        Log.i("houseInfo", "enter");
        // The count is polled for the anchor's room on the viewer path and for the user's own room
        // on the broadcaster path.
        String s = mLiveInfo == null ? mLoginUser.getUid() : mLiveInfo.getUid();
        mRequest.loadHouseInfo(s, new ResultCallback<LiveInfoResult>() {
            @Override
            public void onCallback(LiveInfoResult result) {
                if (result.isSuccess()) {
                    User user = result.getResult_data();
                    if (user != null) {
                        Log.i("houseInfo", user.getH_count());
                        // Each poll replaces the locally tracked count with the server's figure,
                        // so drift from joins and leaves lasts at most one poll.
                        h_count = StringUtils.toInt(user.getH_count());
                        setPopeleCountTv();
                        // Viewers pass the live and push flags to the host; a failed request
                        // reports 0, 0. mFragmentResultCallBack is set only for viewer hosts.
                        if (isClient) {
                            int is_live = StringUtils.toInt(user.getIs_live());
                            int is_push = StringUtils.toInt(user.getIs_push());
                            if (mFragmentResultCallBack != null) {

                                mFragmentResultCallBack.getLiveState(is_live, is_push);
                            }
                        }
                    }
                } else {
                    if (mFragmentResultCallBack != null) {

                        mFragmentResultCallBack.getLiveState(0, 0);
                    }
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void initSubView() {
        // flag is cleared on every call; only the broadcaster path in initView sets it true
        // afterwards.
        flag = false;
        mSubView = (ViewStub) mRootView.findViewById(R.id.layout_live_camear);
        // A ViewStub leaves the view tree once inflated, so a later call finds null here and skips
        // inflation while still rebinding all views.
        if (mSubView != null) {
            mSubView.inflate();
        }
        // When the layout reports its callback, the input bar closes and the bottom bar returns;
        // for viewers this also counts as a tap on the stream and sends a like or star.
        final HideKeyboardLayout hideKeyboardLayout = (HideKeyboardLayout) mRootView.findViewById(R.id.layout_hidekeyboard);
        hideKeyboardLayout.setCallBack(new HideKeyboardLayout.CallBack() {
            @Override
            public void onCallBack() {
                mChatInputLayout.setVisibility(View.GONE);
                mBottomOperateLayout.setVisibility(View.VISIBLE);
                if (isClient) {
                    starContentView(hideKeyboardLayout);
                }
            }
        });
        mShopBuyIv = (ImageView) mRootView.findViewById(R.id.iv_shop_buy);
        mShopBuyIv.setOnClickListener(this);
        mHorizontalListView = (HorizontalListView) mRootView.findViewById(R.id.listview_horizontal);
        // The adapter wraps the same mXmppUsers list that the setOnoccupant… methods edit, so
        // their changes show once MyHandler calls notifyDataSetChanged.
        mOccupantsAdapter = new ImageViewAdapter(mXmppUsers);
        mHorizontalListView.setAdapter(mOccupantsAdapter);
        mHorizontalListView.setOnItemClickListener(this);
        mHorizontalListView.isInterceptTouchEvent(true);
        mLiveInfoLayout = (LinearLayout) mRootView.findViewById(R.id.rl_live_info);
        rl_live_money_info = (LinearLayout) mRootView.findViewById(R.id.rl_live_money_info);
        tv_live_money_count = (TextView) mRootView.findViewById(R.id.tv_live_money_count);
        mLiveInfoTv = (TextView) mRootView.findViewById(R.id.tv_live_info);
        mMoomPopeleCountTv = (TextView) mRootView.findViewById(R.id.tv_room_popele_count);
        mUserHeadImg = (CircleImageView) mRootView.findViewById(R.id.iv_user_head);
        mChatInputLayout = (LinearLayout) mRootView.findViewById(R.id.ll_msg_input);
        mBottomOperateLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_bottom_view);
        mSendMessageImg = (ImageView) mRootView.findViewById(R.id.iv_send_message);
        mGiftImg = (ImageView) mRootView.findViewById(R.id.iv_gift);
        mChatInputEt = (EditText) mRootView.findViewById(R.id.et_chat_input);
        mSendTv = (TextView) mRootView.findViewById(R.id.tv_send);
        mExpandCheckBox = (CheckBox) mRootView.findViewById(R.id.checkbox_head_expand_and_pack);
        mExpandCheckBox.setOnCheckedChangeListener(this);
        mLiveShareImg = (ImageView) mRootView.findViewById(R.id.iv_live_share);
        mDurationTv = (TextView) mRootView.findViewById(R.id.tv_live_duration);
        mDurationTv.getBackground().setAlpha(60);
        mLiveInfoLayout.getBackground().setAlpha(60);
        imgv_house_manage = (ImageView) mRootView.findViewById(R.id.imgv_house_manage);

        mDurationTv.getBackground().setAlpha(60);
        mLiveInfoLayout.getBackground().setAlpha(60);
        rl_live_money_info.getBackground().setAlpha(60);

        mSendTv.setOnClickListener(this);
        mLiveInfoLayout.setOnClickListener(this);
        mUserHeadImg.setOnClickListener(this);
        mSendMessageImg.setOnClickListener(this);
        mLiveShareImg.setOnClickListener(this);
        mGiftImg.setOnClickListener(this);
        rl_live_money_info.setOnClickListener(this);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // The chat list takes four fifths of the screen width; a 1080 px wide screen gives 864 px.
        int width = screenWidth * 4 / 5;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = width;
        mLvChat = (ListView) mRootView.findViewById(R.id.lv_chat);
        mLvChat.setLayoutParams(lp);
        mAdapter = new ChatListAdapter(getActivity(), true);
        mLvChat.setAdapter(mAdapter);
        mLvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Viewers act on chat lines only as admins, while the broadcaster always proceeds.
                // System lines (type -1) and the user's own lines never open the popup, and
                // showPopWindow checks the roles again.
                if (isClient) {
                    if (Affiliation.admin != mAffiliation) {
                        return;
                    }
                }

                ChatItem chatItem = mAdapter.mChatList.get(position);
                if (-1 == chatItem.type || chatItem.userID.equals(mLoginUser.getUid())) {
                    return;
                }
                if (null != chatItem.extend) {
                    showPopWindow(view, chatItem);
                }
            }
        });
        // Touching the chat hides the keyboard and input bar. Returning false leaves the touch to
        // the list, so scrolling and item clicks still work.
        mLvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AndroidUtils.hideKeyboard(getActivity());
                mChatInputLayout.setVisibility(View.GONE);
                mBottomOperateLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });
        mCameraSwitchCheckBox = (CheckBox) mRootView.findViewById(R.id.checkbox_camera_switch);
        mCameraSwitchCheckBox.setOnCheckedChangeListener(this);
        mOctopusCountTv = (TextView) mRootView.findViewById(R.id.tv_octopus_count);
        mCloseImg = (ImageView) mRootView.findViewById(R.id.iv_close_record);
        mCloseImg.setOnClickListener(this);
        mStarContentView = (RelativeLayout) mRootView.findViewById(R.id.rl_star_content);
        mFlashLightCheckBox = (CheckBox) mRootView.findViewById(R.id.checkbox_flash_light);
        mFlashLightCheckBox.setOnCheckedChangeListener(this);
        isDisabledFlashLsight();
        mLvGiftAnim = (LinearLayout) mRootView.findViewById(R.id.ll_gift_anim_layer);
        mGiftAnimAdpater = new GiftAnimAdapter(mContext, mLvGiftAnim);
        mBlurLayout = (RelativeLayout) mRootView.findViewById(R.id.ll_tip_ref);
        // The blur overlay consumes every touch, so the controls beneath it cannot be used while
        // it is shown.
        mBlurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tv_tip = (TextView) mRootView.findViewById(R.id.tv_tip);

        ImageView blurIv = (ImageView) mRootView.findViewById(R.id.iv_blur);
        // Only an image already in the image loader's disk cache is blurred; otherwise the default
        // icon is shown. Without arguments blurIv keeps its layout image.
        final Bundle arguments = getArguments();
        if (null != arguments) {
            String imageUrl = arguments.getString("image_url");
            File file = ImageUtils.getImageLoader().getDiskCache().get(imageUrl);
            if (null != file && file.exists()) {
                String path = file.getPath();
                Bitmap blurBitmap = FastBlurUtil.toBlur(BitmapFactory
                        .decodeFile(path), 5);
                blurIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                blurIv.setImageBitmap(blurBitmap);
            } else {
                blurIv.setImageResource(R.drawable.icon_default);
            }
        }

        iv_close = (ImageView) mRootView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        // Viewer setup ends with entryHouseInfo, which enters the room and starts polling from its
        // callback.
        if (isClient) {
            mDurationTv.setVisibility(View.GONE);
            mCameraSwitchCheckBox.setVisibility(View.GONE);
            mFlashLightCheckBox.setVisibility(View.GONE);
            mGiftImg.setVisibility(View.VISIBLE);
            imgv_house_manage.setVisibility(View.GONE);
            imgv_house_manage.setOnClickListener(this);
            entryHouseInfo();
        } else {
            // The broadcaster is the room owner from the start, so its chat clicks pass the role
            // check with no lists loaded.
            mAffiliation = Affiliation.owner;
            mBlurLayout.setVisibility(View.GONE);
            mNetworkStatusLayout = (LinearLayout) mRootView.findViewById(R.id.ll_network_status);
            mNetworkSignalImg = (ImageView) mRootView.findViewById(R.id.iv_network_signal);
            mSignalTv = (TextView) mRootView.findViewById(R.id.tv_signal);
            /*恢复viewpager可滑动*/
            boolean scrollble = ((CameraLiveActivity) thiz).mViewPager.isScrollble();
            if (!scrollble) {
                ((CameraLiveActivity) thiz).mViewPager.setScrollble(true);
            }
            mLiveShareImg.setVisibility(View.GONE);
            mDurationTv.setVisibility(View.VISIBLE);
            mCameraSwitchCheckBox.setVisibility(View.VISIBLE);
            mFlashLightCheckBox.setVisibility(View.VISIBLE);
            mGiftImg.setVisibility(View.GONE);
            imgv_house_manage.setVisibility(View.VISIBLE);
            imgv_house_manage.setOnClickListener(this);
        }
    }

    private void showPopWindow(View anchor, ChatItem item) {
        // The role is recomputed from admins and mutes on each call rather than read from the
        // field. Owners and admins never get the menu, and a muted target produces only a toast.
        Affiliation affiliation = getMyAffiliation();
        if (isClient) {
            if (Affiliation.admin != affiliation) {
                return;
            }

        }
        if (Affiliation.owner ==item.affiliation
                ||Affiliation.admin == item.affiliation) {
            return;
        }
        if (Affiliation.outcast == item.affiliation) {
            Toast.makeText(mContext, "该玩家已被禁言", Toast.LENGTH_LONG).show();
            return;
        }

        View view = View.inflate(mContext, R.layout.pop_affiliation, null);
        pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets the focusable popup close when touched outside.
        pw.setBackgroundDrawable(new BitmapDrawable());
        popClickListener = new PopClickListener(pw, item);
        muteBtn = (Button) view.findViewById(R.id.affiliation_btn_mute);
        adminBtn = (Button) view.findViewById(R.id.affiliation_btn_admin);
        muteBtn.setOnClickListener(popClickListener);
        adminBtn.setOnClickListener(popClickListener);
        //显示
        pw.showAsDropDown(anchor, 0, 0);

        if (Affiliation.admin == item.affiliation) {
            adminBtn.setEnabled(false);
        } else if (Affiliation.outcast == item.affiliation) {
            muteBtn.setEnabled(false);
        } else {
            // An admin viewer may mute but cannot appoint admins, so the appoint button is hidden;
            // only the broadcaster sees it.
            if (Affiliation.admin == affiliation) {
                adminBtn.setVisibility(View.GONE);
            } else {
                adminBtn.setVisibility(View.VISIBLE);
            }

            muteBtn.setEnabled(true);
        }

    }


    public void setBlurShowHide(final int visibility, final String tips, boolean isReplay) {
        // Callable from any thread: work is posted to the UI thread, and nothing happens once the
        // fragment is detached.
        if (getActivity() == null) {
            LogUtils.d("xx", "setBlurShowHide getActivity is null");
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mBlurLayout) {
                        mBlurLayout.setVisibility(visibility);
                    }
                    tv_tip.setText(tips);
                }
            });
        }

    }

    public void setDuration(String duration) {
        if (mDurationTv != null) {
            mDurationTv.setText(duration);
        }
    }

    private void loadGiftList() {
        // On success mGifts is replaced by the server list, which the gift dialog and getGiftItem
        // read afterwards. On failure the cached value is kept.
        mRequest.getGiftList(0, 20, new ResultCallback<GiftResultList>() {
            @Override
            public void onCallback(GiftResultList result) {
                if (result.isSuccess()) {
                    mGifts = result.getResult_data();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void getUserInfo() { //anchor_user_id
        // Uses the "anchor_user_id" argument, falling back to the user's own uid when the argument
        // or bundle is missing or empty. The chosen uid is kept in anchor_id.
        String uid;
        Bundle arguments = getArguments();
        if (null != arguments) {
            uid = arguments.getString("anchor_user_id");
            if (TextUtils.isEmpty(uid)) {
                uid = mLoginUser.getUid();
            }
        } else {
            uid = mLoginUser.getUid();
        }
        anchor_id = uid;
        mRequest.loadSimpleInfo(uid, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                if (result.isSuccess()) {
                    mSimpleUserInfo = result.getResult_data();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void initHandlers() {
        // Both handlers are built in onCreateView on the main thread, so their messages, including
        // those posted by the polling thread, run on the main thread.
        mUiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == GET_ANCHOR_USER_LIST) { // 获取当前直播人数
                    getHouseInfo();
                } else if (msg.what == GET_ITEM_RECEIVED) {

                } else if (msg.what == CHAT_RECEIVED_GIFT) {

                }
            }
        };

        mSpitFrothHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Removes the first child tagged as a like image and stops. Each finished
                // animation removes exactly one, so the number of floating images stays balanced.
                int childCount = mStarContentView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = mStarContentView.getChildAt(i);
                    if (childAt.getTag(R.id.star_view) != null) {
                        mStarContentView.removeViewAt(i);
                        break;
                    }
                }
            }
        };

    }


    private void setPopeleCountTv() {
        if (null != mMoomPopeleCountTv) {
            // Leaves can push the count below 0 before the next poll; it is shown as 0 instead.
            if (h_count < 0) {
                h_count = 0;
            }
            mMoomPopeleCountTv.setText(h_count + "人");
        }
    }

    /**
     * 获取房间信息
     */
    private void entryHouseInfo() {
        // Viewer-only entry; it needs the arguments bundle with "anchor_user_id". Two requests run
        // in parallel: one enters the room for the stream and chat setup, the other loads the
        // anchor's name and coupon.
        final Bundle arguments = getArguments();
        final String uid = arguments.getString("anchor_user_id");
        mRequest.entryHouseInfo(uid, new ResultCallback<LiveInfoResult>() {
            @Override
            public void onCallback(LiveInfoResult result) {
                if (result.isSuccess()) {
                    mLiveInfo = result.getLiveInfo();


                    //拉流地址
                    if (null != mLiveInfo) {
                        String live_url = mLiveInfo.getLive_url();
                        String Head_image_url = mLiveInfo.getHead_image_url();


                        // Subclasses receive the stream and head image URLs before the chat
                        // configuration is built.
                        onEntryHouse(live_url, Head_image_url);
                        XMPPConfigureInfo xmppInfo = new XMPPConfigureInfo();
                        xmppInfo.setXmpp_domain(mLiveInfo.getXmpp_domain());
                        xmppInfo.setXmpp_live_chat_id(mLiveInfo.getXmpp_live_chat_id());
                        xmppInfo.setXmpp_nick(mLiveInfo.getXmpp_nick());
                        xmppInfo.setXmpp_password(mLiveInfo.getXmpp_password());
                        xmppInfo.setXmpp_port(mLiveInfo.getXmpp_port());
                        xmppInfo.setXmpp_room_domain(mLiveInfo.getXmpp_room_domain());
                        xmppInfo.setXmpp_server(mLiveInfo.getXmpp_server());
                        xmppInfo.setXmpp_username(mLiveInfo.getXmpp_username());
                        // The chat identity is the logged-in user, while the server, room and
                        // credentials come from the room data.
                        XmppUser user = new XmppUser();
                        user.setHeadimg(mLoginUser.getHead_image_url());
                        user.setUid(mLoginUser.getUid());
                        user.setNick(mLoginUser.getNick());
                        user.setUsername(mLoginUser.getXmpp_username());
                        xmppInfo.setUser(user);
                        // createChatRoom reads the configuration back from the application object,
                        // so it has to be stored first.
                        DamiTVAPP.getInstance().setXMPPConfigureInfo(xmppInfo);
                        createChatRoom(false);
                    }

                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
                //开始,获取用户列表
                startTask();
            }
        });

        mRequest.loadDetailInfo(uid, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                if (result.isSuccess()) {
                    User userZB = result.getResult_data();
                    String nick = userZB.getNick();
                    mLiveInfoTv.setText(nick);

                    int tempMoney = 0;
                    if (null != userZB.getCoupon()) {
                        if (userZB.getCoupon().lastIndexOf(".") > 0) {
                            // Shows the integer part of the anchor's coupon, so "120.5" shows 120;
                            // that value becomes the base that received gifts add to.
                            tempMoney = Integer.valueOf(userZB.getCoupon().substring(0, userZB.getCoupon().lastIndexOf(".")));
                        } else {
                            tempMoney = Integer.valueOf(userZB.getCoupon());
                        }
                    }
                    tv_live_money_count.setText(tempMoney + "");
                    countMoney = tempMoney;

                } else if (result.isNetworkErr()) {
                    ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_LONG);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });

    }

    /**
     * 进入房间后回调
     *
     * @param liveUrl
     * @param head_image_url
     */
    protected void onEntryHouse(String liveUrl, String head_image_url) {

    }


    /**
     * Sends only while the handler reports a connection, and clears the input after sending.
     * Otherwise a local system line is added and false is returned; nothing is queued or retried.
     */
    private boolean sendChat(String msgContent, Msg msg) {
        if (null != mXmppHandler && mXmppHandler.isConnected()) {
            mXmppHandler.sendMessage(msgContent, msg);
            mChatInputEt.setText("");
            return true;
        } else {
            ChatItem item = new ChatItem();
            item.userNick = "";
            item.content = "系统提示：连接聊天室失败,无法发送聊天消息.";
            item.type = -1;
            mAdapter.addChatHistory(item);
            mLvChat.setSelection(mAdapter.getCount() - 1);
            return false;
        }
    }


    public void onOctopusClick(View view) {
        addHotAnim();
    }

    private void addHotAnim() {
        // The Handler binds to the calling thread's Looper, so callers must run on a thread with
        // one. The image appears 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View hotview = new ImageView(thiz);
                int resid = hot_anim_pic_list[new Random().nextInt(4)];
                hotview.setBackgroundResource(resid);
                // This tag is what mSpitFrothHandler looks for when it removes finished images.
                hotview.setTag(R.id.star_view, resid);
                hotview.setLayoutParams(getParams());
                Animation anim = AnimationUtils.loadAnimation(thiz, hot_anim_list[new Random().nextInt(4)]);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mSpitFrothHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                hotview.startAnimation(anim);
                mStarContentView.addView(hotview);
                mStarContentView.setAnimationCacheEnabled(false);

            }
        }, 200);

    }

    public ViewGroup.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // params.width and height hold WRAP_CONTENT, which is -2, so subtracting half of them adds
        // 1 px. With left 100 and width 40 the margin is 100 + 20 + 1 = 121.
        params.leftMargin = mOctopusCountTv.getLeft() + mOctopusCountTv.getWidth() / 2 - params.width / 2;
        params.topMargin = mOctopusCountTv.getTop() + mOctopusCountTv.getHeight() / 2 - params.height / 2;
        return params;
    }

    @Override
    protected void lazyload() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mLiveInfoLayout || v == mUserHeadImg) {
            // Shows the anchor's profile to viewers and the broadcaster's own profile.
            showAnchorInfoDialog(mLiveInfo == null ? mLoginUser.getUid() : mLiveInfo.getUid());

        } else if (v == mSendMessageImg) {

            mChatInputEt.setFocusable(true);
            mChatInputEt.setFocusableInTouchMode(true);
            mChatInputEt.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) mChatInputEt.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(mChatInputEt, 0);
            mChatInputLayout.setVisibility(View.VISIBLE);
            mBottomOperateLayout.setVisibility(View.GONE);
        } else if (v == mSendTv) { //发送消息
            String chatCotent = mChatInputEt.getText().toString().trim();
            if (TextUtils.isEmpty(chatCotent)) {
                ToastUtil.showToast(mContext, "请输入内容", Toast.LENGTH_LONG);

            } else {
                // The mute check uses only the local mutes list, comparing uid strings; a user
                // muted on the server but missing from the list can still send.
                for (Extend mute : mutes) {
                    if (mute.getUser().getUid().equals(mLoginUser.getUid())) {
                        Toast.makeText(mContext, "你已被禁言", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Msg msg = new Msg(0);
                sendChat(chatCotent, msg);
            }

        } else if (v == mCloseImg) {
            // Viewers leave at once. The broadcaster gets the end-live dialog only while online;
            // offline the activity simply finishes.
            if (isClient) {
                thiz.finish();
            } else {
                if (!AndroidUtils.isConnect(mContext)) {
                    thiz.finish();
                } else {
                    showDialog();
                }
            }
        } else if (v == iv_close) {
            thiz.finish();
        } else if (v == mBackImg) {
            showDialogExit();
        } else if (v == mStartLiveTv) {
            initSubView();
            mBackImg.setVisibility(View.GONE);
            mStartLiveTv.setVisibility(View.GONE);
            startLvie();
            ((CameraLiveActivity) thiz).start();
        } else if (v == mLiveShareImg) {
            String imgUrl = mLiveInfo == null ? mLoginUser.getImage_url() : mLiveInfo.getImage_url();
            String shareUrl = mLiveInfo == null ? mLoginUser.getShare_url() : mLiveInfo.getShare_url();
            String nick = mLiveInfo == null ? mLoginUser.getNick() : mLiveInfo.getNick();

            String liveInfoTitle = String.format(getResources().getString(R.string.live_client_info_title), nick);
            String liveInfoContent = String.format(getResources().getString(R.string.live_client_share_info_content), nick);
            ShareUtils.shareLive(thiz, liveInfoTitle, liveInfoContent, imgUrl, shareUrl);
        } else if (v == mGiftImg) {
            // The dialog is built once and reused, and its gift list is refreshed from mGifts each
            // time it opens.
            if (mGiftDialog == null || !mGiftDialog.isShowing()) {
                if (mGiftDialog == null) {
                    mGiftDialog = new GiftDialog(mActivity, mRequest) {
                        @Override
                        protected void onSendGift(final String gid, final Gift gift, final boolean isHitCombo) {
                            super.onSendGift(gid, gift, isHitCombo);
                            ResultCallback<GiveGiftResult> callback = new ResultCallback<GiveGiftResult>() {
                                @Override
                                public void onCallback(GiveGiftResult result) {
                                    // Continuous gifts skip hiding the wait dialog on reply; other
                                    // gifts hide it as soon as the server answers.
                                    if (!"1".equals(gift.getContinuity())) {
                                        LiveFragment.this.mActivity.hideWaitDialog();
                                    }
                                    if (result.isSuccess()) {
                                        ToastUtil.showToast(LiveFragment.this.mContext, "礼物赠送成功", Toast.LENGTH_LONG);
                                        GiveGift giveGift = result.getResult_data();
                                        String user_coin = giveGift.getUser_coin();
                                        String user_coupon = giveGift.getUser_coupon();
                                        LiveFragment.this.mGiftDialog.refreshData(user_coin, user_coupon);
                                        Msg msg = new Msg(1);
                                        XmppGift xmppGift = new XmppGift();
                                        xmppGift.setId(gid);
                                        xmppGift.setName(gift.getName());
                                        xmppGift.setImage(gift.getImage());
                                        xmppGift.setShowType(gift.getShow_type());
                                        // playGiftNum is start_play_gift_num for combo sends and
                                        // continuous gifts, and 1 otherwise. For example, the
                                        // third combo send of a gift with start 5 goes out with
                                        // combo 3 and play count 5. Receivers queue an effect when
                                        // combo modulo play count is 0, so play count 1 queues on
                                        // every send.
                                        if (isHitCombo) {
                                            ++LiveFragment.this.hitCombo;
                                            xmppGift.setPlayGiftNum(Integer.valueOf(gift.getStart_play_gift_num()));
                                        } else {
                                            LiveFragment.this.hitCombo = 1;
                                            if (gift.getContinuity().equals("1")) {
                                                xmppGift.setPlayGiftNum(Integer.valueOf(gift.getStart_play_gift_num()));
                                            } else {
                                                xmppGift.setPlayGiftNum(1);
                                            }
                                        }
                                        xmppGift.setHitCombo(LiveFragment.this.hitCombo);
                                        msg.setGift(xmppGift);
                                        // The gift goes out to the chat only after the server has
                                        // confirmed the purchase.
                                        LiveFragment.this.sendChat("送礼物", msg);
                                    } else if (result.getResult_code() == 11) {
                                        ToastUtil.showToast(LiveFragment.this.mContext, "不能给自己送礼物哦", Toast.LENGTH_LONG);
                                    } else {
                                        ToastUtil.showToast(LiveFragment.this.mContext,
                                                result.getMsg(LiveFragment.this.mContext), Toast.LENGTH_LONG);
                                    }
                                }
                            };
                            // The purchase request needs room data, which exists only on the
                            // viewer path after entry; without it onSendGift sends nothing.
                            if (null != LiveFragment.this.mLiveInfo) {
                                LiveFragment.this.mRequest.giveGift(LiveFragment.this.mLiveInfo.getUid(), gid, "1",
                                        callback);
                            }
                        }
                    };
                }
                mGiftDialog.setData(mGifts);
                mGiftDialog.show();
            }
        } else if (v == rl_live_money_info) {
        } else if (v == imgv_house_manage) { //房管列表

            // Both lists are rebuilt from the handler before the dialog opens, so the dialog
            // starts from the room's current roles.
            admins = getAffiliationList(Affiliation.admin);
            mutes = getAffiliationList(Affiliation.outcast);
            aList = new AffiliationList(mContext, admins, mutes, mAffiliation) {
                @Override
                public void onItemClick(View view, int position, int type) {
                    if (type == 1) { //房管列表
                        // Type 1 toggles admin on the tapped entry with no role check here; type 2
                        // toggles mute, but only for an owner or admin.
                        Extend extend = LiveFragment.this.admins.get(position);

                        if (Affiliation.admin == extend.getAffiliation()) {
                            LiveFragment.this.grant(extend.getUser().getUid(), Affiliation.none, extend);
                        } else {
                            LiveFragment.this.grant(extend.getUser().getUid(), Affiliation.admin, extend);
                        }

                    } else if (type == 2) { //禁言
                        Extend extend = LiveFragment.this.mutes.get(position);
                        if (Affiliation.owner == LiveFragment.this.mAffiliation ||
                                Affiliation.admin == LiveFragment.this.mAffiliation) {
                            if (Affiliation.outcast == extend.getAffiliation()) {
                                LiveFragment.this.grant(extend.getUser().getUid(), Affiliation.none, extend);
                            } else {
                                LiveFragment.this.grant(extend.getUser().getUid(), Affiliation.outcast, extend);
                            }
                        } else {
                            Toast.makeText(LiveFragment.this.mContext, "你没有权限", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };


            new GeneralDialog(mContext, aList.getView()).show();
        } else if (v == mReplayIv) {
            // Spins the replay icon and asks the host to reconnect; stopRotateAnimation ends the
            // spin.
            startRotateAnimation();
            if (mFragmentResultCallBack != null) {
                mFragmentResultCallBack.onReplay();
            }
        } else if (v == mShopBuyIv) {
            showProductDialog();
        }

    }

    private void showProductDialog() {
        // The dialog is built once. Later calls re-show it with its first content, so a viewer's
        // product list is not fetched again.
        if (productDialog != null) {
            productDialog.show();
        } else {
            if (productDialog == null) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_product, null);
                final LinearLayout loadLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
                final ListView listview = (ListView) view.findViewById(R.id.listview);
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                final TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);

                // The broadcaster's list comes from the cached products; viewers fetch the
                // anchor's list with a JSON body built from Bean.
                if (!isClient) {


                    String json = SpUtils.getProducts();
                    Gson gson = new Gson();
                    ArrayList<Products> products = gson.fromJson(json, new TypeToken<ArrayList<Products>>() {
                    }.getType());
                    listview.setAdapter(new ProductAdapter(products, false));
                } else {

                    loadLayout.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                    String anchor_user_id = getArguments().getString("anchor_user_id");
                    Bean bean = new Bean(anchor_user_id);
                    Gson gson = new Gson();
                    String json = gson.toJson(bean);
                    mRequest.getProductListByIdOnLive(json, new ResultCallback<ProductList>() {
                        @Override
                        public void onCallback(ProductList result) {
                            // Status 0 means success. An empty list shows the no-data adapter, and
                            // a failure keeps the loading layout with the progress bar hidden and
                            // an error text.
                            if (result.status == 0) {
                                listview.setVisibility(View.VISIBLE);
                                loadLayout.setVisibility(View.GONE);
                                ArrayList<Products> products = result.products;
                                if (null != products && products.size() != 0) {
                                    ProductAdapter adapter = new ProductAdapter(products, true) {

                                        @Override
                                        protected void hideDialog() {
                                            if (LiveFragment.this.productDialog != null
                                                    && LiveFragment.this.productDialog.isShowing()) {
                                                LiveFragment.this.productDialog.dismiss();
                                            }
                                        }
                                    };
                                    listview.setAdapter(adapter);
                                } else {
                                    listview.setAdapter(new NoDataAdapter(mContext, 0));
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                tv_tip.setText("获取数据失败");
                            }
                        }
                    });
                }

                // The dialog is shown before its window is sized: full screen width and half the
                // display height at the bottom; a 1920 px tall display gives 960 px.
                productDialog = new Dialog(mContext, R.style.MyDialogStyleBottom_FullsCreen);
                productDialog.show();
                Window window = productDialog.getWindow();
                WindowManager windowManager = window.getWindowManager();
                WindowManager.LayoutParams lp = window.getAttributes();
                //设置Dialog的宽高
                lp.width = DamiTVAPP.getInstance().getMetrics().widthPixels;
                lp.height = windowManager.getDefaultDisplay().getHeight() / 2;
                //把属性设置给窗体
                window.setAttributes(lp);
                //设置显示的位置
                window.setGravity(Gravity.BOTTOM);

                productDialog.setCanceledOnTouchOutside(true);
                productDialog.setContentView(view);
            }
        }
    }

    public void startRotateAnimation() {
        // A spin starts only when none is running; stopRotateAnimation clears the field on the UI
        // thread so the next replay can start one.
        if (mRotateAnimation == null) {
            mRotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_view);
            mReplayIv.startAnimation(mRotateAnimation);
            tv_tip.setText("正在连接直播间,请稍后");
        }
    }

    public void stopRotateAnimation() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRotateAnimation != null) {
                        LogUtils.d("xx", "stopRotateAnimation");
                        mReplayIv.clearAnimation();
                        mRotateAnimation = null;
                    }
                }
            });
        }

    }

    /**
     * Every tap floats a local like image. A tap on a view other than the last one sends a like
     * message and calls addUp; repeated taps on the same view send a star message. The only caller
     * passes the same layout each time, so the first tap is a like and later taps are stars.
     */
    private void starContentView(View v) {
        AndroidUtils.hideKeyboard(getActivity());
        mChatInputLayout.setVisibility(View.GONE);
        mBottomOperateLayout.setVisibility(View.VISIBLE);
        onOctopusClick(v);
        if (mCurrentView != v) {
            mCurrentView = v;

            Msg msg = new Msg(2);
            sendChat("点赞", msg);
            if (mLiveInfo != null) {
                mRequest.addUp(1, mLiveInfo.getUid(), new ResultCallback<AddUpResult>() {
                    @Override
                    public void onCallback(AddUpResult result) {
                        if (!result.isSuccess()) {
                            ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        } else {
            Msg msg = new Msg(4);
            sendChat("点星", msg);
        }
    }

    public void startLvie() {
        // Uid "0" is used when no user is logged in; the send-notice preference defaults to 0.
        User user = Controller.getInstance(mContext).getUser();
        String userId;

        if (null == user) {
            userId = "0";
        } else {
            userId = user.getUid();
        }

        int sendNotice = GPreferencesUtils.getInt(mContext, "send_notice", 0);

        String cdn = SpUtils.getCdn();
        String cid = Controller.getInstance(mContext).getCid();
        mRequest.startLive(userId, cid, cdn, String.valueOf(sendNotice), new ResultCallback<XmppConfigResult>() {
            @Override
            public void onCallback(XmppConfigResult result) {
                if (result.isSuccess()) {
                    // Polling starts only once the server has accepted the start request.
                    startTask();
                    XMPPConfigureInfo xmppInfo = result.getResult_data();
                    XmppUser user = new XmppUser();
                    user.setHeadimg(mLoginUser.getHead_image_url());
                    user.setUid(mLoginUser.getUid());
                    user.setNick(mLoginUser.getNick());
                    user.setUsername(mLoginUser.getXmpp_username());
                    xmppInfo.setUser(user);
                    if (null != xmppInfo) {
                        DamiTVAPP.getInstance().setXMPPConfigureInfo(xmppInfo);
                    }

                    // The chat room is set up before the product list is uploaded.
                    createChatRoom(false);
                    //上传产品列表
                    hostProducts();

                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);

                }
            }
        });
        // anchor_id is set at once, without waiting for the start reply.
        anchor_id = userId;

    }


    private void hostProducts() {
        // Builds a JSON body of the user id, the current time in whole seconds and the cached
        // product ids; for example, 12345 ms becomes "12". With no cached products nothing is
        // sent, and the reply is ignored.
        ArrayList<ProductIds> productIds = new ArrayList<>();
        String product = SpUtils.getProducts();
        Gson gson = new Gson();
        List<Products> products = gson.fromJson(product, new TypeToken<List<Products>>() {
        }.getType());
        if (null != products && products.size() != 0) {
            for (Products pro : products) {
                ProductIds pid = new ProductIds();
                pid.id = pro.id;
                productIds.add(pid);
            }

            ProducInfo producInfo = new ProducInfo();
            User user = Controller.getInstance(mContext).getUser();
            String id;
            if (null != user) {
                id = user.getUid();
            } else {
                id = "0";
            }
            producInfo.id = id;
            producInfo.productIds = productIds;
            long millis = System.currentTimeMillis();
            long synctime = millis / 1000;
            producInfo.synctime = String.valueOf(synctime);

            String json = gson.toJson(producInfo);
            mRequest.hostProducts(json, new ResultCallback<EllaRoResult>() {
                @Override
                public void onCallback(EllaRoResult result) {
                }
            });

        }


    }

    public void endLive() {
        User user = Controller.getInstance(thiz).getUser();
        String uid;
        if (user == null) {
            uid = "0";
        } else {
            uid = user.getUid();
        }
        // On success polling stops, the camera stops, the finish screen opens and the activity
        // closes. On failure the live session stays as it is and a toast shows the reason.
        mRequest.endLive(uid, 1, new ResultCallback<EndLiveAfterInfoResult>() {
            @Override
            public void onCallback(EndLiveAfterInfoResult result) {

                if (result.isSuccess()) {
                    mIsQuit = true;
                    ((CameraLiveActivity) thiz).stop();
                    EndLiveAfterInfo result_data = result.getResult_data();
                    LiveFinishActivity.actives(mContext, result_data);
                    getActivity().finish();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    public void showDialogExit() {
        YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(mContext)
                .setContent(getString(R.string.str_live_camear_dialog_tips))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is
                        // brought forward and the activities above it are closed.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                })
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).create();
        Dialog dialog = dialogFragment.createDialog(mContext, null, false);
        dialog.show();

    }

    public void showDialog() {

        YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(mContext)
                .setContent(getString(R.string.str_live_end_dialog_tips))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endLive();
                    }
                })
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).create();
        Dialog dialog = dialogFragment.createDialog(mContext, null, false);
        dialog.show();
    }


    private List<DiscoveryModule.Item> mItems = new ArrayList<>();
    private List<Extend> mXmppUsers = new ArrayList<>();
    private List<Extend> admins = new ArrayList<>();
    private List<Extend> mutes = new ArrayList<>();
    private MyHandler myHandler = new MyHandler(new WeakReference<>(this));
    XmppHandler mXmppHandler = null;

    private void createChatRoom(boolean reconnect) {
        XMPPConfigureInfo configureInfo = DamiTVAPP.getInstance().getXMPPConfigureInfo();

        // An existing handler is kept, so a newly stored configuration takes effect only after
        // leaveRoom has cleared the handler.
        if (mXmppHandler == null) {
            mXmppHandler = new XmppHandler(this, configureInfo);
        }

        ChatItem item = new ChatItem();

        String sysTip = "服饰TV是我家，关爱靠大家！\n"
                + "不要在直播间发表含有色情谩骂粗俗的言论，\n"
                + "任何含有色情暴力低俗的直播一律永久封号，\n"
                + "欢迎大家及时举报，网警24小时巡查哦！";
        // The welcome notice carries font colour markup and is added as a system line (type -1),
        // which chat clicks ignore.
        String msg = "<font color='#ffffff'>系统消息:</font>" +
                "<font color='#2aff5d'>" + sysTip + "</font>";

        item.content = msg;
        item.type = -1;
        mAdapter.addChatHistory(item);
        mLvChat.setSelection(mAdapter.getCount() - 1);
        // Loads the anchor's avatar on the viewer path and the user's own on the broadcaster path.
        ImageLoader.getInstance().displayImage(
                mLiveInfo == null ? mLoginUser.getHead_image_url() : mLiveInfo.getHead_image_url(), mUserHeadImg,
                ImageUtils.getAvatarOptions());
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_flash_light:
                if (mCallBack != null) {
                    mCallBack.onCameraTorchOn(isChecked);
                }
                break;
            case R.id.checkbox_camera_switch:
                if (mCallBack != null) {
                    // Checked means the rear camera. The flash state is updated before the host
                    // rotates the camera.
                    isFront = isChecked ? false : true;

                    isDisabledFlashLsight();
                    mCallBack.onRotateCamera();
                }
                break;

            case R.id.checkbox_head_expand_and_pack:

                // Checked collapses the avatar row and unchecked shows it.
                if (mExpandCheckBox.isChecked()) {
                    mHorizontalListView.setVisibility(View.GONE);
                } else {
                    mHorizontalListView.setVisibility(View.VISIBLE);

                }

                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private void isDisabledFlashLsight() {
        // With the front camera the flash is switched off and greyed out. If it was on,
        // setChecked(false) fires onCheckedChanged, which tells the host to turn the torch off.
        if (isFront) {
            mFlashLightCheckBox.setChecked(false);
            mFlashLightCheckBox.setEnabled(false);
            mFlashLightCheckBox.setFocusable(false);
            mFlashLightCheckBox.setAlpha(0.5f);
        } else {
            mFlashLightCheckBox.setEnabled(true);
            mFlashLightCheckBox.setFocusable(true);
            mFlashLightCheckBox.setAlpha(1f);
        }
    }

    public void leaveRoom() {
        // Clearing the handler makes sendChat and grant do nothing until createChatRoom builds a
        // new one.
        if (mXmppHandler != null) {
            LogUtils.d("leave chat room before reconnect chat room!");
            mXmppHandler.leaveRoom();
            mXmppHandler = null;
        }

    }

    /**
     * Must be implemented by a CameraLiveActivity host; onAttach fails otherwise. The checkbox
     * listeners forward torch and rotate requests through it.
     */
    public interface CameraHandleCallBack {
        void onCameraTorchOn(boolean isOn);

        void onRotateCamera();
    }

    /**
     * Must be implemented by a LiveClientActivity host; it receives replay requests and the live
     * and push flags from each poll.
     */
    public interface FragmentResultCallBack {
        void onReplay();

        void getLiveState(int isLive, int isPush);
    }

    public void setLiveTime(String time) {
        mDurationTv.setText(time);
    }

    @Override
    protected void showWaitDialog() {
        super.showWaitDialog();
    }


    /**
     * Static, and holding the fragment through a WeakReference, so queued messages do not keep a
     * destroyed fragment alive; a message that arrives after collection is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<LiveFragment> wk;

        public MyHandler(WeakReference<LiveFragment> wrf) {
            this.wk = wrf;
        }

        @Override
        public void handleMessage(Message msg) {
            LiveFragment liveFragment = wk.get();


            if (null != liveFragment) {
                switch (msg.what) {
                    case ONOCCUPANTCOMES:
                        LogUtils.d("XMPP", "onOccupantComes");
                        liveFragment.mOccupantsAdapter.notifyDataSetChanged();
                        liveFragment.setPopeleCountTv();
                        break;
                    case ONADMINCHANGE: //房管身份发生变化
                        // mAffiliation is read when the message is handled, not when it was
                        // posted, so the icon matches the latest role.
                        if (Affiliation.admin == liveFragment.mAffiliation) {
                            liveFragment.imgv_house_manage.setVisibility(View.VISIBLE);
                        } else {
                            liveFragment.imgv_house_manage.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping an avatar opens a new profile dialog each time: the user's own entry uses the
        // cached login user, and others are loaded by uid. Following from this dialog sends no
        // chat message.
        XmppUser user = mOccupantsAdapter.getItem(position).getUser();
        String uid = user.getUid();

        AnchorInfoDialog dialog = new AnchorInfoDialog(mContext, mRequest) {
            @Override
            public void onFollowed() {

            }
        };

        if (StringUtils.toInt(uid) == StringUtils.toInt(mLoginUser.getUid())) {
            dialog.setData(mLoginUser);

        } else {
            dialog.loadData(uid); // 设置主播ID
        }
        dialog.setReportType(ReportActivity.TypeEnum.USER.getType());
        dialog.show();
    }

    public void showAnchorInfoDialog(String uid) {
        // The dialog is created and filled only on the first call; later calls re-show it even
        // when a different uid is passed. Following from it sends a type 3 message to the room.
        if (dialog == null) {
            dialog = new AnchorInfoDialog(mContext, mRequest) {
                @Override
                public void onFollowed() {
                    String chatCotent = "加关注";
                    Msg msg = new Msg(3);
                    LiveFragment.this.sendChat(chatCotent, msg);
                }
            };

            if (StringUtils.toInt(uid) == StringUtils.toInt(mLoginUser.getUid())) {
                dialog.setData(mLoginUser);

            } else {
                dialog.loadData(uid); // 设置主播ID
            }
            dialog.setReportType(ReportActivity.TypeEnum.USER.getType());
        }

        dialog.show();
    }

    private AnchorInfoDialog dialog;

    @Override
    public void onDestroy() {
        // Pending user-count polls and network checks are removed, the chat room is left and the
        // connectivity receiver is released before the fragment is destroyed.
        mIsQuit = true;
        // Clearing isListQueue tells anything looping on the gift queue to stop.
        isListQueue = false;
        mUiHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        leaveRoom();
        if (null != mConnectionReceiver) {
            getActivity().unregisterReceiver(mConnectionReceiver);
        }

        super.onDestroy();

    }

    /**
     * Gson writes the public fields by name: id, synctime and a productIds array of objects that
     * each hold an id.
     */
    class ProducInfo {
        public String id;
        public String synctime;
        public ArrayList<ProductIds> productIds;
    }

    class ProductIds {
        public String id;
    }

    /**
     * Serialised by Gson as an object with one id field set to the anchor's uid.
     */
    static class Bean {
        public String id;

        public Bean(String id) {
            this.id = id;
        }
    }

    private class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = manager.getActiveNetworkInfo();
            // A lost network is ignored. When a network becomes available after the first
            // broadcast, the broadcaster restarts the camera stream and leaves the chat room.
            // Clearing mIsQuit lets a polling thread that has not yet exited keep running; it does
            // not start a new one.
            if (null != ni && ni.isAvailable()) {

                if (isFirstConnect) { //非首次网络变化，重新连接
                    if (!isClient) {
                        ((CameraLiveActivity) thiz).start();
                        leaveRoom();
                    }
                    mIsQuit = false;
                    LogUtils.d("reconnect chat room!");
                }
                isFirstConnect = true;
            }
        }
    }

    public void checkNetworkState() {
        // Stage one picks the network type: Wi-Fi uses levels 0–3, mobile 5–8, and with no
        // connection level 4 follows Wi-Fi and level 9 anything else. Stage one repaints only when
        // the type changes. It needs the broadcaster views, which only the broadcaster branch of
        // initSubView assigns.
        NetworkInfo activeNetwork = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (mCurrentNetState != NET_WIFI) {
                mNetworkSignalImg.getDrawable().setLevel(0);
                mSignalTv.setText("极好");
                mSignalTv.setTextColor(Color.parseColor("#8fc31f"));
            }
            mCurrentNetState = NET_WIFI;
        } else {
            NetworkInfo mobNetInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobNetInfo != null && mobNetInfo.isConnected()) {
                if (mCurrentNetState != NET_MOBILE) {
                    mNetworkSignalImg.getDrawable().setLevel(5);
                    mSignalTv.setText("极好");
                    mSignalTv.setTextColor(Color.parseColor("#8fc31f"));
                }
                mCurrentNetState = NET_MOBILE;
            } else {
                LogUtils.w("no mobile net info");
                if (mCurrentNetState == NET_WIFI) {
                    mNetworkSignalImg.getDrawable().setLevel(4);
                    mSignalTv.setText("极差");
                    mSignalTv.setTextColor(Color.parseColor("#ea1c1c"));
                } else {
                    mNetworkSignalImg.getDrawable().setLevel(9);
                    mSignalTv.setText("极差");
                    mSignalTv.setTextColor(Color.parseColor("#ea1c1c"));
                }
            }
        }
        // Stage two overrides stage one with the stream's frame-drop rate: 0 is best, up to 0.1
        // good, up to 0.3 poor, higher worst. On Wi-Fi a rate of 0.2 gives level 2; on mobile it
        // gives 7. When the camera is not started or not connected, level 8 is shown.
        if (mNetworkSignalImg != null && IPCamera.getInstance().isStart() && IPCamera.getInstance().isConnected()) {
            float frameDropRate = IPCamera.getInstance().getVideoFrameDropRate();
            LogUtils.d("xx", "getVideoLostFrame = " + frameDropRate);
            if (mCurrentNetState == NET_WIFI) {
                if (frameDropRate == 0) {
                    mNetworkSignalImg.getDrawable().setLevel(0);
                    mSignalTv.setText("极好");
                    mSignalTv.setTextColor(Color.parseColor("#8fc31f"));
                } else if (frameDropRate <= 0.1f && frameDropRate > 0) {
                    mNetworkSignalImg.getDrawable().setLevel(1);
                    mSignalTv.setText("良好");
                    mSignalTv.setTextColor(Color.parseColor("#8fc31f"));
                } else if (frameDropRate > 0.1f && frameDropRate <= 0.3f) {
                    mNetworkSignalImg.getDrawable().setLevel(2);
                    mSignalTv.setText("不佳");
                    mSignalTv.setTextColor(Color.parseColor("#ffad00"));
                } else {
                    mNetworkSignalImg.getDrawable().setLevel(3);
                    mSignalTv.setText("极差");
                    mSignalTv.setTextColor(Color.parseColor("#ea1c1c"));
                }
            } else {
                if (frameDropRate == 0) {
                    mNetworkSignalImg.getDrawable().setLevel(5);
                    mSignalTv.setText("极好");
                    mSignalTv.setTextColor(Color.parseColor("#8fc31f"));
                } else if (frameDropRate <= 0.1f && frameDropRate > 0) {
                    mNetworkSignalImg.getDrawable().setLevel(6);
                    mSignalTv.setText("良好");
                    mSignalTv.setTextColor(Color.parseColor("#8fc31f"));
                } else if (frameDropRate > 0.1f && frameDropRate <= 0.3f) {
                    mNetworkSignalImg.getDrawable().setLevel(7);
                    mSignalTv.setText("不佳");
                    mSignalTv.setTextColor(Color.parseColor("#ffad00"));
                } else {
                    mNetworkSignalImg.getDrawable().setLevel(8);
                    mSignalTv.setText("极差");
                    mSignalTv.setTextColor(Color.parseColor("#ea1c1c"));
                }
            }
        } else {
            mNetworkSignalImg.getDrawable().setLevel(8);
            mSignalTv.setText("极差");
            mSignalTv.setTextColor(Color.parseColor("#ea1c1c"));
        }

        // Each call schedules one more call 5 s later on mHandler in place of a pending one, so
        // outside calls (onStreaming, every second while pushing) keep a single repeating chain.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkNetworkState();
            }
        }, 5000);
    }

    public Gift getGiftItem(String giftId) {
        Gift gift = null;
        // 礼物列表可能尚未加载完成
        if (mGifts == null) {
            return null;
        }

        // Linear search comparing gid strings; the first match wins.
        for (Gift f : mGifts) {
            if (f.getGid().equals(giftId)) {
                gift = f;
                break;
            }
        }
        return gift;
    }

    public void showDialog(String content, View.OnClickListener conformListener) {
        // Confirmation dialog with a title and a confirm action only; no cancel listener is set.
        YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(mContext)
                .setTitle(content)
                .setConfirmListener(conformListener).create();

        Dialog dialog = dialogFragment.createDialog(mContext, null, false);
        dialog.show();

    }

    /**
     * Bound to one popup and the chat line that opened it. Each button asks for confirmation, then
     * dismisses the popup and grants the role to that line's user.
     */
    private class PopClickListener implements View.OnClickListener {
        private final PopupWindow pw;
        private final ChatItem item;

        public PopClickListener(PopupWindow popupWindow, ChatItem chatItem) {
            this.pw = popupWindow;
            item = chatItem;
        }

        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.affiliation_btn_mute:
                    showDialog("确定禁言", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pw.dismiss();
                            grant(item.extend.getUser().getUid(), Affiliation.outcast, item.extend);
                        }
                    });

                    break;
                case R.id.affiliation_btn_admin:
                    showDialog("确定设为管理员", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pw.dismiss();
                            grant(item.extend.getUser().getUid(), Affiliation.admin, item.extend);
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    }

}
