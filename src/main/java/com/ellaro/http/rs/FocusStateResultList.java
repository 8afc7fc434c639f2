/*
 * Result carrying a single FocusState; isEmpty is true only for a null payload.
 */
package com.ellaro.http.rs;

import com.ellaro.model.FocusState;

public class FocusStateResultList extends Result<FocusState> {
}
