/*
 * Stand-in for the chat library's tigase fork (served by no registry): a member of a room as the
 * client knows it, with its affiliation and its extend element (the user it describes).
 */
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xml.Element;

public class Occupant {

	private final JID jid;
	private final String name;
	private final Affiliation affiliation;
	private final Element extend;

	public Occupant(JID jid, String name, Affiliation affiliation, Element extend) {
		this.jid = jid;
		this.name = name;
		this.affiliation = affiliation;
		this.extend = extend;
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
