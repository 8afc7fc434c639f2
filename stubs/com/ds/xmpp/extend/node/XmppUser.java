/*
 * Stand-in for the com.ds.xmpp chat library (no artifact served anywhere): the user an extend
 * element describes.
 */
package com.ds.xmpp.extend.node;

import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

public class XmppUser {

	private String uid;
	private String nick;
	private String headimg;
	private String username;
	private String sex;
	private Affiliation affiliation;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSex() {
		return sex;
	}

	public Affiliation getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(Affiliation affiliation) {
		this.affiliation = affiliation;
	}

	Element toElement() throws XMLException {
		Element e = new DefaultElement("user");
		e.setAttribute("uid", uid);
		e.setAttribute("nick", nick);
		e.setAttribute("headimg", headimg);
		e.setAttribute("username", username);
		e.setAttribute("sex", sex);
		return e;
	}

	static XmppUser parser(Element e) throws XMLException {
		XmppUser user = new XmppUser();
		user.uid = e.getAttribute("uid");
		user.nick = e.getAttribute("nick");
		user.headimg = e.getAttribute("headimg");
		user.username = e.getAttribute("username");
		user.sex = e.getAttribute("sex");
		return user;
	}
}
