/*
 * Stand-in for tigase jaxmpp (served by no registry): the connection the modules send their
 * requests through; the answer comes back through the callback.
 */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public interface PacketWriter {

	void write(Element stanza, AsyncCallback callback) throws XMLException;
}
