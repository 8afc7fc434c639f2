/*
 * Serializable base of GoddessStory that holds title, author, content, click_num, comment_count
 * and add_time as strings. GoddessStory extends it and adds id and url, so a serialized
 * GoddessStory includes these fields too. The class only has getters.
 */
package com.ellaro.model;

import java.io.Serializable;

public class GoddessStoryDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String author;
	private String content;
	private String click_num;
	private String comment_count;
	private String add_time;

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public String getClick_num() {
		return click_num;
	}

	public String getComment_count() {
		return comment_count;
	}

	public String getAdd_time() {
		return add_time;
	}
}
