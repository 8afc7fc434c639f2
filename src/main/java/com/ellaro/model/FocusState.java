/*
 * Holds focus_state as a string that can only be read through its getter.
 */
package com.ellaro.model;

public class FocusState {

	private String focus_state;

	public String getFocus_state() {
		return focus_state;
	}
}
