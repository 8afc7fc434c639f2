/*
 * Checked exception that carries an integer server code set at construction.
 */
package com.ellaro.exception;

public class ServerExcetion extends Exception {
	private static final long serialVersionUID = 7312443881092182276L;
	private int code;

	public ServerExcetion(int code) {
		this.code = code;
	}
}
