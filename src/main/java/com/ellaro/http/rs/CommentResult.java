/*
 * Result with an untyped Object payload; isEmpty still checks at runtime whether that object is a
 * collection.
 */
package com.ellaro.http.rs;

public class CommentResult extends Result<Object> {
}
