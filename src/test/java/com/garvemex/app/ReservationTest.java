/*
 * Tests the reservation flow against the test server. It covers the form that picks both ends and
 * a departure day, the origin and destination pickers with their city, station, search and history
 * tabs, the calendar, the city and station lists, and the trip list with its day buttons and date
 * dialog. Every date is counted from today, and the seeded sale window runs from today to seven
 * days later, as window() writes it. Screens hand choices to each other in intent extras: both
 * ends by name and station code, as ends() lays them out. Many tests therefore assert on the
 * started intent without opening it. Picker history lives in shared preferences; save seeds it and
 * names reads it back. The calendar helpers keep the opening form and its request intent in two
 * fields, so a tapped day can be handed back as the activity result.
 */
package com.garvemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvemex.app.activity.*;
import com.garvemex.app.bean.History;
import com.garvemex.app.bean.QueryBusCodeModel;
import com.garvemex.app.utils.SharedPreferencesUtils;
import com.garvemex.app.widget.CalenderViewUtil;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reservation form, origin/destination pickers, calendar, city/station lists, trip list. */
public class ReservationTest extends ScreenTestBase {
	/**
	 * The form shows this message for an origin that sells no days ahead, both in its info line
	 * and as a toast.
	 */
	static final String NO_SALE = "起始地无预售时间,请更换起始地!";
	static final String LLQ = "北京六里桥站", ZGK = "北京赵公口站", TJX = "天津西站", SJZ = "石家庄客运总站",
			THZ = "天津天环站", YHQ = "石家庄运河桥站";
	/**
	 * Station codes by name. code looks names up here to build the extras, and a null name gives a
	 * null code.
	 */
	static final Map<String, String> CODE = Map.of(LLQ, "110001", ZGK, "110002", TJX, "120001", SJZ, "130001",
			THZ, "120002", YHQ, "130002");

	@Test
	public void formShowsSaleWindowTakesCalendarDayAndQueriesTrips() {
		TicketReservationActivity form = form(LLQ, TJX, null);
		// The sale window line appears only after the server's reply, so it also marks the form as
		// ready.
		await(() -> text(form, R.id.tvQueryTripsInfo).equals(window()));
		// With no beginTime extra, the form starts on today.
		assertEquals(day(0), text(form, R.id.btnDepartureDate));
		CalenderViewActivity cal = calendar(form);
		assertEquals(month(at(0)), text(cal, R.id.calendarCenter));
		tapDay(cal, day(1));
		assertTrue(cal.isFinishing());
		assertEquals(day(1), text(form, R.id.btnDepartureDate));
		click(form, R.id.btnQueryTrips);
		Intent q = started(form, QueryTripsActivity.class);
		assertEnds(q, LLQ, TJX);
		// end_date is the last day on sale, seven days from today.
		assertExtras(q, "beginTime", day(1), "end_date", day(7));
	}

	@Test
	public void calendarOpensOnDepartureMonthAndReturnsOnlyDaysOnSale() {
		TicketReservationActivity form = form(LLQ, TJX, day(7));
		await(() -> text(form, R.id.tvQueryTripsInfo).equals(window()));
		CalenderViewActivity cal = calendar(form);
		CalenderViewUtil grid = cal.findViewById(R.id.calendar);
		assertEquals(month(at(7)), text(cal, R.id.calendarCenter));
		tap(grid, 0, 3); // week day header: no day
		assertNull(toast());
		click(cal, R.id.calendarLeft); // row 3 of the month before: days before today
		assertEquals(month(at(7).minusMonths(1)), text(cal, R.id.calendarCenter));
		tap(grid, 3, 0);
		// A day outside the window shows the window text as a toast and leaves the calendar open.
		assertEquals(window(), toast());
		click(cal, R.id.calendarRight);
		click(cal, R.id.calendarRight); // row 3 of the month after: days after the end of sale
		assertEquals(month(at(7).plusMonths(1)), text(cal, R.id.calendarCenter));
		// Clears the earlier toast, so the next check sees only the new one.
		ShadowToast.reset();
		tap(grid, 3, 0);
		assertEquals(window(), toast());
		assertFalse(cal.isFinishing());
		// Back to the departure month, where day 7 is the last day the window allows.
		click(cal, R.id.calendarLeft);
		tapDay(cal, day(7)); // the last day on sale
		assertTrue(cal.isFinishing());
		assertEquals(day(7), text(form, R.id.btnDepartureDate));
	}

	@Test
	public void formRefusesMissingEndsAndOriginsWithoutSale() {
		TicketReservationActivity form = open(TicketReservationActivity.class);
		// With no extras and no saved history, the origin button shows its placeholder.
		assertEquals("请选择", text(form, R.id.btnOrigin));
		// The date button needs an origin first, and the query button needs both ends.
		click(form, R.id.btnDepartureDate);
		assertEquals("请选择起始地!", toast());
		click(form, R.id.btnQueryTrips);
		assertEquals("请选择起始地和到达地!", toast());
		TicketReservationActivity noEnd = form(LLQ, null, null);
		await(() -> text(noEnd, R.id.tvQueryTripsInfo).equals(window()));
		ShadowToast.reset();
		click(noEnd, R.id.btnQueryTrips);
		assertEquals("请选择起始地和到达地!", toast());
		// 石家庄运河桥站 sells no days ahead
		TicketReservationActivity none = form(YHQ, THZ, null);
		// For this origin the info line shows NO_SALE instead of a window, and both buttons answer
		// with the same toast.
		await(() -> text(none, R.id.tvQueryTripsInfo).equals(NO_SALE));
		click(none, R.id.btnDepartureDate);
		assertEquals(NO_SALE, toast());
		ShadowToast.reset();
		click(none, R.id.btnQueryTrips);
		assertEquals(NO_SALE, toast());
		// None of the three refused forms started another screen.
		for (Activity a : List.of(form, noEnd, none)) {
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void originPickerCityAndStationTabsSaveTheChoiceAndOpenTheForm() {
		TicketReservationActivity form = form(null, TJX, null);
		click(form, R.id.selectorigin);
		OriginActivity origin = follow(form, OriginActivity.class);
		assertTrue(origin.findViewById(R.id.tvMessage).isShown()); // no history yet
		ExpandableListView cities = tab(origin, R.id.btnCity, R.id.listCity1);
		assertEquals(List.of("北京", "天津", "石家庄"), groups(cities));
		// Group 0 is the first city and its child 1 is ZGK. The form opens with ZGK as origin and
		// keeps the destination that was passed in.
		tapChild(cities, 0, 1);
		form = follow(origin, TicketReservationActivity.class);
		assertEquals(ZGK, text(form, R.id.btnOrigin));
		assertEquals(TJX, text(form, R.id.btnReachPlaces));
		click(form, R.id.selectorigin);
		origin = follow(form, OriginActivity.class);
		ExpandableListView stations = tab(origin, R.id.btnStation, R.id.listStation1);
		assertEquals(List.of("B", "S", "T"), groups(stations)); // departure stations by initial
		// The first station under B is LLQ. This pick is checked only through the intent it
		// starts.
		tapChild(stations, 0, 0);
		Intent back = started(origin, TicketReservationActivity.class);
		assertEnds(back, LLQ, TJX);
		// Both origin picks were saved, newest first.
		assertEquals(List.of(LLQ, ZGK), names("origin"));
	}

	@Test
	public void reachPickerCityTabAndStationSearchSaveTheChoiceAndOpenTheForm() {
		TicketReservationActivity form = form(LLQ, null, null);
		click(form, R.id.selectreached);
		ReachPlacesActivity reach = follow(form, ReachPlacesActivity.class);
		ExpandableListView cities = tab(reach, R.id.btnCity, R.id.listCity1);
		// Group 1 is the second city, and its first child is TJX.
		tapChild(cities, 1, 0);
		form = follow(reach, TicketReservationActivity.class);
		assertEquals(LLQ, text(form, R.id.btnOrigin));
		assertEquals(TJX, text(form, R.id.btnReachPlaces));
		// while typing: stations reachable from the origin whose initials hold the text
		click(form, R.id.selectreached);
		ReachPlacesActivity typed = follow(form, ReachPlacesActivity.class);
		type(typed, R.id.searchEditText, "sjz");
		ListView found = shown(typed, R.id.listStation);
		assertEquals(List.of(SJZ), rows(found));
		tapRow(found, 0);
		assertEnds(started(typed, TicketReservationActivity.class), LLQ, SJZ);
		// the search tab sends the query again
		click(form, R.id.selectreached);
		ReachPlacesActivity searched = follow(form, ReachPlacesActivity.class);
		click(searched, R.id.btnStation);
		type(searched, R.id.searchEditText, "天津");
		ListView list = shown(searched, R.id.listStation);
		Object typedList = list.getAdapter();
		click(searched, R.id.tab3);
		// Typing filled the list locally. tab3 sends the query to the server, and the wait ends
		// when the reply replaces that adapter.
		await(() -> list.getAdapter() != typedList);
		tapRow(list, 0);
		// The destination arrives together with its station code.
		assertExtras(started(searched, TicketReservationActivity.class), "reach_places", TJX, "arrivalDepotCode", "120001");
		// The destination history, newest first.
		assertEquals(List.of(TJX, SJZ), names("reach_places"));
	}

	@Test
	public void cityAndStationListsHandTheChoiceToTheForm() {
		// Each list fills the end that the extras leave out, using the station in the tapped row
		// of the city whose id is passed. Row 1 of city 120000 gives THZ as origin, and row 0 of
		// city 130000 gives SJZ as destination.
		assertEnds(pick(CityListActivity.class, 1, null, SJZ, "cityVosId", "120000"), THZ, SJZ);
		assertEnds(pick(TicketCityListActivity.class, 0, LLQ, null, "cityVosId", "130000"), LLQ, SJZ);
		// stationType "0": an origin, saved to the history; otherwise the destination
		assertEnds(pick(StationListActivity.class, 1, null, TJX, "listCode", "B", "stationType", "0"), ZGK, TJX);
		assertEquals(List.of(ZGK), names("origin"));
		// listCode T with stationType "1" lists destinations, and row 0 is TJX.
		assertEnds(pick(StationListActivity.class, 0, LLQ, null, "listCode", "T", "stationType", "1"), LLQ, TJX);
	}

	@Test
	public void pickersCloseOnTheBackKeyOnly() {
		for (Activity a : List.of(open(OriginActivity.class, extras(null, TJX)),
				open(CalenderViewActivity.class, extras(null, null, "departure_date", day(0), "end_date", day(7))),
				open(CityListActivity.class, extras(null, SJZ, "cityVosId", "120000")),
				open(TicketCityListActivity.class, extras(LLQ, null, "cityVosId", "130000")),
				open(StationListActivity.class, extras(null, TJX, "listCode", "B", "stationType", "0")))) {
			// Screens with a server-filled city list wait for it before the back check.
			// findViewById gives null on screens without that view.
			if (a.findViewById(R.id.listCity) != null) {
				shown(a, R.id.listCity);
			}
			assertOnlyBackCloses(a);
		}
	}

	@Test
	public void historyTabsReopenEarlierChoicesNewestFirst() {
		// Saved oldest first, so each history reads newest first: LLQ before ZGK, and TJX before
		// SJZ.
		save("origin", ZGK);
		save("origin", LLQ);
		save("reach_places", SJZ);
		save("reach_places", TJX);
		TicketReservationActivity form = open(TicketReservationActivity.class); // both ends from the history
		assertEquals(LLQ, text(form, R.id.btnOrigin));
		assertEquals(TJX, text(form, R.id.btnReachPlaces));
		await(() -> text(form, R.id.tvQueryTripsInfo).equals(window()));
		click(form, R.id.selectorigin);
		OriginActivity origin = follow(form, OriginActivity.class);
		ListView list = origin.findViewById(R.id.lvHistoricalChoice);
		assertEquals(List.of(LLQ, ZGK), rows(list));
		row(list, 1).findViewById(R.id.tvItem).performClick(); // HistoricalAdapter, stationTag "0"
		TicketReservationActivity form2 = follow(origin, TicketReservationActivity.class);
		assertTrue(origin.isFinishing());
		// Picking ZGK, which is already saved, moves it to the front instead of adding it twice:
		// LLQ, ZGK becomes ZGK, LLQ.
		assertEquals(List.of(ZGK, LLQ), names("origin"));
		assertEquals(ZGK, text(form2, R.id.btnOrigin));
		click(form2, R.id.selectreached);
		ReachPlacesActivity reach = follow(form2, ReachPlacesActivity.class);
		ListView reachList = reach.findViewById(R.id.lvHistoricalChoice);
		assertEquals(List.of(TJX, SJZ), rows(reachList));
		row(reachList, 1).findViewById(R.id.tvItem).performClick(); // stationTag "1"
		// The form is not opened here. The intent keeps ZGK as origin and takes SJZ as
		// destination.
		Intent back = started(reach, TicketReservationActivity.class);
		assertTrue(reach.isFinishing());
		assertEnds(back, ZGK, SJZ);
		assertEquals(List.of(SJZ, TJX), names("reach_places"));
	}

	@Test
	public void tripListOpensTheOrderFormAfterLogIn() {
		QueryTripsActivity trips = trips(day(1));
		ListView list = shown(trips, R.id.lvQueryTrips);
		// The seeded timetable from LLQ to TJX has seven trips for the day.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("06:30", cell(list, 0, R.id.tvTime));
		assertEquals("预订", cell(list, 0, R.id.tvState));
		tapRow(list, 0);
		// Without a session, a row goes to login. The extras name the screen to continue to and
		// the trip, so login can go on to it.
		Intent login = started(trips, LoginActivity.class);
		assertExtras(login, "goto", FillOrdersActivity.class.getName(), "bcbh", "BT001", "fcrq", day(1), "fcsk", "06:30");
		LoginActivity screen = open(LoginActivity.class, login);
		type(screen, R.id.etUserName, MEMBER);
		type(screen, R.id.etPassword, PASSWORD);
		click(screen, R.id.btnSubmit);
		// After login the order form gets the same trip, plus the origin code as scdbm.
		assertExtras(started(screen, FillOrdersActivity.class), "bcbh", "BT001", "fcsk", "06:30", "scdbm", "110001");
		tapRow(list, 1); // logged in: straight to the order form
		assertExtras(started(trips, FillOrdersActivity.class), "fcrq", day(1), "fcsk", "08:00", "end_date", day(7));
	}

	@Test
	public void dayButtonsStayWithinTodayAndEndOfSaleAndDateDialogPicksTheDay() {
		QueryTripsActivity trips = trips(day(0));
		ListView list = shown(trips, R.id.lvQueryTrips);
		// On today the earlier-day button is off, because no day before today is on sale.
		assertFalse(enabled(trips, R.id.btnBeforeDay));
		assertTrue(enabled(trips, R.id.btnAfterDay));
		click(trips, R.id.btnAfterDay);
		assertEquals(day(1), text(trips, R.id.btnDate));
		assertTrue(enabled(trips, R.id.btnBeforeDay));
		// Waits until the reloaded list's first trip carries the new date.
		await(() -> list.getAdapter() != null && departs(list).equals(day(1)));
		click(trips, R.id.btnDate);
		// The date button starts the dialog for a result and passes the current day and the end of
		// sale.
		Intent dialogIntent = shadowOf(trips).getNextStartedActivityForResult().intent;
		assertExtras(dialogIntent, "departure_date", day(1), "end_date", day(7));
		DateSetDialogActivity dialog = open(DateSetDialogActivity.class, dialogIntent);
		DatePicker picker = dialog.findViewById(R.id.datePicker);
		// The picker is bounded by the window, at midnight local time as millis computes it.
		assertEquals(millis(0), picker.getMinDate());
		assertEquals(millis(7), picker.getMaxDate());
		picker.updateDate(at(7).getYear(), at(7).getMonthValue() - 1, at(7).getDayOfMonth());
		click(dialog, R.id.btn_ok);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		// Activities built separately are not linked, so the dialog's result is handed to the trip
		// list by hand.
		shadowOf(trips).receiveResult(dialogIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals(day(7), text(trips, R.id.btnDate));
		assertTrue(enabled(trips, R.id.btnBeforeDay));
		// On the last day on sale, the later-day button is off.
		assertFalse(enabled(trips, R.id.btnAfterDay));
		await(() -> departs(list).equals(day(7)));
	}

	@Test
	public void departedAndClosedTripsOnlyShowTheirMessage() {
		// server clock at 10:20 tomorrow: 06:30 and 08:00 have left, 10:30 is inside the 30 min limit
		server.advanceClock(Duration.between(LocalDateTime.now(), at(1).atTime(10, 20)).toMillis());
		QueryTripsActivity trips = trips(day(1));
		ListView list = shown(trips, R.id.lvQueryTrips);
		// Only the first four rows are checked. The trip past the 30-minute limit can be booked
		// again.
		assertEquals(List.of("已发车", "已发车", "订票时限", "预订"), rows(list, R.id.tvState).subList(0, 4));
		tapRow(list, 1);
		assertEquals("该班次已发车", toast());
		tapRow(list, 2);
		assertEquals("请购买订票时限外的车票，谢谢！", toast());
		assertNull(shadowOf(trips).getNextStartedActivity());
	}

	// ---- helpers ----

	static LocalDate at(int plus) {
		// Every date counts from the JVM's today, so expected values follow the day the test runs.
		return LocalDate.now().plusDays(plus);
	}

	static String day(int plus) {
		return at(plus).toString();
	}

	static String month(LocalDate d) {
		// Year and month without zero padding, the form of the calendar title that tapDay also
		// parses.
		return d.getYear() + "年" + d.getMonthValue() + "月";
	}

	static long millis(int plus) {
		// Start of that day in the system zone, the form in which DatePicker bounds are compared.
		return at(plus).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static String window() {
		// Each form expected to show this text has LLQ as origin.
		return LLQ + "可售日期为" + day(0) + "至" + day(7);
	}

	/** The form's extras: both ends with their codes. */
	static String[] ends(String o, String r) {
		// Flat key and value pairs. A null end gives null values, which extras leaves out.
		return new String[] {"origin", o, "startDepotCode", code(o), "reach_places", r, "arrivalDepotCode", code(r)};
	}

	/** An intent with both ends (null ones left out) and more extras. */
	static Intent extras(String o, String r, String... more) {
		Intent intent = new Intent();
		// Both arrays are read in pairs, so more needs an even length. A null value drops its
		// pair, so form(o, r, null) sends no beginTime.
		for (String[] kv : List.of(ends(o, r), more)) {
			for (int i = 0; i < kv.length; i += 2) {
				if (kv[i + 1] != null) {
					intent.putExtra(kv[i], kv[i + 1]);
				}
			}
		}
		return intent;
	}

	static void assertEnds(Intent intent, String o, String r) {
		assertExtras(intent, ends(o, r));
	}

	static void assertExtras(Intent intent, String... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			// The key serves as the assertion message and names the extra that differs.
			assertEquals(kv[i], kv[i + 1], intent.getStringExtra(kv[i]));
		}
	}

	static String code(String name) {
		return name == null ? null : CODE.get(name);
	}

	static TicketReservationActivity form(String o, String r, String day) {
		return open(TicketReservationActivity.class, extras(o, r, "beginTime", day));
	}

	static QueryTripsActivity trips(String day) {
		return open(QueryTripsActivity.class, extras(LLQ, TJX, "beginTime", day, "end_date", day(7)));
	}

	/** The calendar from the form's date button; tapDay hands its result back. */
	CalenderViewActivity calendar(TicketReservationActivity form) {
		click(form, R.id.btnDepartureDate);
		Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
		CalenderViewActivity cal = open(CalenderViewActivity.class, intent);
		// Kept so that tapDay can pass the calendar's result to this form.
		calendarOwner = form;
		calendarIntent = intent;
		return cal;
	}

	private TicketReservationActivity calendarOwner;
	private Intent calendarIntent;

	/** Taps this day in the month shown: rows 1-6 start at the Sunday on/before the 1st. */
	void tapDay(CalenderViewActivity cal, String day) {
		// Splits a title of the form Y年M月 into year and month.
		String[] ym = text(cal, R.id.calendarCenter).split("[年月]");
		LocalDate first = LocalDate.of(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]), 1);
		// getValue counts Monday as 1 and Sunday as 7, so % 7 gives the number of days back to
		// Sunday. A Wednesday 1st steps back 3 days, and a Sunday 1st steps back 0.
		LocalDate start = first.minusDays(first.getDayOfWeek().getValue() % 7);
		// With a Wednesday 1st, day 10 sits at index 3 + 9 = 12, which gives row 12 / 7 + 1 = 2
		// and column 12 % 7 = 5.
		int index = (int) (LocalDate.parse(day).toEpochDay() - start.toEpochDay());
		tap(cal.findViewById(R.id.calendar), index / 7 + 1, index % 7);
		// Only a day on sale finishes the calendar. Its result is then handed to the form that
		// opened it, because nothing delivers it otherwise.
		if (cal.isFinishing()) {
			shadowOf(calendarOwner).receiveResult(calendarIntent, shadowOf(cal).getResultCode(),
					shadowOf(cal).getResultIntent());
		}
	}

	/** Taps the middle of a cell: width/7 by height/7, row 0 the week days. */
	static void tap(View grid, int row, int col) {
		// A zero width means the grid was never laid out, and every tap would land at x = 0.
		assertTrue(grid.getWidth() > 0);
		// The grid is cut into 7 by 7 cells. On a 700-pixel-wide grid, column 3 is tapped at x =
		// 100 × 3.5 = 350.
		float x = grid.getWidth() / 7f * (col + 0.5f), y = grid.getHeight() / 7f * (row + 0.5f);
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point, 50 ms apart, make one tap.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static ExpandableListView tab(Activity a, int tab, int id) {
		click(a, tab);
		ExpandableListView list = a.findViewById(id);
		// The tab's list is ready once the reply has set its adapter.
		await(() -> list.getExpandableListAdapter() != null);
		return list;
	}

	static void tapChild(ExpandableListView list, int group, int child) {
		// The group is expanded first so its child has a flat position. performItemClick then runs
		// the list's child click handling.
		list.expandGroup(group);
		View v = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		list.performItemClick(v, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	static List<String> groups(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Each group view is read as a TextView itself.
		return IntStream.range(0, a.getGroupCount())
				.mapToObj(i -> ((TextView) a.getGroupView(i, false, null, list)).getText().toString())
				.collect(Collectors.toList());
	}

	/** Opens a list screen with its extras and taps a row of the server's list: the form's intent. */
	static Intent pick(Class<? extends Activity> cls, int row, String o, String r, String... kv) {
		Activity a = open(cls, extras(o, r, kv));
		// listCity is the server-filled list on each of these screens.
		tapRow(shown(a, R.id.listCity), row);
		return started(a, TicketReservationActivity.class);
	}

	static boolean enabled(Activity a, int id) {
		return a.findViewById(id).isEnabled();
	}

	static ListView shown(Activity a, int id) {
		ListView list = a.findViewById(id);
		await(() -> list.getAdapter() != null);
		return list;
	}

	static View row(AdapterView<?> list, int position) {
		// Builds a fresh row view with no recycled view.
		return list.getAdapter().getView(position, null, list);
	}

	static List<String> rows(AdapterView<?> list) {
		return rows(list, R.id.tvItem);
	}

	static List<String> rows(AdapterView<?> list, int id) {
		return IntStream.range(0, list.getAdapter().getCount()).mapToObj(i -> cell(list, i, id))
				.collect(Collectors.toList());
	}

	static String cell(AdapterView<?> list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	static String departs(ListView list) {
		// The first trip's date shows which day's reply the list holds.
		return ((QueryBusCodeModel) list.getAdapter().getItem(0)).getDepartDate();
	}

	static void save(String key, String name) {
		// Writes one history entry holding the station's name and code, with the other two fields
		// null.
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), key, new History(name, code(name), null, null));
	}

	static List<String> names(String key) {
		// Reads back the names saved under a key, in stored order.
		return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), key).stream().map(History::getName)
				.collect(Collectors.toList());
	}
}
