/*
 * Result typed to a List of Gift; isEmpty covers both a null and an empty list.
 */
package com.ellaro.http.rs;

import java.util.List;
import com.ellaro.model.Gift;

public class GiftResultList extends Result<List<Gift>> {
}
