/*
 * Result carrying a single AlbumInfo; isEmpty holds only for a null payload.
 */
package com.ellaro.http.rs;

import com.ellaro.model.AlbumInfo;

public class AlbumResult extends Result<AlbumInfo> {
}
