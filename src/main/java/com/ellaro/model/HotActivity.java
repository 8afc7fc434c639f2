/*
 * Read-only activity entry with imgage, title, url, start_date, end_date and click_num, all
 * strings. The dates are not parsed here, and nothing in the class sets any field.
 */
package com.ellaro.model;

public class HotActivity {

	private String imgage;
	private String title;
	private String url;
	private String start_date;
	private String end_date;
	private String click_num;

	public String getImgage() {
		return imgage;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public String getClick_num() {
		return click_num;
	}
}
