/*
 * Holds one tip string; the class only reads it through its getter.
 */
package com.ellaro.model;

public class Checkin {

	private String tip;

	public String getTip() {
		return tip;
	}
}
