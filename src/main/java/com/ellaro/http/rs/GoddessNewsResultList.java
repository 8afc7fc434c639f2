/*
 * Result typed to a List of GoddessStory; isEmpty covers both a null and an empty list.
 */
package com.ellaro.http.rs;

import java.util.List;
import com.ellaro.model.GoddessStory;

public class GoddessNewsResultList extends Result<List<GoddessStory>> {
}
