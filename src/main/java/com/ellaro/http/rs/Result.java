package com.ellaro.http.rs;

import java.util.Collection;

import android.content.Context;

import com.ellaro.R;

/**
 * A server response: result_code 0 means success, result_data is the payload.
 */
public class Result<T> {

	/** result_code of a response that never arrived (transport failure). */
	public static final int NETWORK_ERR = -1;

	private int result_code;
	private String msg;
	private T result_data;

	public int getResult_code() {
		return result_code;
	}

	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getResult_data() {
		return result_data;
	}

	public boolean isSuccess() {
		return result_code == 0;
	}

	public boolean isNetworkErr() {
		return result_code == NETWORK_ERR;
	}

	/** True when result_data is null or an empty collection. */
	public boolean isEmpty() {
		if (result_data == null) {
			return true;
		}
		if (result_data instanceof Collection) {
			return ((Collection<?>) result_data).isEmpty();
		}
		return false;
	}

	/** The message to show: a network error text for a transport failure, else the server's msg. */
	public String getMsg(Context context) {
		if (isNetworkErr()) {
			return context.getString(R.string.not_active_network);
		}
		return msg == null ? "" : msg;
	}

	/** The server's msg as sent. */
	public String getResult_mag() {
		return msg;
	}
}
