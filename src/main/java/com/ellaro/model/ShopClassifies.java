/*
 * Response carrying the shop's Classifies list in a public field.
 */
package com.ellaro.model;

import java.util.List;

public class ShopClassifies extends EllaRoResult {

	public List<Classifies> classifies;
}
