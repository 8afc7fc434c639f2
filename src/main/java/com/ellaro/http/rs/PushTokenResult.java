/*
 * Result carrying one PushToken; isEmpty is true only when it is null.
 */
package com.ellaro.http.rs;

import com.ellaro.model.PushToken;

public class PushTokenResult extends Result<PushToken> {
}
