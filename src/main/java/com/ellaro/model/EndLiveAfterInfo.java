/*
 * Serializable, read-only set of strings: duration, likeer, viewer and coupon. The class has no
 * setters, so any getter may return null.
 */
package com.ellaro.model;

import java.io.Serializable;

public class EndLiveAfterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String duration;
	private String likeer;
	private String viewer;
	private String coupon;

	public String getDuration() {
		return duration;
	}

	public String getLikeer() {
		return likeer;
	}

	public String getViewer() {
		return viewer;
	}

	public String getCoupon() {
		return coupon;
	}
}
