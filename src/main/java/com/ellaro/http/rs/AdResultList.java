/*
 * Result whose payload is a List of User; an empty list makes isEmpty true.
 */
package com.ellaro.http.rs;

import java.util.List;
import com.ellaro.model.User;

public class AdResultList extends Result<List<User>> {
}
