/*
 * Drives the common-passenger screens of a logged-in member against the test server: the list, the
 * add screen and the edit screen. The list is always reached through the personal centre's row 3.
 * rows reads each row as name and id number, and edit taps row 0. Each test starts from the seeded
 * list, which holds one passenger. Tests that change data read the result from a newly started
 * list screen, not from the one they began with.
 */
package com.garvemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvemex.app.activity.AddPassengersActivity;
import com.garvemex.app.activity.CommonPassengersActivity;
import com.garvemex.app.activity.GuestNewActivity;
import com.garvemex.app.activity.PersonalCenterActivity;
import com.garvemex.app.activity.UpdateCustInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PassengersTest extends ScreenTestBase {
	/**
	 * The seeded passenger's row as rows builds it: the name and the id number joined by one
	 * space.
	 */
	private static final String LISI = "李四 120101198505052345";

	/** The list as the personal centre's "常用乘客" row opens it. */
	private static CommonPassengersActivity listFrom(PersonalCenterActivity centre) {
		// Row 3 of the centre's list starts the passenger list, and follow returns the screen that
		// the tap started.
		tapRow(centre.findViewById(android.R.id.list), 3);
		return follow(centre, CommonPassengersActivity.class);
	}

	private static CommonPassengersActivity openList() {
		logIn(MEMBER, PASSWORD);
		return listFrom(open(PersonalCenterActivity.class));
	}

	/** "name id-card" of each row shown. */
	private static List<String> rows(CommonPassengersActivity list) {
		ListView view = list.findViewById(R.id.list1);
		List<String> rows = new ArrayList<>();
		// Each row view is built from the adapter with no recycled view, so rows off screen are
		// read too. An empty adapter gives an empty list.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			rows.add(((TextView) row.findViewById(R.id.tvPassenger)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tvIDNumber)).getText());
		}
		return rows;
	}

	private static UpdateCustInfoActivity edit(CommonPassengersActivity list) {
		tapRow(list.findViewById(R.id.list1), 0);
		return follow(list, UpdateCustInfoActivity.class);
	}

	@Test
	public void listShowsPassengersAndOpensOneForEditing() {
		CommonPassengersActivity list = openList();
		// The list is opened with the member's own name and id card as extras, and the add screen
		// receives the same pair.
		assertEquals("张三", list.getIntent().getStringExtra("etRealName"));
		assertEquals("110101199001011234", list.getIntent().getStringExtra("etIdCard"));
		assertEquals(List.of(LISI), rows(list));
		UpdateCustInfoActivity edit = edit(list);
		// The tapped passenger's ID reaches the edit screen as a string extra. The seeded one's is
		// "2".
		assertEquals("2", edit.getIntent().getStringExtra("ID"));
		assertEquals("李四", text(edit, R.id.etCustomerName));
		assertEquals("120101198505052345", text(edit, R.id.etIDNumber));
		assertEquals("13900139000", text(edit, R.id.etPhone));
		assertEquals("lisi@example.com", text(edit, R.id.etEMail));
		// The top bar works as back: clicking it finishes the list.
		click(list, R.id.topbar);
		assertTrue(list.isFinishing());
	}

	@Test
	public void addedPassengerIsListed() {
		CommonPassengersActivity list = openList();
		click(list, R.id.addPassenger);
		GuestNewActivity add = follow(list, GuestNewActivity.class);
		assertEquals("张三", add.getIntent().getStringExtra("etRealName"));
		assertEquals("110101199001011234", add.getIntent().getStringExtra("etIdCard"));
		type(add, R.id.etUserName, "王五");
		type(add, R.id.etIdCard, "130102199203033456");
		type(add, R.id.etIphone, "13700137000");
		type(add, R.id.etEmail, "wangwu@example.com");
		click(add, R.id.btnSubmit);
		awaitToast("新增用户成功");
		// Submitting starts a new list screen instead of refreshing the old one. The new screen
		// shows the added passenger after the seeded one.
		CommonPassengersActivity again = follow(add, CommonPassengersActivity.class);
		assertEquals(List.of(LISI, "王五 130102199203033456"), rows(again));
		assertTrue(add.isFinishing());
	}

	@Test
	public void editedPassengerIsSavedAndListedNextTime() {
		UpdateCustInfoActivity edit = edit(openList());
		type(edit, R.id.etCustomerName, "李小四");
		type(edit, R.id.etPhone, "13600136000");
		click(edit, R.id.btnSubmit);
		awaitToast("修改成功");
		// After saving, the edit screen goes to the personal centre, so the list is reopened from
		// there to show that the change reached the server.
		CommonPassengersActivity list = listFrom(follow(edit, PersonalCenterActivity.class));
		assertEquals(List.of("李小四 120101198505052345"), rows(list));
		assertEquals("13600136000", text(edit(list), R.id.etPhone));
	}

	@Test
	public void choosingPassengersKeepsTheMembersIdNumber() {
		logIn(MEMBER, PASSWORD);
		AddPassengersActivity add = open(AddPassengersActivity.class);
		// A non-empty id number shows that the member data reply has been handled. Only then is
		// the static userPid read.
		await(() -> text(add, R.id.tvIDNumber).length() > 0);
		assertEquals("110101199001011234", MyApplication.userPid);
	}
}
