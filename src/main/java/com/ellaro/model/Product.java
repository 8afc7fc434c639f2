/*
 * Response holding a public list of Products; its shape matches ProductList.
 */
package com.ellaro.model;

import java.util.ArrayList;

public class Product extends EllaRoResult {

	public ArrayList<Products> products;
}
