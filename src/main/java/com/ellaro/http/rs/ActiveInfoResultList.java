/*
 * Result whose result_data is a List of ActiveInfo; an empty list makes isEmpty true.
 */
package com.ellaro.http.rs;

import java.util.List;
import com.ellaro.model.ActiveInfo;

public class ActiveInfoResultList extends Result<List<ActiveInfo>> {
}
