/*
 * Public imgurl, linkurl and title strings, with no behaviour.
 */
package com.ellaro.model;

public class HeaderImages {

	public String imgurl;
	public String linkurl;
	public String title;
}
