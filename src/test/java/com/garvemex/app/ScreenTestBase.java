package com.garvemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvemex.app.activity.LoginActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ticketserver.TicketServer;

/**
 * Screens under Robolectric against the ticket server stand-in, started in process on the port of the
 * server_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
	protected TicketServer server;

	@Before
	public void startServer() {
		MyApplication.user = null;
		MyApplication.firtFlag = null;
		String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		server = TicketServer.start(Uri.parse(url).getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (requests finish on real threads). */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent());
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next screen that the activity started, waiting for it when a request opens it. */
	protected static Intent awaitStarted(Activity from) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the next screen that the activity started, checking its class. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = awaitStarted(from);
		assertNotNull(next.getComponent());
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return open(cls, next);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** Taps the list row at the position, as a user does. */
	protected static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	protected static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs the member in through the log-in screen, as the app does. */
	protected static void logIn(String userName, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.etUserName, userName);
		type(login, R.id.etPassword, password);
		click(login, R.id.btnSubmit);
		await(() -> MyApplication.user != null);
		await(login::isFinishing);
	}

	protected static final String MEMBER = "zhangsan01";
	protected static final String PASSWORD = "abc12345";
}
