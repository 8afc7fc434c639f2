/*
 * Stand-in for the com.ds.xmpp chat library (no artifact served anywhere): the rooms one client
 * is in, each seen as an XRoom keyed by its JID (chat id @ room domain).
 */
package com.ds.xmpp.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;

public class RoomsManager {

	private final Map<String, XRoom> rooms = new ConcurrentHashMap<String, XRoom>();

	public XRoom get(String roomJid) {
		return rooms.get(roomJid);
	}

	XRoom create(String roomJid) {
		XRoom room = new XRoom(BareJID.bareJIDInstance(roomJid));
		rooms.put(roomJid, room);
		return room;
	}

	void remove(String roomJid) {
		rooms.remove(roomJid);
	}

	/** A room as the client sees it; getOccupants is the map add() fills, keyed by bare JID. */
	public static class XRoom extends Room {

		XRoom(BareJID roomJid) {
			super(roomJid);
		}

		public Map<String, Occupant> getOccupants() {
			return occupants;
		}
	}
}
