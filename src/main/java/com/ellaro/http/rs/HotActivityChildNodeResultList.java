/*
 * Groups HotActivity entries into three lists. The class has no setters or initializers, so any
 * getter may return null and callers must check before iterating.
 */
package com.ellaro.http.rs;

import java.util.ArrayList;

import com.ellaro.model.HotActivity;

/**
 * Payload of HotActivityResult: the upcoming, ongoing and ended activities.
 */
public class HotActivityChildNodeResultList {

	private ArrayList<HotActivity> notice;
	private ArrayList<HotActivity> started;
	private ArrayList<HotActivity> end;

	public ArrayList<HotActivity> getNotice() {
		return notice;
	}

	public ArrayList<HotActivity> getStarted() {
		return started;
	}

	public ArrayList<HotActivity> getEnd() {
		return end;
	}
}
