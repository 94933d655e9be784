package com.garvemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvemex.app.activity.AddPassengersActivity;
import com.garvemex.app.activity.FillOrdersActivity;
import com.garvemex.app.activity.LoginActivity;
import com.garvemex.app.activity.PaymentActivity;
import com.garvemex.app.activity.QueryTripsActivity;
import com.garvemex.app.uppayplugin.util.UpmpConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ticketserver.TicketServer;

/**
 * Screens under Robolectric against the ticket server stand-in, started in process on the port of the
 * server_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
	static {
		// Spinners report a selection on layout as on a device; Robolectric's default calls the listener again on
		// every setSelection, so a listener that sets its own selection (the order form's) recurses without end.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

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

	/** The next screen that the activity started, checking its class. */
	protected static Intent started(Activity from, Class<?> cls) {
		Intent next = awaitStarted(from);
		assertNotNull(next.getComponent());
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the next screen that the activity started, checking its class. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return open(cls, started(from, cls));
	}

	/** The message of the latest dialog, or null when none has shown. */
	protected static CharSequence dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage();
	}

	/** Taps a button of the latest dialog; the dialog posts the tap to its listener. */
	protected static void pressDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** POSTs a form to the server with the app's session. */
	protected static void post(String path, String form) throws IOException {
		String url = RuntimeEnvironment.getApplication().getString(R.string.server_url) + path;
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, http.getResponseCode());
		assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));
	}

	/** The payment back end's notification that the order is paid, as the payment side sends it. */
	protected static void notifyPaid(String orderNo) throws IOException {
		post(Uri.parse(UpmpConfig.MER_BACK_END_URL).getPath(), "transStatus=00&orderNumber=" + orderNo);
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

	/** Another key (volume up) leaves the screen open; the back key closes it. */
	protected static void assertOnlyBackCloses(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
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

	/**
	 * The order form for tomorrow's first trip between two station codes, opened from the trip list by the logged-in
	 * member. Given passenger names (the member's real name, names of his common passengers; he needs a real name
	 * and at least one common passenger, as zhangsan01 has), they are ticked on AddPassengersActivity and the form
	 * that its OK opens is returned.
	 */
	protected static FillOrdersActivity orderForm(String from, String to, String... passengers) {
		QueryTripsActivity trips = open(QueryTripsActivity.class, new Intent().putExtra("startDepotCode", from)
				.putExtra("arrivalDepotCode", to).putExtra("beginTime", LocalDate.now().plusDays(1).toString())
				.putExtra("end_date", LocalDate.now().plusDays(3).toString()));
		ListView list = trips.findViewById(R.id.lvQueryTrips);
		await(() -> list.getAdapter() != null);
		tapRow(list, 0);
		FillOrdersActivity form = follow(trips, FillOrdersActivity.class);
		await(() -> text(form, R.id.tvTicket).length() > 0);
		if (passengers.length == 0) {
			return form;
		}
		click(form, R.id.btnAddPassengers);
		AddPassengersActivity add = follow(form, AddPassengersActivity.class);
		CheckBox me = add.findViewById(R.id.cbCustomerName);
		ListView guests = add.findViewById(R.id.lvCustomerInfo);
		await(() -> me.length() > 0 && guests.getAdapter() != null);
		for (String name : passengers) {
			me.setChecked(me.isChecked() || name.contentEquals(me.getText()));
			for (int i = 0; i < guests.getCount(); i++) {
				CheckBox row = guests.getAdapter().getView(i, null, guests).findViewById(R.id.cbCustomerName);
				if (name.contentEquals(row.getText())) {
					row.performClick();
				}
			}
		}
		click(add, R.id.btn_ok);
		FillOrdersActivity filled = follow(add, FillOrdersActivity.class);
		await(() -> text(filled, R.id.tvTotalPrice).contains("总价"));
		return filled;
	}

	/**
	 * Books tomorrow's first BT001 trip (北京六里桥站 to 天津西站) for the named passengers of the logged-in
	 * zhangsan01 ("张三" himself, "李四") through the trip list, order form and submit; returns PaymentActivity once its
	 * order preview has loaded (tvOrderNo: the order number). One passenger pays 40 (ticket 35, the form's default
	 * insurance 5); the test screen lays out only the first passenger row, so further passengers go uninsured.
	 */
	protected static PaymentActivity bookTrip(String... passengers) {
		return submit(orderForm("110001", "120001", passengers));
	}

	/** Submits the order form; returns PaymentActivity once its order preview has loaded. */
	protected static PaymentActivity submit(FillOrdersActivity form) {
		click(form, R.id.btnSubmit);
		PaymentActivity pay = follow(form, PaymentActivity.class);
		await(() -> text(pay, R.id.tvTicketAmount).length() > 0);
		return pay;
	}

	protected static final String MEMBER = "zhangsan01";
	protected static final String PASSWORD = "abc12345";
}
