/*
 * Result typed to an ArrayList of AuthenticationType; isEmpty checks it like any other collection.
 */
package com.ellaro.http.rs;

import java.util.ArrayList;
import com.ellaro.model.AuthenticationType;

public class AuthenticationTypeResultList extends Result<ArrayList<AuthenticationType>> {
}
