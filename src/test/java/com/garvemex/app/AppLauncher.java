/*
 * Boots the app under Robolectric outside a test runner. main hands the nested Launch test to
 * JUnitCore, prints each failure's trace, and exits with status 0 on success or 1 otherwise.
 * Launch starts the activity the manifest marks as the launcher. It then opens the activity that
 * screen starts next and prints both simple names.
 */
package com.garvemex.app;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in its host: the manifest's launcher activity under Robolectric, then reports the screen reached. */
public class AppLauncher {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launch.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	public static class Launch extends ScreenTestBase {
		@Test
		public void launch() throws ClassNotFoundException {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// A null here means the manifest declares no launcher activity, so the test fails
			// before Class.forName runs.
			assertNotNull(launcher);
			Activity splash = Robolectric.buildActivity(
					Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
					.setup().get();
			System.out.println("Launched " + splash.getClass().getSimpleName());
			// Idles one second so that work the first screen schedules can run before awaitStarted
			// looks for the intent it starts.
			idleFor(1000);
			Intent next = awaitStarted(splash);
			Activity reached = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			System.out.println("Reached " + reached.getClass().getSimpleName());
		}
	}
}
