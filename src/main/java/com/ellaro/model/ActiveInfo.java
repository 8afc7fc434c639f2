/*
 * Holds an activity as public fields. The fixed serialVersionUID keeps serialized copies readable
 * as long as the fields stay the same.
 */
package com.ellaro.model;

import java.io.Serializable;

public class ActiveInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String image;
	public String url;
	public String content;
	public String activity_id;
	public int activity_v_count;
	public int activity_v_click_num;
}
