/*
 * Result carrying one VersionInfo; isEmpty is true only when it is null.
 */
package com.ellaro.http.rs;

import com.ellaro.model.VersionInfo;

public class UpdateVersionResult extends Result<VersionInfo> {
}
