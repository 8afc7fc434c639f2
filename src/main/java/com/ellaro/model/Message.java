package com.ellaro.model;

import com.ellaro.R;

/**
 * A notice in the message centre (msg_type 1 invite, 2 follow, 9 system; status 0 unread).
 */
public class Message {

	private String msg_type;
	private String from_nick;
	private String head_image_url;
	private String content;
	private String add_time;
	private String status;

	public String getMsg_type() {
		return msg_type;
	}

	public String getFrom_nick() {
		return from_nick;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public String getContent() {
		return content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/** The fixed icon of the message's type in the overview of my messages. */
	public int getRes() {
		if ("1".equals(msg_type)) {
			return R.drawable.home_msg;
		}
		return "2".equals(msg_type) ? R.drawable.add_follow : R.drawable.ic_sys_msg_logo;
	}
}
