/*
 * Stand-in for the chat library's tigase fork (served by no registry): room administration. The
 * fork lists affiliations with each member's extend element and sends the target's extend element
 * with a grant.
 */
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.ArrayList;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.PacketWriter;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public class MucModule {

	public static final String ADMIN_XMLNS = "http://jabber.org/protocol/muc#admin";

	private final PacketWriter writer;

	public MucModule(PacketWriter writer) {
		this.writer = writer;
	}

	/** Lists the room's members holding the given affiliation; null lists every affiliation. */
	public void getAffiliation(JID room, Affiliation affiliation, MucAffiliationItemsAsyncCallback callback)
			throws JaxmppException {
		Element item = new DefaultElement("item");
		if (affiliation != null) {
			item.setAttribute("affiliation", affiliation.toString());
		}
		writer.write(request("get", room, item), callback);
	}

	/** Gives the user jid the affiliation in room; extend describes that user. */
	public void grant(Room room, JID jid, Affiliation affiliation, String reason, Element extend,
			AsyncCallback callback) throws XMLException {
		Element item = new DefaultElement("item");
		item.setAttribute("jid", jid.toString());
		item.setAttribute("affiliation", affiliation.toString());
		if (reason != null) {
			item.addChild(new DefaultElement("reason", reason, null));
		}
		if (extend != null) {
			item.addChild(extend);
		}
		writer.write(request("set", JID.jidInstance(room.getRoomJid()), item), callback);
	}

	private static Element request(String type, JID room, Element item) throws XMLException {
		Element iq = new DefaultElement("iq");
		iq.setAttribute("type", type);
		iq.setAttribute("to", room.toString());
		iq.addChild(new DefaultElement("query", null, ADMIN_XMLNS)).addChild(item);
		return iq;
	}

	private static ArrayList<DiscoveryModule.Item> items(Stanza stanza) throws XMLException {
		ArrayList<DiscoveryModule.Item> items = new ArrayList<DiscoveryModule.Item>();
		Element query = stanza.getElement().getFirstChild("query");
		if (query != null) {
			for (Element item : query.getChildren("item")) {
				items.add(new DiscoveryModule.Item(item));
			}
		}
		return items;
	}

	private static BareJID from(Stanza stanza) throws XMLException {
		return BareJID.bareJIDInstance(stanza.getElement().getAttribute("from"));
	}

	/** Answer to DiscoveryModule.getItems on a room: its occupants. */
	public abstract static class MucOccupantsItemsAsyncCallback implements AsyncCallback {

		@Override
		public void onSuccess(Stanza responseStanza) throws JaxmppException {
			occupantsListReceived(from(responseStanza), items(responseStanza));
		}

		public abstract void occupantsListReceived(BareJID roomJid, ArrayList<DiscoveryModule.Item> items);
	}

	/** Answer to getAffiliation: the members holding an affiliation. */
	public abstract static class MucAffiliationItemsAsyncCallback implements AsyncCallback {

		@Override
		public void onSuccess(Stanza responseStanza) throws JaxmppException {
			affiliationListReceived(from(responseStanza), items(responseStanza));
		}

		public abstract void affiliationListReceived(BareJID roomJid, ArrayList<DiscoveryModule.Item> items);
	}
}
