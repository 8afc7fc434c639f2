/*
 * Read-only gift entry: gid, name, image, price, continuity, start_play_gift_num and show_type.
 * Every field, including price, is a String, so any arithmetic needs the value parsed first.
 */
package com.ellaro.model;

public class Gift {

	private String gid;
	private String name;
	private String image;
	private String price;
	private String continuity;
	private String start_play_gift_num;
	private String show_type;

	public String getGid() {
		return gid;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}

	public String getContinuity() {
		return continuity;
	}

	public String getStart_play_gift_num() {
		return start_play_gift_num;
	}

	public String getShow_type() {
		return show_type;
	}
}
