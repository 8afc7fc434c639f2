/*
 * Serializable id and name pair, both strings, with a fixed serialVersionUID.
 */
package com.ellaro.model;

import java.io.Serializable;

public class Cate implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
}
