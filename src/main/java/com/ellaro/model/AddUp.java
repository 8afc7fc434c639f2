/*
 * Carries up_count as text; it only has a getter, so nothing in this class writes the value.
 */
package com.ellaro.model;

public class AddUp {

	private String up_count;

	public String getUp_count() {
		return up_count;
	}
}
