package com.ellaro.http.rs;

import com.ellaro.model.User;

public class LiveInfoResult extends Result<User> {

	/** The live room, i.e. result_data. */
	public User getLiveInfo() {
		return getResult_data();
	}
}
