/*
 * Stand-in for tigase jaxmpp (served by no registry): a member's standing in a chat room. In the
 * live rooms outcast means muted: the member stays in the room but its messages are refused.
 */
package tigase.jaxmpp.core.client.xmpp.modules.muc;

public enum Affiliation {
	owner, admin, none, outcast
}
