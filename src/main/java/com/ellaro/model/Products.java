package com.ellaro.model;

public class Products {

	public String id;
	public String name;
	public String price;
	public String sales;
	public String img;
	public String linkurl;
	public boolean isChecked;

	/** Marks this product checked when other (a stored selection) has the same id. */
	public void compareTo(Products other) {
		if (other != null && id != null && id.equals(other.id)) {
			isChecked = true;
		}
	}
}
