package com.ellaro.model;

/**
 * verified_anchor: 0 under review, 1 passed, 2 refused, 9 not applied.
 */
public class VerifiedAnchor {

	private String verified_anchor;
	private String agreement_url;

	public String getVerified_anchor() {
		return verified_anchor;
	}

	public String getAgreement_url() {
		return agreement_url;
	}
}
