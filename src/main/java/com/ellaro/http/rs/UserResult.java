package com.ellaro.http.rs;

import com.ellaro.model.User;

public class UserResult extends Result<User> {

	/** The user, i.e. result_data. */
	public User getUser() {
		return getResult_data();
	}
}
