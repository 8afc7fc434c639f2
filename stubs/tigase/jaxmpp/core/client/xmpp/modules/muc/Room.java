/*
 * Stand-in for tigase jaxmpp (served by no registry): the client's view of a chat room. Its
 * occupants are keyed by their bare JID, so each user is held once; the map may be read on one
 * thread while the library updates it on another.
 */
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Room {

	private final BareJID roomJid;
	protected final Map<String, Occupant> occupants = new ConcurrentHashMap<String, Occupant>();

	public Room(BareJID roomJid) {
		this.roomJid = roomJid;
	}

	public BareJID getRoomJid() {
		return roomJid;
	}

	public void add(Occupant occupant) throws XMLException {
		if (occupant.getJid() == null) {
			throw new XMLException("occupant without jid");
		}
		occupants.put(occupant.getJid().getBareJid().toString(), occupant);
	}
}
