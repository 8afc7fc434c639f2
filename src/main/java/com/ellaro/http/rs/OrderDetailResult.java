/*
 * Result carrying one OrderRecord; only a null payload counts as empty.
 */
package com.ellaro.http.rs;

import com.ellaro.model.OrderRecord;

public class OrderDetailResult extends Result<OrderRecord> {
}
