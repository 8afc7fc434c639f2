/*
 * Stand-in for tigase jaxmpp (served by no registry): a JID without resource, localpart@domain.
 */
package tigase.jaxmpp.core.client;

/**
 * Parses a JID by dropping text from the first '/' and splitting at the first '@'; equality and
 * hashing use toString().
 */
public class BareJID {

	private final String localpart;
	private final String domain;

	private BareJID(String localpart, String domain) {
		this.localpart = localpart;
		this.domain = domain;
	}

	public static BareJID bareJIDInstance(String jid) {
		int slash = jid.indexOf('/');
		String bare = slash < 0 ? jid : jid.substring(0, slash);
		int at = bare.indexOf('@');
		return at < 0 ? new BareJID(null, bare) : new BareJID(bare.substring(0, at), bare.substring(at + 1));
	}

	public static BareJID bareJIDInstance(String localpart, String domain) {
		return new BareJID(localpart, domain);
	}

	public String getLocalpart() {
		return localpart;
	}

	public String getDomain() {
		return domain;
	}

	@Override
	public String toString() {
		return localpart == null ? domain : localpart + "@" + domain;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BareJID && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
