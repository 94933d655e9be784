/*
 * Checks that the splash screen has started no screen after 900 ms of main-looper time, and starts
 * FirstPageActivity once 100 ms more pass.
 */
package com.garvemex.app;

import static org.junit.Assert.assertNull;

import com.garvemex.app.activity.FirstPageActivity;
import com.garvemex.app.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Shadows;

public class StartTest extends ScreenTestBase {

	@Test
	public void splashOpensHomeAfterOneSecond() {
		SplashActivity splash = open(SplashActivity.class);
		idleFor(900);
		assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
		idleFor(100);
		follow(splash, FirstPageActivity.class);
	}
}
