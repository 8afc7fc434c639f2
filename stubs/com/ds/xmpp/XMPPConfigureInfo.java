/*
 * Stand-in for the com.ds.xmpp chat library (no artifact served anywhere): the chat settings of a
 * live room, as the server sends them (the field names are the JSON keys), plus the local user
 * the client presents in the room.
 */
package com.ds.xmpp;

import com.ds.xmpp.extend.node.XmppUser;

public class XMPPConfigureInfo {

	private String xmpp_domain;
	private String xmpp_live_chat_id;
	private String xmpp_nick;
	private String xmpp_password;
	private String xmpp_port;
	private String xmpp_room_domain;
	private String xmpp_server;
	private String xmpp_username;
	private XmppUser user;

	public String getXmpp_domain() {
		return xmpp_domain;
	}

	public void setXmpp_domain(String xmpp_domain) {
		this.xmpp_domain = xmpp_domain;
	}

	public String getXmpp_live_chat_id() {
		return xmpp_live_chat_id;
	}

	public void setXmpp_live_chat_id(String xmpp_live_chat_id) {
		this.xmpp_live_chat_id = xmpp_live_chat_id;
	}

	public String getXmpp_nick() {
		return xmpp_nick;
	}

	public void setXmpp_nick(String xmpp_nick) {
		this.xmpp_nick = xmpp_nick;
	}

	public String getXmpp_password() {
		return xmpp_password;
	}

	public void setXmpp_password(String xmpp_password) {
		this.xmpp_password = xmpp_password;
	}

	public String getXmpp_port() {
		return xmpp_port;
	}

	public void setXmpp_port(String xmpp_port) {
		this.xmpp_port = xmpp_port;
	}

	public String getXmpp_room_domain() {
		return xmpp_room_domain;
	}

	public void setXmpp_room_domain(String xmpp_room_domain) {
		this.xmpp_room_domain = xmpp_room_domain;
	}

	public String getXmpp_server() {
		return xmpp_server;
	}

	public void setXmpp_server(String xmpp_server) {
		this.xmpp_server = xmpp_server;
	}

	public String getXmpp_username() {
		return xmpp_username;
	}

	public void setXmpp_username(String xmpp_username) {
		this.xmpp_username = xmpp_username;
	}

	public XmppUser getUser() {
		return user;
	}

	public void setUser(XmppUser user) {
		this.user = user;
	}
}
