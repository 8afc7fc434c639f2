package com.ellaro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper of a Robolectric test while other threads (Volley's dispatchers, a
 * loopback server) work, so that what they post to the main thread gets delivered.
 */
public final class TestLooper {

	private TestLooper() {
	}

	/** Idles the main looper until condition holds; fails after timeoutMs. */
	public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + timeoutMs + " ms");
			}
			Thread.sleep(10);
		}
	}

	/** Idles the main looper for ms, delivering whatever arrives meanwhile. */
	public static void idleFor(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		}, ms + 1000);
	}
}
