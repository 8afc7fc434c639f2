/*
 * Serializable, read-only photo entry with id, anchor_id, image_url and up_count, all strings. The
 * fixed serialVersionUID keeps serialized copies readable while the fields stay the same.
 */
package com.ellaro.model;

import java.io.Serializable;

public class GoddessPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String anchor_id;
	private String image_url;
	private String up_count;

	public String getId() {
		return id;
	}

	public String getAnchor_id() {
		return anchor_id;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getUp_count() {
		return up_count;
	}
}
