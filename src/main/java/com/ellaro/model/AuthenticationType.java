/*
 * Serializable holder of one type_name string, with a fixed serialVersionUID.
 */
package com.ellaro.model;

import java.io.Serializable;

public class AuthenticationType implements Serializable {

	private static final long serialVersionUID = 1L;

	public String type_name;
}
