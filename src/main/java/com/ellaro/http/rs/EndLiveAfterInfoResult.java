/*
 * Result carrying one EndLiveAfterInfo; isEmpty is true only when it is null.
 */
package com.ellaro.http.rs;

import com.ellaro.model.EndLiveAfterInfo;

public class EndLiveAfterInfoResult extends Result<EndLiveAfterInfo> {
}
