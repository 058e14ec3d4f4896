/*
 * Polls the condition every 10 ms, and between polls runs whatever was posted to the main looper;
 * that is how background results reach the UI.
 */
package com.garrotix.allmusic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until work of a background thread has come back, or fails after 20 s. */
public final class Waits {
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
