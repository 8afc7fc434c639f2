package com.ellaro.model;

import java.io.Serializable;

/**
 * A goddess news item: the story's text fields (shown in its list row) plus its id (the topic of
 * its comments) and the address of its page.
 */
public class GoddessStory extends GoddessStoryDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String url;

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
