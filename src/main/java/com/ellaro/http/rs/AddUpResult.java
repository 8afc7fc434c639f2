/*
 * Result carrying one AddUp; isEmpty is true only when that payload is null.
 */
package com.ellaro.http.rs;

import com.ellaro.model.AddUp;

public class AddUpResult extends Result<AddUp> {
}
