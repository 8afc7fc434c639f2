/*
 * Stand-in for tigase jaxmpp (the chat library's modified fork, served by no registry): the
 * library's checked exception.
 */
package tigase.jaxmpp.core.client.exceptions;

public class JaxmppException extends Exception {

	public JaxmppException(String message) {
		super(message);
	}
}
