/*
 * Stand-in for tigase jaxmpp (served by no registry): thrown when an element lacks what is read
 * from it.
 */
package tigase.jaxmpp.core.client.xml;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class XMLException extends JaxmppException {

	public XMLException(String message) {
		super(message);
	}
}
