/*
 * Public id, name and imgurl strings; the class has no behaviour of its own.
 */
package com.ellaro.model;

public class Classifies {

	public String id;
	public String name;
	public String imgurl;
}
