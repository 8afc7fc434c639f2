/*
 * Result typed to a List of LiveVideoCate; an empty list counts as empty.
 */
package com.ellaro.http.rs;

import java.util.List;
import com.ellaro.model.LiveVideoCate;

public class LiveVideoCateResult extends Result<List<LiveVideoCate>> {
}
