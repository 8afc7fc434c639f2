/*
 * Stand-in for tigase jaxmpp (served by no registry): a full JID, localpart@domain/resource.
 */
package tigase.jaxmpp.core.client;

/**
 * No equals or hashCode here, so two JIDs are equal only as the same object, unlike jaxmpp, whose
 * JID compares by value.
 */
public class JID {

	private final BareJID bareJid;
	private final String resource;

	private JID(BareJID bareJid, String resource) {
		this.bareJid = bareJid;
		this.resource = resource;
	}

	public static JID jidInstance(BareJID bareJid) {
		return new JID(bareJid, null);
	}

	public static JID jidInstance(String localpart, String domain) {
		return new JID(BareJID.bareJIDInstance(localpart, domain), null);
	}

	public static JID jidInstance(String jid) {
		int slash = jid.indexOf('/');
		return new JID(BareJID.bareJIDInstance(jid), slash < 0 ? null : jid.substring(slash + 1));
	}

	public BareJID getBareJid() {
		return bareJid;
	}

	public String getLocalpart() {
		return bareJid.getLocalpart();
	}

	@Override
	public String toString() {
		return resource == null ? bareJid.toString() : bareJid + "/" + resource;
	}
}
