/*
 * Result with an untyped Object payload, the same shape as SimpleResult and CommentResult.
 */
package com.ellaro.http.rs;

public class UserCompleteInfoResult extends Result<Object> {
}
