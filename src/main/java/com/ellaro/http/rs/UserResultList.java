/*
 * Result typed to a List of User; unlike UserResult, it has no getUser accessor.
 */
package com.ellaro.http.rs;

import java.util.List;
import com.ellaro.model.User;

public class UserResultList extends Result<List<User>> {
}
