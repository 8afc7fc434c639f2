/*
 * Result carrying one Checkin; only a null payload counts as empty.
 */
package com.ellaro.http.rs;

import com.ellaro.model.Checkin;

public class CheckinResult extends Result<Checkin> {
}
