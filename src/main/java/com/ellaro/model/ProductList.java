/*
 * Response holding a public list of Products; its shape matches Product.
 */
package com.ellaro.model;

import java.util.ArrayList;

public class ProductList extends EllaRoResult {

	public ArrayList<Products> products;
}
