/*
 * Result carrying one User; unlike LiveInfoResult, it adds no named getter.
 */
package com.ellaro.http.rs;

import com.ellaro.model.User;

public class LiveVideoResult extends Result<User> {
}
