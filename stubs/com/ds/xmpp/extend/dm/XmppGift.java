/*
 * Stand-in for the com.ds.xmpp chat library (no artifact served anywhere): the gift carried by a
 * gift message (Msg type 1). Each message gives one gift unless a quantity is set.
 */
package com.ds.xmpp.extend.dm;

import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class XmppGift {

	private String id;
	private String name;
	private String image;
	private String showType;
	private int playGiftNum;
	private int hitCombo;
	private int quantity = 1;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public int getPlayGiftNum() {
		return playGiftNum;
	}

	public void setPlayGiftNum(int playGiftNum) {
		this.playGiftNum = playGiftNum;
	}

	public int getHitCombo() {
		return hitCombo;
	}

	public void setHitCombo(int hitCombo) {
		this.hitCombo = hitCombo;
	}

	public int getQuantity() {
		return quantity;
	}

	public Element toElement() throws XMLException {
		Element e = new DefaultElement("gift");
		e.setAttribute("id", id);
		e.setAttribute("name", name);
		e.setAttribute("image", image);
		e.setAttribute("showType", showType);
		e.setAttribute("playGiftNum", String.valueOf(playGiftNum));
		e.setAttribute("hitCombo", String.valueOf(hitCombo));
		e.setAttribute("quantity", String.valueOf(quantity));
		return e;
	}

	public static XmppGift parser(Element e) throws XMLException {
		XmppGift gift = new XmppGift();
		gift.id = e.getAttribute("id");
		gift.name = e.getAttribute("name");
		gift.image = e.getAttribute("image");
		gift.showType = e.getAttribute("showType");
		gift.playGiftNum = toInt(e.getAttribute("playGiftNum"));
		gift.hitCombo = toInt(e.getAttribute("hitCombo"));
		gift.quantity = toInt(e.getAttribute("quantity"));
		return gift;
	}

	private static int toInt(String s) throws XMLException {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new XMLException("not a number: " + s);
		}
	}
}
