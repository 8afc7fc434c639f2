/*
 * EllaRoResult that carries one url string next to the inherited status and message.
 */
package com.ellaro.model;

public class H5Result extends EllaRoResult {

	public String url;
}
