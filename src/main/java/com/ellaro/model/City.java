package com.ellaro.model;

/**
 * A city of res/raw/zone.json.
 */
public class City {

	private String cityID;
	private String name;

	public String getCityID() {
		return cityID;
	}

	public String getName() {
		return name;
	}

	/** The wheel picker shows this text. */
	@Override
	public String toString() {
		return name;
	}
}
