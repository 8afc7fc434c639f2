/*
 * EllaRoResult whose urls list holds H5Url entries; a status of 0 still marks success.
 */
package com.ellaro.model;

import java.util.List;

public class EllaRoUrl extends EllaRoResult {

	public List<H5Url> urls;
}
