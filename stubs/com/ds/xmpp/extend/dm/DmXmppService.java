/*
 * Stand-in for the com.ds.xmpp chat library (no artifact served anywhere): the chat service the
 * app binds. One service instance is one client: login(config) connects as the config's user and
 * joins the room named by its live chat id (chat id @ room domain); a second login first leaves.
 * The rooms themselves are LocalChatServer's, shared by every client in the process. What happens
 * in the room comes back as broadcasts decoded by MessgeReceiver. Without a user name, a room or
 * a user in the config the login fails and the service stays disconnected.
 */
package com.ds.xmpp.extend.dm;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ds.xmpp.XMPPConfigureInfo;
import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.lib.LocalChatServer;
import com.ds.xmpp.lib.RoomsManager;

import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;

public class DmXmppService extends Service {

	private static final String TAG = "xmpp";

	public class XmppBinder extends Binder {
		public DmXmppService get() {
			return DmXmppService.this;
		}
	}

	private final IBinder binder = new XmppBinder();
	private final RoomsManager roomsManager = new RoomsManager();
	private XMPPConfigureInfo config;
	private LocalChatServer.Session session;
	private DiscoveryModule discoveryModule;
	private MucModule mucModule;
	private String roomJid;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		logout();
		super.onDestroy();
	}

	public void login(XMPPConfigureInfo config) {
		logout();
		if (config == null || TextUtils.isEmpty(config.getXmpp_username()) || config.getUser() == null
				|| TextUtils.isEmpty(config.getXmpp_live_chat_id()) || TextUtils.isEmpty(config.getXmpp_room_domain())) {
			Log.w(TAG, "login failed: incomplete chat settings");
			return;
		}
		this.config = config;
		session = new LocalChatServer.Session(getApplicationContext(), config.getXmpp_domain(), config.getUser(),
				config.getXmpp_nick(), roomsManager);
		discoveryModule = new DiscoveryModule(session);
		mucModule = new MucModule(session);
		roomJid = roomJid(config.getXmpp_live_chat_id());
		try {
			LocalChatServer.join(session, roomJid);
		} catch (XMLException e) {
			Log.w(TAG, "join failed", e);
		}
	}

	private void logout() {
		if (session != null && roomJid != null) {
			LocalChatServer.leave(session, roomJid);
		}
		session = null;
		discoveryModule = null;
		mucModule = null;
		roomJid = null;
	}

	public boolean isConnected() {
		return session != null;
	}

	public void sendText(String roomId, String text, Msg msg) {
		Extend extend = new Extend();
		extend.setUser(config == null ? null : config.getUser());
		send(roomId, text, msg, extend);
	}

	/** Sends a message that describes another user (extend) instead of the sender. */
	public void sendSystemMsg(String roomId, String text, Msg msg, Extend extend) {
		send(roomId, text, msg, extend);
	}

	private void send(String roomId, String text, Msg msg, Extend extend) {
		if (session == null) {
			return;
		}
		extend.setMsg(msg);
		try {
			LocalChatServer.message(session, roomJid(roomId), text, extend.toElement());
		} catch (XMLException e) {
			Log.w(TAG, "message not sent", e);
		}
	}

	public DiscoveryModule getDiscoveryModule() {
		return discoveryModule;
	}

	public MucModule getMucModule() {
		return mucModule;
	}

	public void leaveRoom(String roomId) {
		if (session != null) {
			String jid = roomJid(roomId);
			LocalChatServer.leave(session, jid);
			if (jid.equals(roomJid)) {
				roomJid = null;
			}
		}
	}

	public RoomsManager.XRoom getXRoom(String chatId, String roomDomain) {
		return roomsManager.get(chatId + "@" + roomDomain);
	}

	private String roomJid(String roomId) {
		return roomId + "@" + config.getXmpp_room_domain();
	}
}
