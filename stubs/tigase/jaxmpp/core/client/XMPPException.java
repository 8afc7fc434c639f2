/*
 * Stand-in for tigase jaxmpp (served by no registry): the error conditions a request can end
 * with.
 */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class XMPPException extends JaxmppException {

	public enum ErrorCondition {
		forbidden, item_not_found, not_authorized
	}

	public XMPPException(ErrorCondition condition) {
		super(condition.toString());
	}
}
