/*
 * Result carrying one BgImage; a null payload is the only case where isEmpty is true.
 */
package com.ellaro.http.rs;

import com.ellaro.model.BgImage;

public class BgImageResult extends Result<BgImage> {
}
