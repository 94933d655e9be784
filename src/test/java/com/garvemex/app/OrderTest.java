/*
 * Follows a booking from the order form through the payment summary and the pay screen to the pay
 * result screen. Along the way it checks the fare, insurance and passenger rules. orderForm opens
 * the form for a departure and arrival code with the named passengers, submit turns it into a
 * payment summary, and bookTrip yields a payment summary directly. The pay plugin is never
 * installed: pluginAsked stops at its install dialog, and payResult hands the pay screen a plugin
 * result. Payments and the deadline to pay come from the test server through notifyPaid and
 * advanceClock.
 */
package com.garvemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvemex.app.activity.AddPassengersActivity;
import com.garvemex.app.activity.DetailOrderActivity;
import com.garvemex.app.activity.FillOrdersActivity;
import com.garvemex.app.activity.InsAgreementActivity;
import com.garvemex.app.activity.PaySuccessActivity;
import com.garvemex.app.activity.PaymentActivity;
import com.garvemex.app.activity.PersonalDetailActivity;
import com.garvemex.app.activity.RegisterActivity;
import com.garvemex.app.activity.SpinnerDialogActivity;
import com.garvemex.app.activity.TicketReservationActivity;
import com.garvemex.app.uppayplugin.APKActivity;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class OrderTest extends ScreenTestBase {
	/**
	 * The code pair used by most tests; between them runs trip BT001, leaving tomorrow at 06:30.
	 */
	static final String BJ = "110001", TJ = "120001";

	@Test
	public void orderFormShowsTripAndPassengers() {
		logIn(MEMBER, PASSWORD);
		FillOrdersActivity form = orderForm(BJ, TJ);
		assertEquals("发车时间：" + LocalDate.now().plusDays(1) + " 06:30", text(form, R.id.tvDate));
		assertEquals("全票(35)/半票(18)/学生票(28)", text(form, R.id.tvTicket));
		assertEquals("险种:交通意外保险", text(form, R.id.tvInsPrice));
		// With no passenger chosen, submit only shows a toast.
		click(form, R.id.btnSubmit);
		assertEquals("请选择乘客！", toast());
		click(form, R.id.tvInsAgreement);
		follow(form, InsAgreementActivity.class);

		form = orderForm(BJ, TJ, "张三");
		ListView rows = form.findViewById(R.id.lvPassenger);
		View row = rows.getChildAt(0);
		assertEquals("张三", ((TextView) row.findViewById(R.id.tvPassenger)).getText().toString());
		assertEquals("全票", selected(row, R.id.spTicketType));
		assertEquals("否", selected(row, R.id.spWithTheChildren));
		assertEquals("5", selected(row, R.id.spPassengerInsurance));
		// The 40 is the full fare of 35 plus the default insurance of 5.
		assertEquals("总票数:1 总价:40元", total(form));
		// Tapping a row opens the spinner dialog screen instead of selecting the row.
		tapRow(rows, 0);
		follow(form, SpinnerDialogActivity.class);
		row.findViewById(R.id.imgDelete).performClick();
		assertEquals("确定要删除吗？", dialogMessage());
		// Cancelling the delete question keeps the row; confirming it removes the row and the
		// total drops to zero.
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, rows.getCount());
		row.findViewById(R.id.imgDelete).performClick();
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows.getCount());
		assertEquals("总票数:0 总价:0元", total(form));
	}

	@Test
	public void newMemberIsAskedToCompleteProfile() {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.etUserName, "wangwu01");
		type(register, R.id.etPassword, "abc12345");
		type(register, R.id.etPasswordAgain, "abc12345");
		click(register, R.id.btnSubmit);
		await(() -> MyApplication.user != null);
		awaitStarted(register);
		FillOrdersActivity form = orderForm(BJ, TJ);
		// A newly registered member has only a user name, so the form asks to open the profile.
		// Yes opens the profile with that name, and the form finishes, possibly later, hence the
		// await.
		await(() -> "资料不全，请访问个人资料进行修改,确定要跳转吗？".contentEquals(dialogMessage()));
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("wangwu01", follow(form, PersonalDetailActivity.class).getIntent().getStringExtra("etUserName"));
		await(form::isFinishing);
	}

	@Test
	public void choosePassengersListsMemberAndCommonPassengers() {
		logIn(MEMBER, PASSWORD);
		FillOrdersActivity form = orderForm(BJ, TJ, "李四", "张三");
		ListView rows = form.findViewById(R.id.lvPassenger);
		assertEquals(2, rows.getCount());
		assertTrue(total(form).startsWith("总票数:2 "));
		// back on the chooser, the member is still ticked, the common passenger listed
		click(form, R.id.btnAddPassengers);
		AddPassengersActivity add = follow(form, AddPassengersActivity.class);
		ListView guests = add.findViewById(R.id.lvCustomerInfo);
		// The member's own checkbox sits outside the list and must still be ticked from the
		// earlier choice. The list holds only common passengers, here just one.
		await(() -> guests.getAdapter() != null && ((CheckBox) add.findViewById(R.id.cbCustomerName)).isChecked());
		assertEquals("张三", text(add, R.id.cbCustomerName));
		assertEquals("110101199001011234", text(add, R.id.tvIDNumber));
		assertEquals(1, guests.getCount());
		View guest = guests.getAdapter().getView(0, null, guests);
		assertEquals("李四", ((TextView) guest.findViewById(R.id.cbCustomerName)).getText().toString());
		assertEquals("120101198505052345", ((TextView) guest.findViewById(R.id.tvIDNumber)).getText().toString());
	}

	@Test
	public void paymentSummaryPreviewsOrderAndCancelsIt() {
		logIn(MEMBER, PASSWORD);
		PaymentActivity pay = bookTrip("张三");
		// Order numbers are a D followed by 17 digits.
		assertTrue(text(pay, R.id.tvOrderNo).matches("D\\d{17}"));
		assertEquals("北京六里桥站-天津西站", text(pay, R.id.tvSite));
		assertEquals("BT001", text(pay, R.id.tvShift));
		assertEquals("40", text(pay, R.id.tvOrderAmount));
		assertEquals("35", text(pay, R.id.tvTicketAmount));
		assertEquals("5", text(pay, R.id.tvInsuranceAmount));
		assertEquals("张三(110101199001011234)|座位:01  票价:35元  全票  不携童  保险:5元", passenger(pay, 0));
		// The new-user popup is the application's latest popup window; the 5 of insurance inside
		// the 40 is its gift.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("已享受新用户优惠，购票即送 5元保险！",
				((TextView) popup.getContentView().findViewById(R.id.tvMessage)).getText().toString());
		// The countdown starts from 15 minutes to pay, so just after booking it reads 14 minutes
		// and fifty-some seconds.
		await(() -> text(pay, R.id.tvTimeLimit).matches("付款时限:请在 14分5\\d 秒 内完成支付,否则系统将自动作废订单!"));

		click(pay, R.id.btnCalOrder);
		assertEquals("你确定取消订单吗？", dialogMessage());
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		awaitToast("取消订单成功!");
		follow(pay, TicketReservationActivity.class);
		// only the first order is a new user's
		bookTrip("张三");
		// A second booking must not open a new popup, so the latest one is still the first.
		assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void payScreenGetsTradeNumberAndOpensPayResult() {
		logIn(MEMBER, PASSWORD);
		APKActivity apk = pluginAsked(bookTrip("张三"));
		assertEquals("北京六里桥站-天津西站", text(apk, R.id.tvSite));
		assertEquals("40元", text(apk, R.id.tvOrderAmount));
		// Declining the install only shows a toast; the plugin result is then delivered by hand.
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		awaitToast("此环境无法安装银联支付控件");
		PaySuccessActivity result = payResult(apk, "success");
		assertEquals("支付成功！", result.getIntent().getStringExtra("msg"));
	}

	@Test
	public void payResultShowsIssuedTicket() throws IOException {
		logIn(MEMBER, PASSWORD);
		PaymentActivity pay = bookTrip("张三");
		String orderNo = text(pay, R.id.tvOrderNo);
		PaySuccessActivity result = payResult(pluginAsked(pay), "success");
		notifyPaid(orderNo);
		// The issued ticket appears on the result screen's next try, 2 s later, with an 8 digit
		// get number and a 6 digit password.
		idleFor(2000);
		await(() -> "购票成功".equals(text(result, R.id.title)));
		assertEquals(orderNo, text(result, R.id.tvOrderNO));
		assertEquals("BT001", text(result, R.id.textView5));
		assertEquals("40", text(result, R.id.textView8));
		assertTrue(text(result, R.id.textView1).matches("\\d{8}"));
		assertTrue(text(result, R.id.textView2).matches("\\d{6}"));
	}

	// ---- rules ----

	@Test
	public void insuranceMovesFormTotalAndKindsReachTheOrder() {
		logIn(MEMBER, PASSWORD);
		FillOrdersActivity form = orderForm(BJ, TJ, "张三");
		View row = ((ListView) form.findViewById(R.id.lvPassenger)).getChildAt(0);
		// insurance 否, 10, 3 on a 35 ticket
		select(row, R.id.spPassengerInsurance, 0);
		// Worked totals: 35 + 0 = 35, then 35 + 10 = 45, then 35 + 3 = 38.
		assertEquals("总票数:1 总价:35元", total(form));
		select(row, R.id.spPassengerInsurance, 3);
		assertEquals("总票数:1 总价:45元", total(form));
		select(row, R.id.spPassengerInsurance, 1);
		assertEquals("总票数:1 总价:38元", total(form));
		// A half fare with a child makes the order 18 plus insurance 3, so 21.
		select(row, R.id.spTicketType, 1);
		select(row, R.id.spWithTheChildren, 1);
		PaymentActivity pay = submit(form);
		assertEquals("21", text(pay, R.id.tvOrderAmount));
		assertEquals("3", text(pay, R.id.tvInsuranceAmount));
		assertEquals("张三(110101199001011234)|座位:01  票价:18元  半票  携童  保险:3元", passenger(pay, 0));
	}

	@Test
	@Config(qualifiers = "h1000dp") // every passenger row laid out
	public void eachRowKeepsItsChoicesAndTheFormShowsWhatTheOrderCosts() {
		logIn(MEMBER, PASSWORD);
		FillOrdersActivity form = orderForm(BJ, TJ, "张三", "李四");
		ListView rows = form.findViewById(R.id.lvPassenger);
		// getChildAt reaches only rows the list has laid out; the h1000dp screen leaves room for
		// both.
		View first = rows.getChildAt(0), second = rows.getChildAt(1);
		assertEquals("总票数:2 总价:80元", total(form));
		select(first, R.id.spTicketType, 1);
		select(first, R.id.spWithTheChildren, 1);
		select(first, R.id.spPassengerInsurance, 3);
		// Changing the first row must leave the second at its defaults.
		assertEquals("全票", selected(second, R.id.spTicketType));
		assertEquals("否", selected(second, R.id.spWithTheChildren));
		assertEquals("5", selected(second, R.id.spPassengerInsurance));
		assertEquals("总票数:2 总价:68元", total(form)); // 18 + 10, 35 + 5
		PaymentActivity pay = submit(form);
		assertEquals("68", text(pay, R.id.tvOrderAmount));
		assertTrue(passenger(pay, 0).endsWith("票价:18元  半票  携童  保险:10元"));
		assertTrue(passenger(pay, 1).endsWith("票价:35元  全票  不携童  保险:5元"));

		// TB201 sells no insurance: the fares alone, also after a delete
		form = orderForm(TJ, "110003", "张三", "李四");
		rows = form.findViewById(R.id.lvPassenger);
		// Two full fares of 38 make 76; a half fare on the first row gives 19 + 38 = 57.
		assertEquals("总票数:2 总价:76元", total(form));
		select(rows.getChildAt(0), R.id.spTicketType, 1);
		assertEquals("总票数:2 总价:57元", total(form));
		rows.getChildAt(1).findViewById(R.id.imgDelete).performClick();
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		String shown = total(form);
		// After the delete, the total shown must equal the summary's order amount.
		assertEquals(shown, "总票数:1 总价:" + text(submit(form), R.id.tvOrderAmount) + "元");
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void aRowKeepsItsChoicesWhenTheListRebinds() {
		logIn(MEMBER, PASSWORD);
		FillOrdersActivity form = orderForm(BJ, TJ, "张三", "李四");
		ListView rows = form.findViewById(R.id.lvPassenger);
		select(rows.getChildAt(0), R.id.spTicketType, 1);
		select(rows.getChildAt(0), R.id.spPassengerInsurance, 0);
		// Deleting the second row rebinds the list. The first row must keep half fare and no
		// insurance, leaving 18 both in the form and on the order.
		rows.getChildAt(1).findViewById(R.id.imgDelete).performClick();
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("半票", selected(rows.getChildAt(0), R.id.spTicketType));
		assertEquals("否", selected(rows.getChildAt(0), R.id.spPassengerInsurance));
		assertEquals("总票数:1 总价:18元", total(form));
		assertEquals("18", text(submit(form), R.id.tvOrderAmount));
	}

	@Test
	public void kindsNotSoldCannotBeChosen() {
		logIn(MEMBER, PASSWORD);
		// BS101 sells no student tickets
		FillOrdersActivity form = orderForm("110002", "130001", "张三");
		assertEquals("全票(98)/半票(49)/学生票(不售)", text(form, R.id.tvTicket));
		View row = ((ListView) form.findViewById(R.id.lvPassenger)).getChildAt(0);
		// Position 2, the student kind, is not sold on this trip, so the spinner falls back to
		// full fare; position 1 is accepted.
		select(row, R.id.spTicketType, 2);
		assertEquals("全票", selected(row, R.id.spTicketType));
		select(row, R.id.spTicketType, 1);
		assertEquals("半票", selected(row, R.id.spTicketType));
		// TB201 sells no insurance
		form = orderForm(TJ, "110003", "张三");
		// With no insurance for sale, the price line and agreement link are hidden, and the
		// insurance spinner stays on 否 whatever is chosen.
		assertEquals(View.GONE, form.findViewById(R.id.tvInsPrice).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.tvInsAgreement).getVisibility());
		row = ((ListView) form.findViewById(R.id.lvPassenger)).getChildAt(0);
		assertEquals("否", selected(row, R.id.spPassengerInsurance));
		select(row, R.id.spPassengerInsurance, 3);
		assertEquals("否", selected(row, R.id.spPassengerInsurance));
		// A student ticket on this trip costs 30 with nothing for insurance.
		select(row, R.id.spTicketType, 2);
		PaymentActivity pay = submit(form);
		assertEquals("30", text(pay, R.id.tvOrderAmount));
		assertEquals("0", text(pay, R.id.tvInsuranceAmount));
	}

	@Test
	public void atMostFivePassengersPerOrder() throws IOException {
		logIn(MEMBER, PASSWORD);
		// four more common passengers: five with 李四
		for (int i = 2; i <= 5; i++) {
			// Each post adds a common passenger whose id ends in that passenger's number.
			post("/com/yxd/pris/openapi/newTCommonguest.action", "cgName=guest" + i + "&cgPid=11010119900101000" + i);
		}
		FillOrdersActivity form = orderForm(BJ, TJ);
		click(form, R.id.btnAddPassengers);
		AddPassengersActivity add = follow(form, AddPassengersActivity.class);
		ListView guests = add.findViewById(R.id.lvCustomerInfo);
		await(() -> text(add, R.id.cbCustomerName).length() > 0 && guests.getAdapter() != null);
		((CheckBox) add.findViewById(R.id.cbCustomerName)).setChecked(true);
		for (int i = 0; i < 5; i++) {
			// Each guest row is built with a null convertView and its checkbox clicked to tick it.
			guests.getAdapter().getView(i, null, guests).findViewById(R.id.cbCustomerName).performClick();
		}
		click(add, R.id.btn_ok);
		assertEquals("超出每次购票张数，每次最多购买5张！", toast());
		assertTrue(add.isFinishing());
		assertNull(shadowOf(add).getNextStartedActivity());

		// Five passengers, the member among them, are accepted.
		form = orderForm(BJ, TJ, "张三", "李四", "guest2", "guest3", "guest4");
		assertEquals(5, ((ListView) form.findViewById(R.id.lvPassenger)).getCount());
		assertTrue(total(form).startsWith("总票数:5 "));
	}

	@Test
	public void countdownShowsTimeLeftToPay() {
		logIn(MEMBER, PASSWORD);
		PaymentActivity pay = bookTrip("张三");
		// about 1 min 8 s left
		server.advanceClock(15 * 60000 - 68000);
		// 832000 ms pass, leaving 68 s before the 15 minute limit. The same order's intent opened
		// again gives a screen whose countdown starts from the new clock.
		PaymentActivity later = open(PaymentActivity.class, new Intent(pay.getIntent()));
		await(() -> text(later, R.id.tvTimeLimit).startsWith("付款时限:请在 01分"));
		assertTrue(text(later, R.id.tvTimeLimit), text(later, R.id.tvTimeLimit).matches("付款时限:请在 01分0\\d 秒.*"));
		// time's up: no time left, the order is void
		server.advanceClock(68000);
		PaymentActivity expired = open(PaymentActivity.class, new Intent(pay.getIntent()));
		await(() -> text(expired, R.id.tvTicketAmount).length() > 0);
		// Past the limit the countdown line stays empty once the amounts load, and cancel is
		// refused because the order is no longer unpaid.
		await(() -> text(expired, R.id.tvTimeLimit).isEmpty());
		click(expired, R.id.btnCalOrder);
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		awaitToast("该订单不是未支付订单，不能取消！");
	}

	@Test
	public void pluginResultsFailAndCancelTakeTheirPaths() {
		logIn(MEMBER, PASSWORD);
		PaymentActivity pay = bookTrip("张三");
		String orderNo = text(pay, R.id.tvOrderNo);
		APKActivity apk = pluginAsked(pay);
		// A fail result shows a dialog, and its negative button opens the pay result screen.
		shadowOf(apk).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
		assertEquals("支付失败！", dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		follow(apk, PaySuccessActivity.class);
		// A cancel result instead opens the detail of the same order, still in state 001001.
		shadowOf(apk).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
		assertEquals("用户取消了支付", dialogMessage());
		pressDialog(DialogInterface.BUTTON_NEGATIVE);
		DetailOrderActivity detail = follow(apk, DetailOrderActivity.class);
		assertEquals(orderNo, detail.getIntent().getStringExtra("etOrderNo"));
		assertEquals("001001", detail.getIntent().getStringExtra("etOrderState"));
		// the gateway declines
		Map<String, String> tn = apk.getTN(orderNo, "4000", "20250101120000");
		assertEquals("系统出错", tn.get("msg"));
		assertFalse(tn.containsKey("tn"));
		assertEquals("退款失败", apk.RefundResult(orderNo, "4000", "20250101120000", "123").get("msg"));
	}

	@Test
	public void payResultPollsUntilFinalStateOrWarns() throws IOException {
		logIn(MEMBER, PASSWORD);
		PaymentActivity pay = bookTrip("张三");
		String orderNo = text(pay, R.id.tvOrderNo);
		APKActivity apk = pluginAsked(pay);
		// no payment: five tries, then the warning
		PaySuccessActivity waiting = payResult(apk, "success");
		// Four tries, and the fifth after another 2 s idle, all find no payment, so the title
		// turns to the warning.
		fourTries();
		idleFor(2000);
		await(() -> "未获取到交易号！".equals(text(waiting, R.id.title)));
		assertTrue(text(waiting, R.id.tvTips).startsWith("警告：当前网络不稳定"));
		assertEquals(orderNo, text(waiting, R.id.tvOrderNO));
		// paid after the time to pay: the ticket fails
		server.advanceClock(16 * 60000);
		notifyPaid(orderNo);
		PaySuccessActivity failed = payResult(apk, "success");
		idleFor(2000);
		await(() -> "购票失败".equals(text(failed, R.id.title)));
		assertTrue(text(failed, R.id.tvTips).startsWith("友情提示:订单支付超时，购票失败！"));
		assertEquals(View.GONE, failed.findViewById(R.id.linearLayout1).getVisibility());
	}

	@Test
	public void payResultShowsTheFinalStateThatTheFifthTryFinds() throws IOException {
		logIn(MEMBER, PASSWORD);
		PaymentActivity pay = bookTrip("张三");
		String orderNo = text(pay, R.id.tvOrderNo);
		PaySuccessActivity result = payResult(pluginAsked(pay), "success");
		// The payment arrives after four tries, so only the fifth and last try can see the issued
		// ticket.
		fourTries();
		notifyPaid(orderNo);
		idleFor(2000);
		await(() -> text(result, R.id.title).length() > 0);
		assertEquals("购票成功", text(result, R.id.title));
	}

	// ---- helpers ----

	/** From the payment summary to the pay screen and its submit: the plugin's install dialog shows. */
	private static APKActivity pluginAsked(PaymentActivity pay) {
		click(pay, R.id.btnPayment);
		APKActivity apk = follow(pay, APKActivity.class);
		click(apk, R.id.btnSubmit);
		// The install dialog shows only after the trade number reply for the order, so waiting for
		// it also waits for that reply.
		await(() -> "完成购买需要安装银联支付控件，是否安装？".contentEquals(dialogMessage()));
		return apk;
	}

	/** Lets the pay result screen make its first four tries; each reply sets up the next try, 2 s ahead. */
	private static void fourTries() {
		// i runs 1 to 4, four rounds. Idling 2 s lets the scheduled try fire. The wait then holds
		// until its reply has posted the next try more than 1 s beyond now, so the next idle
		// reaches it.
		for (int i = 1; i < 5; i++) {
			idleFor(2000);
			await(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
					> SystemClock.uptimeMillis() + 1000);
		}
	}

	/** Delivers the plugin's result to the pay screen; returns the pay result screen it opens. */
	private static PaySuccessActivity payResult(APKActivity apk, String result) {
		// Every call uses request code 10 and RESULT_OK; the result name goes in the pay_result
		// extra.
		shadowOf(apk).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", result));
		return follow(apk, PaySuccessActivity.class);
	}

	private static String total(FillOrdersActivity form) {
		// Runs of whitespace collapse to one space, so "总票数:1   总价:40元" compares as "总票数:1
		// 总价:40元".
		return text(form, R.id.tvTotalPrice).replaceAll("\\s+", " ");
	}

	private static String selected(View row, int spinner) {
		// String.valueOf turns an empty selection into "null" instead of throwing.
		return String.valueOf(((Spinner) row.findViewById(spinner)).getSelectedItem());
	}

	private static void select(View row, int spinner, int position) {
		((Spinner) row.findViewById(spinner)).setSelection(position);
		// Idles the main looper so the posted selection callback updates the total before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A passenger of the order preview: "name(id)|ticket line". */
	private static String passenger(PaymentActivity pay, int i) {
		ExpandableListView list = pay.findViewById(R.id.elvCustomerInfo);
		View group = list.getExpandableListAdapter().getGroupView(i, false, null, list);
		View child = list.getExpandableListAdapter().getChildView(i, 0, true, null, list);
		return ((TextView) group.findViewById(R.id.tvPassenger)).getText() + "|"
				+ ((TextView) child.findViewById(R.id.tvTicket)).getText();
	}
}
