/*
 * Read-only record of one comment, with all its values held as strings: comment_id, pid, uid,
 * nick, head_image_url, to_nick, content and add_time. Nothing in the class writes these fields,
 * so any getter can return null.
 */
package com.ellaro.model;

public class Comment {

	private String comment_id;
	private String pid;
	private String uid;
	private String nick;
	private String head_image_url;
	private String to_nick;
	private String content;
	private String add_time;

	public String getComment_id() {
		return comment_id;
	}

	public String getPid() {
		return pid;
	}

	public String getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public String getTo_nick() {
		return to_nick;
	}

	public String getContent() {
		return content;
	}

	public String getAdd_time() {
		return add_time;
	}
}
