/*
 * Checks the member's order list, the filter screen that feeds it, and the order detail against
 * orders booked with bookTrip in the same test. The list is read row by row through its adapter,
 * so each assertion sees every order the reply returned. The filter is driven through its date
 * dialog and spinners. The same extras it sends (startDate, endDate, dateType, orderState) are
 * also built by hand to open the list directly. notifyPaid and cancellations on the payment
 * summary give orders in each state the list labels.
 */
package com.garvemex.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvemex.app.activity.DateSetDialogQueryOrderActivity;
import com.garvemex.app.activity.DetailOrderActivity;
import com.garvemex.app.activity.FirstPageActivity;
import com.garvemex.app.activity.MyOrderActivity;
import com.garvemex.app.activity.PaymentActivity;
import com.garvemex.app.activity.PersonalCenterActivity;
import com.garvemex.app.activity.QueryOrderActivity;
import com.garvemex.app.activity.TicketReservationActivity;
import com.garvemex.app.uppayplugin.APKActivity;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** My orders, the order filter and order detail, and the rules they rest on. */
public class MyOrdersTest extends ScreenTestBase {
	/**
	 * Both dates are ISO strings taken once at class load. Trips booked here leave tomorrow at
	 * 06:30, so order dates match TODAY and departure dates match TOMORROW.
	 */
	private static final String TODAY = LocalDate.now().toString(), TOMORROW = LocalDate.now().plusDays(1).toString(),
			SITE = "北京六里桥站-天津西站";

	@Test
	public void myOrdersListsTodaysOrdersAndOpensTheDetail() {
		logIn(MEMBER, PASSWORD);
		String orderNo = text(bookTrip("张三"), R.id.tvOrderNo);
		MyOrderActivity my = open(MyOrderActivity.class);
		// A new order shows its creation time on today's date, followed by the unpaid label in
		// brackets.
		assertTrue(rows(my, R.id.orderDate).get(0).matches(TODAY + " \\d\\d:\\d\\d:\\d\\d\\(未支付\\)"));
		assertEquals(asList(SITE), rows(my, R.id.station));
		// 40 is one full fare of 35 plus insurance of 5.
		assertEquals(asList("￥40"), rows(my, R.id.money));
		assertEquals(asList("发车时间:" + TOMORROW + " 06:30"), rows(my, R.id.startDate));
		tapRow(my.findViewById(R.id.list1), 0);
		assertEquals(orderNo, text(follow(my, DetailOrderActivity.class), R.id.etOrderNo));
		int[] bar = { R.id.etHome, R.id.etCpyd, R.id.etMyOrder, R.id.etCenter };
		Class<?>[] to = { FirstPageActivity.class, TicketReservationActivity.class, MyOrderActivity.class,
				PersonalCenterActivity.class };
		// Each bottom button must start its screen, compared by the class name of the started
		// intent.
		for (int i = 0; i < bar.length; i++) {
			click(my, bar[i]);
			assertEquals(to[i].getName(), awaitStarted(my).getComponent().getClassName());
		}
		click(my, R.id.topbar);
		assertTrue(my.isFinishing());
		assertOnlyBackCloses(open(MyOrderActivity.class));
	}

	@Test
	public void filterPicksDatesTypeAndStateForTheList() {
		logIn(MEMBER, PASSWORD);
		bookTrip("张三");
		MyOrderActivity my = open(MyOrderActivity.class);
		click(my, R.id.btn2);
		QueryOrderActivity query = follow(my, QueryOrderActivity.class);
		// Both filter dates start out as today.
		assertEquals(asList(TODAY, TODAY), texts(query, R.id.etStartDate, R.id.etEndDate));
		pickDate(query, R.id.etStartDate, LocalDate.now().minusDays(30).toString()); // earlier days too
		// With start set to tomorrow and end still today, OK must refuse with a toast and start
		// nothing.
		pickDate(query, R.id.etStartDate, TOMORROW);
		click(query, R.id.btn_ok);
		assertEquals("起始日期不能大于截止日期!", toast());
		assertNull(shadowOf(query).getNextStartedActivity());
		pickDate(query, R.id.etEndDate, TOMORROW);
		select(query, R.id.etOrderType, 1); // 发车日期
		select(query, R.id.etOrderState, 1); // 未支付
		click(query, R.id.btn_ok);
		// ordered today: found by its departure day only
		assertEquals(asList("￥40"), rows(follow(query, MyOrderActivity.class), R.id.money));
	}

	@Test
	public void detailShowsTheOrderAndCancelsItWhenUnpaid() {
		logIn(MEMBER, PASSWORD);
		String orderNo = text(bookTrip("张三", "李四"), R.id.tvOrderNo);
		DetailOrderActivity detail = detail();
		// The order total of 75 is two fares of 35 plus one insurance of 5. The detail lists the
		// insured passenger, seat 01, first, and the get number stays empty until a ticket is
		// issued.
		assertEquals(asList(orderNo, SITE, "BT001", TOMORROW + " 06:30", "75", "70", "5", "未支付", "未支付", ""),
				texts(detail, R.id.etOrderNo, R.id.etStation, R.id.etCarNo, R.id.etDate, R.id.etOrderMoney,
						R.id.etTicketMoney, R.id.etCyxMoney, R.id.etPayState, R.id.etOrderState, R.id.etGetNo));
		assertTrue(text(detail, R.id.etOrderDate).matches(TODAY + " \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("李四(120101198505052345)|座位:01  票价:35元  全票  不携童  保险:5元", passenger(detail, 0));
		assertEquals("张三(110101199001011234)|座位:02  票价:35元  全票  不携童  保险:0元", passenger(detail, 1));
		// btnLineId shows while the order is unpaid; the paid case expects it gone.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnLineId).getVisibility());
		click(detail, R.id.btnCalOrder);
		assertEquals("你确定取消订单吗？", dialogMessage());
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		awaitToast("取消订单成功!");
		// Confirming the cancel finishes the detail and opens the list, where the newest order now
		// carries the void label.
		MyOrderActivity list = follow(detail, MyOrderActivity.class);
		assertTrue(detail.isFinishing());
		assertTrue(rows(list, R.id.orderDate).get(0).endsWith("(已作废)"));
	}

	// ---- rules ----

	@Test
	public void onlyAnUnpaidOrderOffersPayAndCancel() throws IOException {
		logIn(MEMBER, PASSWORD);
		String orderNo = text(bookTrip("张三"), R.id.tvOrderNo);
		DetailOrderActivity detail = detail();
		click(detail, R.id.btnPayment);
		APKActivity apk = follow(detail, APKActivity.class);
		// The detail finishes as soon as the pay screen opens.
		assertTrue(detail.isFinishing());
		assertEquals("40元", text(apk, R.id.tvOrderAmount));
		click(apk, R.id.btnSubmit); // a trade number for this order: the plugin is asked for
		await(() -> "完成购买需要安装银联支付控件，是否安装？".contentEquals(dialogMessage()));
		notifyPaid(orderNo);
		// A fresh detail of the same first row, read after the payment notice, shows the order
		// paid and ticketed, with an 8 digit get number, a 6 digit password and btnLineId hidden.
		DetailOrderActivity paid = detail();
		assertEquals(asList("已支付", "出票成功"), texts(paid, R.id.etPayState, R.id.etOrderState));
		assertTrue(text(paid, R.id.etGetNo).matches("\\d{8}") && text(paid, R.id.etGetPwd).matches("\\d{6}"));
		assertEquals(View.GONE, paid.findViewById(R.id.btnLineId).getVisibility());
	}

	@Test
	public void listFiltersByDateTypeAndStateWithTheStateLabels() throws IOException {
		logIn(MEMBER, PASSWORD);
		bookTrip("张三"); // 未支付
		notifyPaid(text(bookTrip("张三"), R.id.tvOrderNo)); // 出票成功
		cancel(bookTrip("张三")); // 已作废
		PaymentActivity failed = bookTrip("张三");
		cancel(failed);
		notifyPaid(text(failed, R.id.tvOrderNo)); // paid once cancelled: 出票失败
		// ordered today, departing tomorrow
		assertEquals(4, rows(tomorrow("1"), R.id.money).size());
		// No order was made tomorrow, so the order-date filter returns nothing: the empty message
		// shows and the list is hidden.
		MyOrderActivity none = tomorrow("0");
		assertEquals(0, rows(none, R.id.money).size());
		assertEquals("暂无订单", text(none, R.id.tvMessage));
		assertEquals(View.GONE, none.findViewById(R.id.list1).getVisibility());
		// each state label of the filter: its code to the server, shown back with the label
		String[] codes = { null, "001001", "001007", "001003", "001004", "001005" };
		int[] found = { 4, 1, 0, 1, 1, 1 }; // the server has no paid order still waiting for its ticket
		QueryOrderActivity query = open(QueryOrderActivity.class);
		Spinner states = query.findViewById(R.id.etOrderState);
		// Index 0 of the state spinner sends no orderState extra, so all four orders return. For
		// every other index, the first row's bracketed label must equal the selected spinner
		// label, checked only when a row exists.
		for (int i = 0; i < codes.length; i++) {
			select(query, R.id.etOrderState, i);
			click(query, R.id.btn_ok);
			Intent next = awaitStarted(query);
			assertEquals(codes[i], next.getStringExtra("orderState"));
			// The intent the filter started is opened as it is, extras included.
			List<String> shown = rows(open(MyOrderActivity.class, next), R.id.orderDate);
			assertEquals(found[i], shown.size());
			assertTrue(i == 0 || shown.isEmpty() || shown.get(0).endsWith("(" + states.getSelectedItem() + ")"));
		}
	}

	@Test
	public void sortsToggleTheirOrderAndArrowAndKeepTheFilter() {
		logIn(MEMBER, PASSWORD);
		bookTrip("张三", "李四"); // 75
		bookTrip("张三"); // 40, later
		cancel(bookTrip("张三")); // left out by the filter
		MyOrderActivity my = open(MyOrderActivity.class, new Intent().putExtra("orderState", "001001"));
		assertEquals(asList("￥40", "￥75"), rows(my, R.id.money)); // newest first, then each sort toggles
		// Each press installs a new adapter. btn1 first gives 75, 40 with the down arrow, then 40,
		// 75 with the myorder_money image. btn3 shows the same two orders with the opposite
		// pairing of order and image.
		assertEquals(asList("￥75", "￥40", R.drawable.down_img), sortBy(my, R.id.btn1, R.id.img1));
		assertEquals(asList("￥40", "￥75", R.drawable.myorder_money), sortBy(my, R.id.btn1, R.id.img1));
		assertEquals(asList("￥75", "￥40", R.drawable.myorder_money), sortBy(my, R.id.btn3, R.id.img3));
		assertEquals(asList("￥40", "￥75", R.drawable.down_img), sortBy(my, R.id.btn3, R.id.img3));
	}

	// ---- helpers ----

	/** My orders of tomorrow by date type (0 order date, 1 departure date). */
	private static MyOrderActivity tomorrow(String dateType) {
		// Both ends are tomorrow, so with dateType 1 every booking leaving tomorrow matches, and
		// with 0 none of today's bookings do.
		return open(MyOrderActivity.class, new Intent().putExtra("startDate", TOMORROW).putExtra("endDate", TOMORROW)
				.putExtra("dateType", dateType));
	}

	/** One view's text in every row, once the list or its empty message shows. */
	private static List<String> rows(MyOrderActivity my, int id) {
		ListView list = my.findViewById(R.id.list1);
		// Waits for either outcome of the reply: an adapter on the list, or the empty message.
		// Without an adapter getCount is 0 and nothing is added.
		await(() -> list.getAdapter() != null || my.findViewById(R.id.tvMessage).getVisibility() == View.VISIBLE);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built with a null convertView, so rows are read even when they are off
			// screen and not children of the list.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Taps a sort button: the amounts its reply lists, then the button's arrow. */
	private static List<Object> sortBy(MyOrderActivity my, int button, int image) {
		// The adapter is captured before the click because a sort reply installs a new one.
		// Waiting for a different instance keeps rows from reading the old order.
		Object before = ((ListView) my.findViewById(R.id.list1)).getAdapter();
		click(my, button);
		await(() -> ((ListView) my.findViewById(R.id.list1)).getAdapter() != before);
		List<Object> shown = new ArrayList<>(rows(my, R.id.money));
		// The arrow is identified by the resource id its drawable was created from.
		shown.add(shadowOf(((ImageView) my.findViewById(image)).getDrawable()).getCreatedFromResId());
		return shown;
	}

	/** The detail of the first order of today's list. */
	private static DetailOrderActivity detail() {
		MyOrderActivity my = open(MyOrderActivity.class);
		// Called only for its wait, since tapping row 0 needs the list loaded.
		rows(my, R.id.money);
		tapRow(my.findViewById(R.id.list1), 0);
		return follow(my, DetailOrderActivity.class);
	}

	/** Picks a day for a date button of the filter in its date dialog. */
	private static void pickDate(QueryOrderActivity query, int button, String day) {
		click(query, button);
		// The date button starts the dialog with its current text as departure_date. That intent
		// is opened here and its result handed back with receiveResult, because under Robolectric
		// the dialog's result does not reach the filter by itself.
		Intent intent = shadowOf(query).getNextStartedActivity();
		assertEquals(text(query, button), intent.getStringExtra("departure_date"));
		DateSetDialogQueryOrderActivity dialog = open(DateSetDialogQueryOrderActivity.class, intent);
		// DatePicker months count from 0, so a LocalDate month value of 3 is passed as 2.
		LocalDate d = LocalDate.parse(day);
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(d.getYear(), d.getMonthValue() - 1,
				d.getDayOfMonth());
		click(dialog, R.id.btn_ok);
		shadowOf(query).receiveResult(intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// The button must now show the chosen day in the same ISO form.
		assertEquals(day, text(query, button));
	}

	private static List<String> texts(Activity activity, int... ids) {
		List<String> texts = new ArrayList<>();
		for (int id : ids) {
			texts.add(text(activity, id));
		}
		return texts;
	}

	private static void select(QueryOrderActivity query, int spinner, int position) {
		((Spinner) query.findViewById(spinner)).setSelection(position);
		// Spinner selection callbacks are posted to the main looper, so it is idled before the
		// caller reads their effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Cancels the order on the payment summary. */
	private static void cancel(PaymentActivity pay) {
		click(pay, R.id.btnCalOrder);
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		// A confirmed cancel starts another screen; waiting for it makes sure the cancel reply is
		// handled before the next booking.
		awaitStarted(pay);
	}

	private static String passenger(DetailOrderActivity detail, int i) {
		ExpandableListView list = detail.findViewById(R.id.elGuestList);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Returns one passenger as its group text, a bar, then the first child's ticket line.
		return ((TextView) adapter.getGroupView(i, false, null, list).findViewById(R.id.tvPassenger)).getText() + "|"
				+ ((TextView) adapter.getChildView(i, 0, true, null, list).findViewById(R.id.tvTicket)).getText();
	}
}
