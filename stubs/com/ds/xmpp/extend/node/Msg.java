/*
 * Stand-in for the com.ds.xmpp chat library (no artifact served anywhere): what a room message
 * is. The app uses type 0 text, 1 gift, 2 like, 3 follow, 4 star.
 */
package com.ds.xmpp.extend.node;

import com.ds.xmpp.extend.dm.XmppGift;

import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Msg {

	private final int type;
	private XmppGift gift;

	public Msg(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public XmppGift getGift() {
		return gift;
	}

	public void setGift(XmppGift gift) {
		this.gift = gift;
	}

	Element toElement() throws XMLException {
		Element e = new DefaultElement("msg");
		e.setAttribute("type", String.valueOf(type));
		if (gift != null) {
			e.addChild(gift.toElement());
		}
		return e;
	}

	static Msg parser(Element e) throws XMLException {
		Msg msg;
		try {
			msg = new Msg(Integer.parseInt(e.getAttribute("type")));
		} catch (NumberFormatException ex) {
			throw new XMLException("msg without type");
		}
		Element gift = e.getFirstChild("gift");
		if (gift != null) {
			msg.gift = XmppGift.parser(gift);
		}
		return msg;
	}
}
