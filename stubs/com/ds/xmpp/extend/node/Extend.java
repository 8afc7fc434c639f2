/*
 * Stand-in for the com.ds.xmpp chat library (no artifact served anywhere): the extend element the
 * library attaches to presences, messages and affiliation items, describing the user (and, on a
 * message, what the message is). The affiliation is the user's standing in the room, told
 * alongside the element rather than in it.
 */
package com.ds.xmpp.extend.node;

import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

public class Extend {

	public static final String XMLNS = "dm:xmpp:extend";

	private XmppUser user;
	private Msg msg;
	private Affiliation affiliation;

	/** Fills this from an extend element and returns it. */
	public Extend parser(Element element) throws XMLException {
		if (element == null || !"extend".equals(element.getName())) {
			throw new XMLException("not an extend element");
		}
		Element userElement = element.getFirstChild("user");
		if (userElement == null) {
			throw new XMLException("extend without user");
		}
		user = XmppUser.parser(userElement);
		Element msgElement = element.getFirstChild("msg");
		msg = msgElement == null ? null : Msg.parser(msgElement);
		return this;
	}

	public Element toElement() throws XMLException {
		Element e = new DefaultElement("extend", null, XMLNS);
		if (user != null) {
			e.addChild(user.toElement());
		}
		if (msg != null) {
			e.addChild(msg.toElement());
		}
		return e;
	}

	public XmppUser getUser() {
		return user;
	}

	public void setUser(XmppUser user) {
		this.user = user;
	}

	public Msg getMsg() {
		return msg;
	}

	public void setMsg(Msg msg) {
		this.msg = msg;
	}

	public Affiliation getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(Affiliation affiliation) {
		this.affiliation = affiliation;
	}
}
