/*
 * Connects a LiveFragment to a bound DmXmppService for one live chat room and relays room events
 * and server query results back to that fragment. Broadcasts caught by the receiver are turned
 * into Messages and posted to msgHandler, which runs on the looper of the thread that built this
 * object. Occupant, affiliation and grant requests are queued on mAsyncHandler, whose own
 * HandlerThread calls the synchronous variants. Login starts in onServiceConnected, and a
 * ROOM_JOINED event caches the static xRoom and triggers both list queries. leaveRoom undoes the
 * thread, room, binding and receiver set up in the constructor.
 */
package com.ellaro.xmpp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ds.xmpp.XMPPConfigureInfo;
import com.ds.xmpp.extend.dm.DmXmppService;
import com.ds.xmpp.extend.dm.MessgeReceiver;
import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.ExtendMsg;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.ds.xmpp.lib.RoomsManager;
import com.ellaro.fragment.LiveFragment;
import com.ellaro.tools.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * Acts as the ServiceConnection that receives the service binder, and as the Handler.Callback
 * through which mAsyncHandler runs requests on the worker thread.
 */
public class XmppHandler implements ServiceConnection, Handler.Callback {

    /**
     * Message codes handled only by handleMessage on the worker thread; msgHandler uses
     * MessgeReceiver's codes on a separate Handler, so the two sets never meet in one switch.
     */
    private static final int GETOCCUPANTLIST = 10000;
    private static final int GETSPECIALAFFILIATIONS = 20000;
    private static final int GRANT = 30000;
    private final FragmentActivity mActivity;
    private final LiveFragment mFragment;
    private final MessgeReceiver receiver;
    private final Handler mAsyncHandler;
    private final HandlerThread mXmppHandlerThread;
    /**
     * Cleared and refilled on every affiliation result; the same list instance is handed to the
     * fragment each time.
     */
    private List<XmppUser> mAfflications = new ArrayList<>();
    /**
     * Cleared and refilled on every occupant result; the same list instance is handed to the
     * fragment each time.
     */
    private List<Extend> mUsers = new ArrayList<>();
    /**
     * Stays null until onServiceConnected runs, because binding is asynchronous; the send methods
     * and isConnected check for null, but the synchronous query paths and the private grant use it
     * directly.
     */
    private DmXmppService mXmppService;
    private final XMPPConfigureInfo mConfig;
    private String TAG = "xmpp";
    private MsgHandler msgHandler;
    /**
     * Static, so it is shared by every XmppHandler and outlives any one instance. It is set only
     * on ROOM_JOINED; until then grant only logs an error and getSpecialAffiliations() returns
     * null.
     */
    private static RoomsManager.XRoom xRoom;

    private boolean isJoin;

    public XmppHandler(LiveFragment fragment, XMPPConfigureInfo config) {
        mConfig = config;
        mActivity = fragment.getActivity();
        mFragment = fragment;
        Intent mIntent = new Intent(fragment.getActivity(), DmXmppService.class);
        mActivity.bindService(mIntent, this,
                Context.BIND_AUTO_CREATE);
        // MsgHandler holds only this weak reference, so queued messages do not keep the handler
        // and its fragment reachable.
        WeakReference<XmppHandler> weakReference = new WeakReference<XmppHandler>(this);
        msgHandler = new MsgHandler(weakReference);
        // The first three callbacks forward the event code as msg.what and the payload as msg.obj
        // so MsgHandler can switch on them. Affiliation changes skip msgHandler and reach the
        // fragment on the receiver's calling thread.
        receiver = new MessgeReceiver() {

            @Override
            protected void onUserReceived(int action, Extend user) {
                Message msg = Message.obtain();
                msg.what = action;
                msg.obj = user;
                msgHandler.sendMessage(msg);

            }

            @Override
            protected void onExtendMsgReceived(int action, ExtendMsg extendMsg) {
                Message msg = Message.obtain();
                msg.what = action;
                msg.obj = extendMsg;
                msgHandler.sendMessage(msg);
            }

            @Override
            protected void onOccupantLeave(int action, String name) {
                Message msg = Message.obtain();
                msg.what = action;
                msg.obj = name;
                msgHandler.sendMessage(msg);
            }

            @Override
            protected void onAffiliationChanged(Extend extend, Affiliation affiliationBefore, Affiliation affiliationAfter) {
                mFragment.setOnAffiliationChanged(extend, affiliationBefore, affiliationAfter);
            }
        };
        // Only broadcasts carrying this action reach the receiver.
        IntentFilter intentFilter = new IntentFilter(
                "com.dm.xmpplib.MessgeReceiver");
        mActivity.registerReceiver(receiver, intentFilter);
        // The thread must be started before getLooper, which waits until its looper exists;
        // mAsyncHandler then dispatches to handleMessage on that thread.
        mXmppHandlerThread = new HandlerThread("XMPP_HANDLER_THREAD");
        mXmppHandlerThread.start();
        mAsyncHandler = new Handler(mXmppHandlerThread.getLooper(), this);
    }

    private void initReceiver() {

    }

    /**
     * Text is sent to the configured chat id; before the service connects the call does nothing.
     */
    public void sendMessage(String text, Msg msg) {
        if (mXmppService != null) {
            mXmppService.sendText(mConfig.getXmpp_live_chat_id(), text, msg);
        }
    }

    public void sendSystemMsg(String text, Msg msg, Extend extend) {
        if (mXmppService != null) {
            mXmppService.sendSystemMsg(mConfig.getXmpp_live_chat_id(), text, msg, extend);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.e(TAG, "onServiceConnected");
        // Login is started as soon as the binder arrives; the later room join is reported back
        // through the ROOM_JOINED broadcast.
        mXmppService = ((DmXmppService.XmppBinder) service).get();
        mXmppService.login(mConfig);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }



    public void getOccupantList(Room room) {
        getOccupantList(room, true);
    }

    /**
     * With asyna true the room is queued for the worker thread, which calls this method again with
     * false. The false path must run after onServiceConnected because it dereferences mXmppService
     * directly.
     */
    public void getOccupantList(Room room, boolean asyna) {
        if (asyna) {
            Message msg = Message.obtain();
            msg.obj = room;
            msg.what = GETOCCUPANTLIST;
            mAsyncHandler.sendMessage(msg);
        } else {
            DiscoveryModule discoveryModule = mXmppService.getDiscoveryModule();
            try {
                // 获取用户列表
                discoveryModule.getItems(JID.jidInstance(room.getRoomJid()), new MucModule.MucOccupantsItemsAsyncCallback() {
                    @Override
                    public void onError(Stanza stanza, XMPPException.ErrorCondition errorCondition) throws JaxmppException {

                    }

                    @Override
                    public void onTimeout() throws JaxmppException {

                    }

                    @Override
                    public void occupantsListReceived(BareJID roomJid, ArrayList<DiscoveryModule.Item> items) {
                        // The fragment is notified inside the loop, once per item, always with the
                        // same growing list. For example, three items that all parse give three
                        // calls at sizes 1, 2 and 3. An item that fails to parse is skipped but
                        // still triggers a call, and an empty result triggers none.
                        mUsers.clear();
                        for (DiscoveryModule.Item item : items) {
                            Extend extend = null;
                            try {
                                extend = new Extend().parser(item.getExtend());
                                mUsers.add(extend);
                            } catch (XMLException e) {
                                e.printStackTrace();
                            }
                            mFragment.setOnoccupantListComes(mUsers);
                        }
                    }
                });
            } catch (XMLException e) {
                e.printStackTrace();
            } catch (JaxmppException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the occupants of the cached static room rather than querying the server; the result is
     * null before any room has been joined.
     */
    public Map<String, Occupant> getSpecialAffiliations() {
        return xRoom != null ? xRoom.getOccupants() : null;
    }

    /**
     * Uses the same queue-then-run-synchronously pattern as getOccupantList; the log text in the
     * else branch reads "grant" even though this is the affiliation query.
     */
    public void getSpecialAffiliations(Room mChatRoom, boolean asyna) {
        if (asyna) {
            Message msg = Message.obtain();
            msg.obj = mChatRoom;
            msg.what = GETSPECIALAFFILIATIONS;
            mAsyncHandler.sendMessage(msg);
        } else {
            MucModule mMucModule = mXmppService.getMucModule();
            if (mMucModule != null && mChatRoom != null) {
                try {
                    mMucModule.getAffiliation(JID.jidInstance(mChatRoom.getRoomJid()),
                            null,
                            new MucModule.MucAffiliationItemsAsyncCallback() {

                                @Override
                                public void onTimeout() throws JaxmppException {

                                }

                                @Override
                                public void affiliationListReceived(BareJID roomJid, ArrayList<DiscoveryModule.Item> items) {
                                    // Like the occupant list, the fragment is called once per item
                                    // with the shared list. An Occupant is added to the room only
                                    // when the item's extend parses, and the XmppUser gets its
                                    // affiliation from the item, not from the extend.
                                    mAfflications.clear();
                                    for (DiscoveryModule.Item item : items) {
                                        Occupant occupant = new Occupant(item.getJid(), item.getName(), item.getAffiliation(), item.getExtend());
                                        Extend extend = null;
                                        try {
                                            extend = new Extend().parser(item.getExtend());
                                            XmppUser user = extend.getUser();
                                            // 补全数据
                                            user.setAffiliation(item.getAffiliation());
                                            mAfflications.add(user);
                                            mChatRoom.add(occupant);
                                        } catch (XMLException e) {
                                            e.printStackTrace();
                                        }
                                        mFragment.setAffiliationList(mAfflications);
                                    }

                                }

                                @Override
                                public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
                                }
                            });
                } catch (JaxmppException e) {
                    e.printStackTrace();
                }

            } else
                Log.e("xmpp", "grant: mMucModule or mChatRoom is null.");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the worker thread; each case unpacks msg.obj and calls the synchronous variant.
        // Returning true marks every message as handled, unknown codes included.
        switch (msg.what) {
            case GETOCCUPANTLIST:
                Room occupantRoom = (Room) msg.obj;
                getOccupantList(occupantRoom, false);
                break;
            case GETSPECIALAFFILIATIONS:
                Room affliationRoom = (Room) msg.obj;
                getSpecialAffiliations(affliationRoom, false);
                break;
            case GRANT:
                // The array order has to match the packing in the public grant: JID, Affiliation,
                // Extend, reason.
                Object[] grantArgs = (Object[]) msg.obj;
                grant((JID) grantArgs[0], (Affiliation) grantArgs[1], (Extend) grantArgs[2], (String) grantArgs[3]);
                break;
            default:
                break;
        }
        return true;
    }

    public void release() {

    }

    /**
     * Call once only, because unbindService and unregisterReceiver throw on a connection or
     * receiver that is no longer registered. Quitting the looper drops any requests still queued,
     * and mAsyncHandler is final and never null, so the quit always happens.
     */
    public void leaveRoom() {
        if (mAsyncHandler != null) {
            mXmppHandlerThread.quit();
        }
        if (mXmppService != null) {
            mXmppService.leaveRoom(mConfig.getXmpp_live_chat_id());
        }
        mActivity.unbindService(this);
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }

    public boolean isConnected() {
        return mXmppService != null ? mXmppService.isConnected() : false;
    }


    /**
     * The arguments travel in the message, so each queued GRANT applies the values of its own call.
     */
    public void grant(String userID, Affiliation affiliation, Extend user, String reason) {
        // The user id becomes the local part of a JID on the configured XMPP domain; for example,
        // "u1" with domain "d" gives u1@d.
        Message msg = Message.obtain();
        msg.what = GRANT;
        msg.obj = new Object[]{JID.jidInstance(userID, mConfig.getXmpp_domain()), affiliation, user, reason};
        mAsyncHandler.sendMessage(msg);
    }

    /**
     * Runs on the worker thread against the static xRoom. Timeout and error both call
     * setOnGrantFail on the fragment, while success is only logged.
     */
    private void grant(JID jid, Affiliation affiliaiton, Extend user, String reason) {
        AsyncCallback roomGrantAsyncCallback = new AsyncCallback() {

            @Override
            public void onTimeout() throws JaxmppException {
                Log.i(TAG, "grant " + jid.toString() + " onTimeout.");
                mFragment.setOnGrantFail();
            }

            @Override
            public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
                Log.i(TAG, "grant " + jid.toString() + " onError:" + error.toString());
                mFragment.setOnGrantFail();
            }

            @Override
            public void onSuccess(Stanza responseStanza) throws JaxmppException {
                Log.i(TAG, "grant " + jid.toString() + " successed.");
            }
        };
        MucModule mMucModule = mXmppService.getMucModule();
        if (mMucModule != null && xRoom != null) {
            try {
                // user must not be null; its element is sent with the grant.
                mMucModule.grant(xRoom, jid, affiliaiton, reason, user.toElement(), roomGrantAsyncCallback);
            } catch (XMLException e) {
                e.printStackTrace();
            }
        } else
            Log.e(TAG, "grant: mMucModule or mChatRoom is null.");
    }

    /**
     * Static so it holds no implicit outer reference. Built without an explicit looper, it uses
     * the looper of the thread that constructed XmppHandler.
     */
    private static class MsgHandler extends Handler {

        WeakReference<XmppHandler> wk;

        public MsgHandler(WeakReference<XmppHandler> childWk) {
            wk = childWk;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the XmppHandler has already been collected, the message is dropped.
            XmppHandler handler = wk.get();
            if (handler != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MessgeReceiver.OCCUPANT_COMES:
                        Extend extend = (Extend) msg.obj;
                        handler.mFragment.setOnoccupantcomes(extend);
                        break;
                    case MessgeReceiver.OCCUPANT_LEAVES:
                        String uid = (String) msg.obj;
                        handler.mFragment.setOnoccupantleaved(uid);
                        break;
                    case MessgeReceiver.ROOM_JOINED:
                        // The joined room is looked up from the service by chat id and room
                        // domain, then cached statically. Both the occupant and the affiliation
                        // queries are queued on the worker thread.
                        xRoom = handler.mXmppService.getXRoom(handler.mConfig.getXmpp_live_chat_id(), handler.mConfig.getXmpp_room_domain());
                        handler.getOccupantList(xRoom);
                        handler.getSpecialAffiliations(xRoom, true);
                        break;
                    case MessgeReceiver.MESSAGE:
                        ExtendMsg extendMsg = (ExtendMsg) msg.obj;
                        handler.mFragment.setOnMessageReceived(extendMsg);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
