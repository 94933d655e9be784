/*
 * Drives the home screen, the hub reached from its ticket tile, and the small screens around them
 * under Robolectric. Each test checks which activity a tap, key or web bridge call starts, and
 * which screens finish. ScreenTestBase supplies opening, clicking, typing and following of started
 * intents. The local helpers search a window for text, read the latest alert dialog and walk
 * through the log in screen. Update offers depend on the test server's version code, and a logIn
 * call carries into the screens opened later in the same test.
 */
package com.garvemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garvemex.app.activity.*;
import com.garvemex.app.widget.Topbar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends ScreenTestBase {
	/**
	 * One key-down event for the back key, shared by every onKeyDown call below.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private static boolean shows(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains the string, ignoring case, so a
		// longer label that includes it also counts.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	private static void closesWithBack(Activity a, String text) {
		assertTrue(shows(a, text));
		// The click lands on the top bar view itself; the screen passes only if that click
		// finishes it.
		click(a, R.id.topbar);
		assertTrue(a.isFinishing());
	}

	private static AlertDialog dialog() {
		// Stays null until an alert dialog has been shown in this test, which the assertNull
		// checks rely on.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static LoginActivity logInFrom(Activity from, Class<?> gotoCls) {
		LoginActivity login = follow(from, LoginActivity.class);
		// The log in screen must carry the target class name in its goto extra; after submit,
		// callers check that this target is started from the login screen.
		assertEquals(gotoCls.getName(), login.getIntent().getStringExtra("goto"));
		type(login, R.id.etUserName, MEMBER);
		type(login, R.id.etPassword, PASSWORD);
		click(login, R.id.btnSubmit);
		return login;
	}

	@Test
	public void homeOffersNewerVersion() {
		// Version code 2 is above the app's own 1, which is what makes home offer the update; the
		// message names version 1.0.
		server.setVersionCode("2");
		FirstPageActivity home = open(FirstPageActivity.class);
		await(() -> dialog() != null);
		assertEquals("最新版本：1.0，是否立即更新？", shadowOf(dialog()).getMessage().toString());
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		// The positive button must start a view intent whose data ends with the apk download path.
		Intent view = awaitStarted(home);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/download/app.apk"));
	}

	@Test
	public void updateOfferedOnlyWhenNewerAndOncePerProcess() {
		open(FirstPageActivity.class); // server has the app's own version 1
		// requests run one after another, so the version reply is handled before the log in ends
		logIn(MEMBER, PASSWORD);
		assertNull(dialog());
		server.setVersionCode("2");
		open(FirstPageActivity.class); // already checked in this process
		logIn(MEMBER, PASSWORD);
		assertNull(dialog());
	}

	@Test
	public void homeTilesOpenTheirScreens() {
		FirstPageActivity home = open(FirstPageActivity.class);
		View ticket = home.findViewById(R.id.ticket); // a RippleLayout answers a touch
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t and the point (5, 5), so the view sees one press
		// released 50 ms later, a single tap.
		ticket.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ticket.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		started(home, MainActivity.class);
		click(home, R.id.wifi_car);
		closesWithBack(follow(home, BusWifiActivity.class), "巴士WIFI服务即将开通，敬请期待。");
		click(home, R.id.express_mail);
		closesWithBack(follow(home, PackageExpressActivity.class), "快递服务即将开通，敬请期待。");
		click(home, R.id.personcenter);
		started(logInFrom(home, PersonalCenterActivity.class), PersonalCenterActivity.class);
	}

	@Test
	public void backKeyAsksAndExitClosesEveryScreen() {
		FirstPageActivity home = open(FirstPageActivity.class);
		click(home, R.id.ticket);
		MainActivity main = follow(home, MainActivity.class);
		click(main, R.id.rlAboutUs);
		AboutUsActivity about = follow(main, AboutUsActivity.class);
		// Home must report the back key as handled and ask the exit question instead of closing at
		// once.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals("确定要退出吗？", shadowOf(dialog()).getMessage().toString());
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		// The second press answers yes, which must finish the hub and about screens opened above
		// home as well as home itself.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing() && main.isFinishing() && about.isFinishing());
	}

	@Test
	public void hubTilesOpenTheirScreens() {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.rlTicketReservation);
		started(main, TicketReservationActivity.class);
		click(main, R.id.rlAboutUs);
		closesWithBack(follow(main, AboutUsActivity.class), "关于我们");
		// On the hub, both the top bar and the back key lead to the home screen instead of
		// finishing the hub.
		click(main, R.id.topbar);
		started(main, FirstPageActivity.class);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		started(main, FirstPageActivity.class);
		click(main, R.id.myOrder);
		started(logInFrom(main, MyOrderActivity.class), MyOrderActivity.class);
	}

	private static String get(String url) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 fails before the body is read; the body is decoded as UTF-8 so
		// the Chinese table cells can be matched.
		assertEquals(200, http.getResponseCode());
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void webPagesShowWithTheBridge() throws IOException {
		int[] tiles = { R.id.rlSuggestions, R.id.rlHelp, R.id.rlQueryStation };
		String[] pages = { "/tsjy/tsjy.jsp", "/zxbz/zxbz.jsp", "/czcx/czcx.jsp" };
		MainActivity main = null;
		WebView web = null;
		// Each pass opens a fresh hub, taps one web tile and takes the content view's first child
		// as the web view. Only the last pass's hub and web view are kept for the bridge checks
		// after the loop.
		for (int i = 0; i < tiles.length; i++) {
			main = open(MainActivity.class);
			click(main, tiles[i]);
			web = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
			assertTrue(web.getSettings().getJavaScriptEnabled());
			String url = shadowOf(web).getLastLoadedUrl(); // from the setting's server
			assertEquals(main.getString(R.string.server_url) + "/html5/android" + pages[i], url);
			String html = get(url);
			assertTrue(html.contains("myInterfaceName.toperson()"));
			// Index 2 is the station query page, whose table must list each station with its code
			// and city.
			if (i == 2) {
				assertTrue(html.contains("<td>北京六里桥站</td><td>110001</td><td>北京</td>"));
				assertTrue(html.contains("<td>石家庄运河桥站</td><td>130002</td><td>石家庄</td>"));
			}
		}
		// The bridge is the object the web view registered under the name its pages call, so its
		// methods act on the last hub opened.
		MainActivity.JsInteration js = (MainActivity.JsInteration) shadowOf(web)
				.getJavascriptInterface("myInterfaceName");
		js.tofirstPage();
		assertTrue(main.isFinishing());
		started(main, MainActivity.class);
		js.toticket();
		started(main, TicketReservationActivity.class);
		js.toOrder(); // nobody logged in
		// With no member logged in, the order and personal bridge calls both go to the log in
		// screen, each with its own goto target.
		assertEquals(MyOrderActivity.class.getName(), started(main, LoginActivity.class).getStringExtra("goto"));
		js.toperson();
		assertEquals(PersonalCenterActivity.class.getName(),
				started(main, LoginActivity.class).getStringExtra("goto"));
	}

	@Test
	public void loggedInMemberSkipsLogIn() {
		logIn(MEMBER, PASSWORD);
		FirstPageActivity home = open(FirstPageActivity.class);
		click(home, R.id.personcenter);
		started(home, PersonalCenterActivity.class);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.myOrder);
		started(main, MyOrderActivity.class);
		// JsInteration is an inner class, so main.new binds this instance to the hub opened just
		// above.
		MainActivity.JsInteration js = main.new JsInteration();
		js.toOrder();
		started(main, MyOrderActivity.class);
		js.toperson();
		started(main, PersonalCenterActivity.class);
	}

	@Test
	public void screensOpenedElsewhereCloseWithBack() {
		closesWithBack(open(ServiceFeeActivity.class), "服务费说明");
		closesWithBack(open(InsAgreementActivity.class), "保险条款");
		SpinnerDialogActivity spinner = open(SpinnerDialogActivity.class);
		assertTrue(shows(spinner, "请在列表中选择票种、是否携带儿童和保险。"));
		// This screen is closed through onBackPressed rather than through a top bar click.
		spinner.onBackPressed();
		assertTrue(spinner.isFinishing());
	}

	@Test
	public void bottomBarAndSuggestionsGoWhereTheCodeSays() {
		int[] bar = { R.id.etHome, R.id.etCpyd, R.id.etMyOrder, R.id.etCenter };
		Class<?>[] to = { FirstPageActivity.class, TicketReservationActivity.class, MyOrderActivity.class,
				PersonalCenterActivity.class };
		Activity bottom = open(BottomBarActivity.class), suggestions = open(SuggestionsActivity.class);
		// Both screens get the same four bottom buttons with the same targets. They differ only in
		// what the top bar's left button does.
		for (Activity a : new Activity[] { bottom, suggestions }) {
			for (int i = 0; i < bar.length; i++) {
				click(a, bar[i]);
				started(a, to[i]);
			}
			((Topbar) a.findViewById(R.id.topbar)).getChildAt(0).performClick(); // left button
		}
		// The left button finishes the bottom bar screen, but from the suggestions screen it
		// starts the hub, and the back key there does the same.
		assertTrue(bottom.isFinishing());
		started(suggestions, MainActivity.class);
		assertTrue(suggestions.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		started(suggestions, MainActivity.class);
	}
}
