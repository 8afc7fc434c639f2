/*
 * Result typed to a List of User; an empty list counts as empty.
 */
package com.ellaro.http.rs;

import java.util.List;
import com.ellaro.model.User;

public class RankResultList extends Result<List<User>> {
}
