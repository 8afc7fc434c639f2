package com.ellaro.model;

import java.util.ArrayList;

/**
 * A province of res/raw/zone.json.
 */
public class Province {

	private String provinceID;
	private String name;
	private ArrayList<City> city;

	public String getProvinceID() {
		return provinceID;
	}

	public String getName() {
		return name;
	}

	public ArrayList<City> getCity() {
		return city;
	}

	/** The wheel picker shows this text. */
	@Override
	public String toString() {
		return name;
	}
}
