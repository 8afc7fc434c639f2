/*
 * Response carrying the shop's HeaderImages list as its images field.
 */
package com.ellaro.model;

import java.util.List;

public class ShopHeaderImage extends EllaRoResult {

	public List<HeaderImages> images;
}
