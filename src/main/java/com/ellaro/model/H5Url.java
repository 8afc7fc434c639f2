package com.ellaro.model;

import java.io.Serializable;

/**
 * A shop page: type 0 all orders, 1 awaiting payment, 2 awaiting delivery, 3 awaiting review, 4 returns.
 */
public class H5Url implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	public String url;
}
