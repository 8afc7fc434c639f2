/*
 * Result carrying one GiveGift with its user_coin and user_coupon strings; isEmpty is true only
 * for null.
 */
package com.ellaro.http.rs;

import com.ellaro.model.GiveGift;

public class GiveGiftResult extends Result<GiveGift> {
}
