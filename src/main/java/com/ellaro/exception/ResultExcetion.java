/*
 * Checked exception that carries an integer result code set at construction.
 */
package com.ellaro.exception;

public class ResultExcetion extends Exception {
	private static final long serialVersionUID = 7312443881092182276L;
	private int code;
	public ResultExcetion(int code) {
		this.code = code;
	}

}
