/*
 * Result typed to a List of Cate; a null or empty list counts as empty.
 */
package com.ellaro.http.rs;

import java.util.List;
import com.ellaro.model.Cate;

public class CateResultList extends Result<List<Cate>> {
}
