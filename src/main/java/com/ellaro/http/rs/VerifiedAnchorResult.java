/*
 * Result carrying one VerifiedAnchor; only a null payload counts as empty.
 */
package com.ellaro.http.rs;

import com.ellaro.model.VerifiedAnchor;

public class VerifiedAnchorResult extends Result<VerifiedAnchor> {
}
