/*
 * Stand-in for the chat server behind the com.ds.xmpp library (no server runs here): the live
 * rooms, held in memory and shared by every client (DmXmppService) in the process, so an anchor
 * and a viewer in one run are in the same room.
 * - The first user to join a room that does not exist creates it and is its owner; a room ends
 *   when its last occupant leaves. Users are known by their uid, as JID uid@xmpp_domain.
 * - Every event is broadcast once to the process (action "com.dm.xmpplib.MessgeReceiver", see
 *   MessgeReceiver), on the main thread: a join (2000, then 1000), a leave (3000), a message
 *   (6000, to every occupant, the sender included), an affiliation change.
 * - An outcast (muted) occupant's messages are refused. Owners grant admin, outcast and none to
 *   anyone but owners; admins grant outcast and none to members who are neither owner nor admin;
 *   other grants fail with "forbidden". A grant updates every client's XRoom before the change
 *   is reported.
 * - Requests (disco items of a room, its affiliation list, a grant) are answered at once on the
 *   calling thread.
 */
package com.ds.xmpp.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ds.xmpp.extend.dm.MessgeReceiver;
import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.XmppUser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.PacketWriter;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public final class LocalChatServer {

	private static final String TAG = "xmpp";
	private static final Map<String, ServerRoom> ROOMS = new HashMap<String, ServerRoom>();

	private LocalChatServer() {
	}

	/** One logged-in client: the user it presents and the rooms it sees. */
	public static class Session implements PacketWriter {

		final Context context;
		final String domain;
		final XmppUser user;
		final String nick;
		final RoomsManager rooms;

		public Session(Context context, String domain, XmppUser user, String nick, RoomsManager rooms) {
			this.context = context;
			this.domain = domain;
			this.user = user;
			this.nick = nick;
			this.rooms = rooms;
		}

		@Override
		public void write(Element stanza, AsyncCallback callback) throws XMLException {
			process(this, stanza, callback);
		}

		String uid() {
			return user.getUid();
		}

		Element extend() throws XMLException {
			Extend extend = new Extend();
			extend.setUser(user);
			return extend.toElement();
		}
	}

	private static class Record {
		final String jid;
		final String name;
		final Affiliation affiliation;
		final Element extend;

		Record(String jid, String name, Affiliation affiliation, Element extend) {
			this.jid = jid;
			this.name = name;
			this.affiliation = affiliation;
			this.extend = extend;
		}
	}

	private static class ServerRoom {
		final String jid;
		final Map<String, Session> occupants = new LinkedHashMap<String, Session>();
		final Map<String, Record> affiliations = new LinkedHashMap<String, Record>();

		ServerRoom(String jid) {
			this.jid = jid;
		}

		Affiliation affiliation(String uid) {
			Record record = affiliations.get(uid);
			return record == null ? Affiliation.none : record.affiliation;
		}
	}

	public static synchronized void join(Session s, String roomJid) throws XMLException {
		ServerRoom room = ROOMS.get(roomJid);
		if (room == null) {
			room = new ServerRoom(roomJid);
			ROOMS.put(roomJid, room);
			room.affiliations.put(s.uid(), new Record(s.uid() + "@" + s.domain, s.nick, Affiliation.owner, s.extend()));
		}
		// A second login of the same user takes the place of the first.
		Session old = room.occupants.put(s.uid(), s);
		if (old != null && old != s) {
			old.rooms.remove(roomJid);
		}
		s.rooms.create(roomJid);
		Intent comes = intent(MessgeReceiver.OCCUPANT_COMES);
		comes.putExtra(MessgeReceiver.EXTRA_EXTEND, (Serializable) s.extend());
		comes.putExtra(MessgeReceiver.EXTRA_AFFILIATION, room.affiliation(s.uid()).toString());
		broadcast(s.context, comes);
		broadcast(s.context, intent(MessgeReceiver.ROOM_JOINED));
	}

	public static synchronized void leave(Session s, String roomJid) {
		s.rooms.remove(roomJid);
		ServerRoom room = ROOMS.get(roomJid);
		if (room == null || room.occupants.get(s.uid()) != s) {
			return;
		}
		room.occupants.remove(s.uid());
		Intent leaves = intent(MessgeReceiver.OCCUPANT_LEAVES);
		leaves.putExtra(MessgeReceiver.EXTRA_UID, s.uid());
		broadcast(s.context, leaves);
		if (room.occupants.isEmpty()) {
			ROOMS.remove(roomJid);
		}
	}

	/** Sends a message to every occupant; false when the sender is not in the room or muted. */
	public static synchronized boolean message(Session s, String roomJid, String body, Element extend) {
		ServerRoom room = ROOMS.get(roomJid);
		if (room == null || room.occupants.get(s.uid()) != s) {
			return false;
		}
		Affiliation affiliation = room.affiliation(s.uid());
		if (affiliation == Affiliation.outcast) {
			return false;
		}
		Intent message = intent(MessgeReceiver.MESSAGE);
		message.putExtra(MessgeReceiver.EXTRA_EXTEND, (Serializable) extend);
		message.putExtra(MessgeReceiver.EXTRA_AFFILIATION, affiliation.toString());
		message.putExtra(MessgeReceiver.EXTRA_BODY, body);
		message.putExtra(MessgeReceiver.EXTRA_TIME, System.currentTimeMillis());
		broadcast(s.context, message);
		return true;
	}

	static void process(Session s, Element iq, AsyncCallback callback) throws XMLException {
		String roomJid = BareJID.bareJIDInstance(iq.getAttribute("to")).toString();
		Element query = iq.getFirstChild("query");
		String xmlns = query == null ? null : query.getAttribute("xmlns");
		Element answer = new DefaultElement("iq");
		answer.setAttribute("from", roomJid);
		Element answerQuery = answer.addChild(new DefaultElement("query", null, xmlns));
		XMPPException.ErrorCondition error = null;
		synchronized (LocalChatServer.class) {
			ServerRoom room = ROOMS.get(roomJid);
			if (room == null || query == null) {
				error = XMPPException.ErrorCondition.item_not_found;
			} else if (DiscoveryModule.ITEMS_XMLNS.equals(xmlns)) {
				for (Session o : room.occupants.values()) {
					answerQuery.addChild(item(roomJid + "/" + o.nick, o.nick, room.affiliation(o.uid()), o.extend()));
				}
			} else if (MucModule.ADMIN_XMLNS.equals(xmlns) && "get".equals(iq.getAttribute("type"))) {
				Element asked = query.getFirstChild("item");
				String filter = asked == null ? null : asked.getAttribute("affiliation");
				for (Record r : room.affiliations.values()) {
					if (filter == null || filter.equals(r.affiliation.toString())) {
						answerQuery.addChild(item(r.jid, r.name, r.affiliation, r.extend));
					}
				}
			} else if (MucModule.ADMIN_XMLNS.equals(xmlns)) {
				error = grant(s, room, query.getFirstChild("item"));
			} else {
				error = XMPPException.ErrorCondition.item_not_found;
			}
		}
		answer.setAttribute("type", error == null ? "result" : "error");
		try {
			if (error == null) {
				callback.onSuccess(new Stanza(answer));
			} else {
				callback.onError(new Stanza(answer), error);
			}
		} catch (JaxmppException e) {
			Log.w(TAG, "request callback failed", e);
		}
	}

	private static XMPPException.ErrorCondition grant(Session s, ServerRoom room, Element item) throws XMLException {
		Element extend = item == null ? null : item.getFirstChild("extend");
		if (extend == null || room.occupants.get(s.uid()) != s) {
			return XMPPException.ErrorCondition.not_authorized;
		}
		JID target = JID.jidInstance(item.getAttribute("jid"));
		String uid = target.getLocalpart();
		Affiliation after = Affiliation.valueOf(item.getAttribute("affiliation"));
		Affiliation before = room.affiliation(uid);
		Affiliation mine = room.affiliation(s.uid());
		boolean allowed = before != Affiliation.owner && after != Affiliation.owner
				&& (mine == Affiliation.owner
						|| (mine == Affiliation.admin && before != Affiliation.admin && after != Affiliation.admin));
		if (!allowed) {
			return XMPPException.ErrorCondition.forbidden;
		}
		if (before == after) {
			return null;
		}
		String name = new Extend().parser(extend).getUser().getNick();
		String bareJid = target.getBareJid().toString();
		if (after == Affiliation.none) {
			room.affiliations.remove(uid);
		} else {
			room.affiliations.put(uid, new Record(bareJid, name, after, extend));
		}
		for (Session o : room.occupants.values()) {
			RoomsManager.XRoom xRoom = o.rooms.get(room.jid);
			if (xRoom != null) {
				xRoom.getOccupants().put(bareJid, new Occupant(JID.jidInstance(target.getBareJid()), name, after, extend));
			}
		}
		Intent changed = intent(MessgeReceiver.AFFILIATION_CHANGED);
		changed.putExtra(MessgeReceiver.EXTRA_EXTEND, (Serializable) extend);
		changed.putExtra(MessgeReceiver.EXTRA_AFFILIATION_BEFORE, before.toString());
		changed.putExtra(MessgeReceiver.EXTRA_AFFILIATION, after.toString());
		broadcast(s.context, changed);
		return null;
	}

	private static Element item(String jid, String name, Affiliation affiliation, Element extend) throws XMLException {
		Element item = new DefaultElement("item");
		item.setAttribute("jid", jid);
		item.setAttribute("name", name);
		item.setAttribute("affiliation", affiliation.toString());
		item.addChild(extend);
		return item;
	}

	private static Intent intent(int action) {
		Intent intent = new Intent(MessgeReceiver.ACTION);
		intent.putExtra(MessgeReceiver.EXTRA_ACTION, action);
		return intent;
	}

	private static void broadcast(final Context context, final Intent intent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		});
	}
}
