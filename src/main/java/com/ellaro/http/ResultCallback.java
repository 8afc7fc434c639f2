package com.ellaro.http;

/**
 * Receives the answer of one request, always on the main thread and never null: a failed request
 * delivers an instance of the expected class marked as a network error.
 */
public interface ResultCallback<T> {

	void onCallback(T result);
}
