/*
 * Result typed to an ArrayList of User; an empty list makes isEmpty true.
 */
package com.ellaro.http.rs;

import java.util.ArrayList;
import com.ellaro.model.User;

public class CloudVideoResultList extends Result<ArrayList<User>> {
}
