/*
 * Stand-in for the com.ds.xmpp chat library (no artifact served anywhere): a message received in
 * a room: its body, the sender's extend, the sender's affiliation and the time it was sent (ms).
 */
package com.ds.xmpp.extend.node;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

public class ExtendMsg {

	private final String body;
	private final Extend extend;
	private final Affiliation affiliation;
	private final long time;

	public ExtendMsg(String body, Extend extend, Affiliation affiliation, long time) {
		this.body = body;
		this.extend = extend;
		this.affiliation = affiliation;
		this.time = time;
	}

	public String getBody() {
		return body;
	}

	public Extend getExtend() {
		return extend;
	}

	public Affiliation getAffiliation() {
		return affiliation;
	}

	public long getTime() {
		return time;
	}
}
