/*
 * Stand-in for the chat library's tigase fork (served by no registry): service discovery. The
 * items of a room are its occupants; the fork adds each one's affiliation and extend element.
 */
package tigase.jaxmpp.core.client.xmpp.modules.disco;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.PacketWriter;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

public class DiscoveryModule {

	public static final String ITEMS_XMLNS = "http://jabber.org/protocol/disco#items";

	private final PacketWriter writer;

	public DiscoveryModule(PacketWriter writer) {
		this.writer = writer;
	}

	/** Asks the server for the items of jid; the answer holds one item element per item. */
	public void getItems(JID jid, AsyncCallback callback) throws XMLException, JaxmppException {
		Element iq = new DefaultElement("iq");
		iq.setAttribute("type", "get");
		iq.setAttribute("to", jid.toString());
		iq.addChild(new DefaultElement("query", null, ITEMS_XMLNS));
		writer.write(iq, callback);
	}

	public static class Item {

		private final JID jid;
		private final String name;
		private final Affiliation affiliation;
		private final Element extend;

		/** An item element of an answer: attributes jid, name, affiliation and an extend child. */
		public Item(Element item) throws XMLException {
			String jid = item.getAttribute("jid");
			this.jid = jid == null ? null : JID.jidInstance(jid);
			this.name = item.getAttribute("name");
			String affiliation = item.getAttribute("affiliation");
			this.affiliation = affiliation == null ? Affiliation.none : Affiliation.valueOf(affiliation);
			this.extend = item.getFirstChild("extend");
		}

		public JID getJid() {
			return jid;
		}

		public String getName() {
			return name;
		}

		public Affiliation getAffiliation() {
			return affiliation;
		}

		public Element getExtend() {
			return extend;
		}
	}
}
