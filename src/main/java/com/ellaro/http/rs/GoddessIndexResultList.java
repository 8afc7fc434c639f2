/*
 * Result typed to a List of GoddessPhoto; an empty list counts as empty.
 */
package com.ellaro.http.rs;

import java.util.List;
import com.ellaro.model.GoddessPhoto;

public class GoddessIndexResultList extends Result<List<GoddessPhoto>> {
}
