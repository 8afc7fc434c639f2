/*
 * Stand-in for tigase jaxmpp (served by no registry): a stanza received from the server, here the
 * answer to a request.
 */
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.Element;

public class Stanza {

	private final Element element;

	public Stanza(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}
}
