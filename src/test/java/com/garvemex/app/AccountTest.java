/*
 * Robolectric tests of the log-in, registration, forgotten-password, change-password,
 * personal-centre and personal-data screens, with MEMBER and PASSWORD as the known account. Each
 * test opens a screen and types into the fields listed in the id arrays. It then clicks and checks
 * the toast, the activity started next, whether the screen finished, and MyApplication.user.
 * follow chains screens, and logIn, captcha and personalDetail set up the state later steps need.
 */
package com.garvemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.garvemex.app.activity.*;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, forgotten password, change password, personal centre, personal data. */
public class AccountTest extends ScreenTestBase {
	/**
	 * Each array lists field ids in the order fill and submit take their values; a call must pass
	 * at least as many values as the array has ids.
	 */
	private static final int[] LOGIN = {R.id.etUserName, R.id.etPassword};
	private static final int[] REGISTER = {R.id.etUserName, R.id.etPassword, R.id.etPasswordAgain};
	private static final int[] FORGET = {R.id.etUserName, R.id.etPhone, R.id.etCode};
	private static final int[] CHANGE = {R.id.etOldPassword, R.id.etNewPassword, R.id.etConfirmNewPass};
	private static final int[] DETAIL = {R.id.etUserName, R.id.etRealName, R.id.etIdCard, R.id.etIphone};

	@Test
	public void logInOpensTheGotoScreenWithTheBooking() {
		// as the trip list sends a guest to log in before the order form
		LoginActivity login = open(LoginActivity.class, new Intent()
				.putExtra("goto", FillOrdersActivity.class.getName()).putExtra("bcbh", "BT001")
				.putExtra("fcrq", "2030-01-02").putExtra("startDepotCode", "110001"));
		// The extras put on the log-in intent must reach the goto screen unchanged.
		fill(login, LOGIN, MEMBER, PASSWORD);
		click(login, R.id.btnSubmit);
		Intent next = started(login, FillOrdersActivity.class);
		assertEquals("BT001", next.getStringExtra("bcbh"));
		assertEquals("2030-01-02", next.getStringExtra("fcrq"));
		assertEquals("110001", next.getStringExtra("startDepotCode"));
		assertEquals(MEMBER, MyApplication.user.getUserName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = open(LoginActivity.class,
				new Intent().putExtra("goto", PersonalCenterActivity.class.getName()));
		submit(login, LOGIN, "用户名不能为空!", "", PASSWORD);
		submit(login, LOGIN, "密码不能为空!", MEMBER, "");
		submit(login, LOGIN, "密码错误", MEMBER, "abc99999"); // the server's message
		// No refused attempt signs the member in, finishes the screen or starts another one.
		assertNull(MyApplication.user);
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logInAfterLogOutRefusesWrongPasswordThenCloses() {
		logIn(MEMBER, PASSWORD);
		PersonalCenterActivity centre = open(PersonalCenterActivity.class);
		answerLogOut(centre, DialogInterface.BUTTON_POSITIVE);
		LoginActivity login = follow(centre, LoginActivity.class);
		// Log-out opens log-in with no goto, so a good log-in simply closes it.
		assertNull(login.getIntent().getStringExtra("goto"));
		submit(login, LOGIN, "密码错误", MEMBER, "abc99999");
		assertNull(MyApplication.user);
		assertFalse(login.isFinishing());
		fill(login, LOGIN, MEMBER, PASSWORD);
		click(login, R.id.btnSubmit);
		// Waits for the screen to finish before checking the signed-in user.
		await(login::isFinishing);
		assertEquals(MEMBER, MyApplication.user.getUserName());
	}

	@Test
	public void registerLogsInAndOpensPersonalCentre() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.tvRegister);
		RegisterActivity register = follow(login, RegisterActivity.class);
		submit(register, REGISTER, "注册成功", "wang_5", "pass_word1", "pass_word1");
		assertEquals("wang_5", MyApplication.user.getUserName());
		started(register, PersonalCenterActivity.class);
		// Clearing the user and logging in again shows that the new account persisted.
		MyApplication.user = null;
		logIn("wang_5", "pass_word1"); // the member exists now
	}

	@Test
	public void registerRefusesBadNamesTakenNameAndBadPasswords() {
		RegisterActivity r = open(RegisterActivity.class);
		String good = "abc12345";
		// Each call fixes every earlier fault and breaks one rule. The expected toasts therefore
		// trace the screen's check order: name empty, name length, name characters, name taken,
		// then the password checks.
		submit(r, REGISTER, "用户名不能为空", "", good, good);
		// "abc12" has 5 characters and "abcdefghij123456" has 16, one outside each end of the 6-15
		// range.
		submit(r, REGISTER, "用户名为6-15个字符", "abc12", good, good);
		submit(r, REGISTER, "用户名为6-15个字符", "abcdefghij123456", good, good);
		submit(r, REGISTER, "用户名必须为6~15位数字、字母或下划线组成！", "abc-123", good, good);
		submit(r, REGISTER, "该用户名已注册！", MEMBER, good, good);
		String name = "new_user1";
		submit(r, REGISTER, "密码不能为空！", name, "", good);
		submit(r, REGISTER, "确认密码不能为空！", name, good, "");
		submit(r, REGISTER, "密码为6-15位字符！", name, "ab1", "ab1");
		submit(r, REGISTER, "两次输入密码不相同！", name, good, "abc12346");
		String combo = "密码必须为6-15位数字、字母、特殊字符组合！";
		// Letters only and digits only are both refused, so a password must mix kinds of
		// characters.
		submit(r, REGISTER, combo, name, "abcdefgh", "abcdefgh");
		submit(r, REGISTER, combo, name, "12345678", "12345678");
		assertNull(MyApplication.user);
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordFindsMatchingNameAndPhone() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.tvForgetPassword);
		ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
		submit(forget, FORGET, "找回密码成功，请注意接收短信.", MEMBER, "13800138000", captcha(forget));
		assertTrue(forget.isFinishing());
	}

	@Test
	public void forgottenPasswordRefusesEmptyFieldsWrongCodeAndWrongPhone() {
		ForgetPasswordActivity f = open(ForgetPasswordActivity.class);
		String phone = "13800138000", code = captcha(f);
		submit(f, FORGET, "用户名不能为空！", "", phone, code);
		submit(f, FORGET, "手机号码不能为空！", MEMBER, "", code);
		submit(f, FORGET, "验证码不能为空！", MEMBER, phone, "");
		// Bumps the first digit by one modulo 10 so the code surely differs: "9035" becomes
		// "0035".
		String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
		submit(f, FORGET, "验证码输入错误", MEMBER, phone, wrong);
		click(f, R.id.tvCode); // the link draws a new code: the old one no longer holds
		if (captcha(f).equals(code)) {
			click(f, R.id.tvCode); // the same digits by chance
		}
		submit(f, FORGET, "验证码输入错误", MEMBER, phone, code);
		// Even with the current code, a phone number that differs from the registered one in its
		// last digit is refused.
		submit(f, FORGET, "手机号码与注册时不一致！", MEMBER, "13800138001", captcha(f));
		assertFalse(f.isFinishing());
	}

	@Test
	public void changedPasswordWorksAtNextLogIn() {
		logIn(MEMBER, PASSWORD);
		PersonalCenterActivity centre = open(PersonalCenterActivity.class);
		// Row 2 of the centre's list opens the password change screen.
		tapRow(list(centre), 2);
		ChangePasswordActivity change = follow(centre, ChangePasswordActivity.class);
		submit(change, CHANGE, "密码修改成功！", PASSWORD, "xyz_6789", "xyz_6789");
		assertTrue(change.isFinishing());
		MyApplication.user = null;
		logIn(MEMBER, "xyz_6789");
	}

	@Test
	public void changePasswordRefusesBadInputAndWrongOldPassword() {
		logIn(MEMBER, PASSWORD);
		ChangePasswordActivity c = open(ChangePasswordActivity.class);
		String good = "xyz_6789";
		// The checks run from empty fields through length and mix of kinds to the mismatch, with
		// the wrong old password last; "xyz_6780" differs from "xyz_6789" only in its last
		// character.
		submit(c, CHANGE, "旧密码不能为空!", "", good, good);
		submit(c, CHANGE, "新密码不能为空!", PASSWORD, "", good);
		submit(c, CHANGE, "再次输入的密码不能为空!", PASSWORD, good, "");
		submit(c, CHANGE, "新密码为6-15个字符", PASSWORD, "ab1", good);
		submit(c, CHANGE, "新密码必须为6-15位数字、字母、特殊字符组合", PASSWORD, "abcdefgh", good);
		submit(c, CHANGE, "再次输入密码必须为6-15位数字、字母、特殊字符组合", PASSWORD, good, "12345678");
		submit(c, CHANGE, "确认密码与新密码不匹配，请重新输入!", PASSWORD, good, "xyz_6780");
		submit(c, CHANGE, "旧密码错误，请重新输入！", "abc99999", good, good);
		assertFalse(c.isFinishing());
		// Logging in with the original password afterwards proves that no refused attempt changed
		// it.
		MyApplication.user = null;
		logIn(MEMBER, PASSWORD); // unchanged
	}

	@Test
	public void personalCentreRowsOpenTheirScreens() {
		logIn(MEMBER, PASSWORD);
		PersonalCenterActivity centre = open(PersonalCenterActivity.class);
		ListView list = list(centre);
		// Rows 0, 2, 4 and 3 open orders, password change, questions and common passengers; row 1,
		// personal data, is reached through personalDetail.
		tapRow(list, 0);
		started(centre, MyOrderActivity.class);
		tapRow(list, 2);
		started(centre, ChangePasswordActivity.class);
		tapRow(list, 4);
		started(centre, QuestionActivity.class);
		tapRow(list, 3); // the member's name and id, then his common passengers, from the server
		Intent guests = started(centre, CommonPassengersActivity.class);
		// The passengers screen receives the member's real name and id number, plus the passenger
		// list in the result extra.
		assertEquals("张三", guests.getStringExtra("etRealName"));
		assertEquals("110101199001011234", guests.getStringExtra("etIdCard"));
		assertTrue(guests.getStringExtra("result").contains("李四"));
	}

	@Test
	public void personalCentreBottomBarBackKeyAndLogOut() {
		logIn(MEMBER, PASSWORD);
		PersonalCenterActivity centre = open(PersonalCenterActivity.class);
		click(centre, R.id.etHome);
		started(centre, FirstPageActivity.class);
		click(centre, R.id.etCpyd);
		started(centre, TicketReservationActivity.class);
		click(centre, R.id.etMyOrder);
		started(centre, MyOrderActivity.class);
		click(centre, R.id.etCenter);
		started(centre, PersonalCenterActivity.class);
		// The back key on the centre is expected to start the first page.
		centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(centre, FirstPageActivity.class);
		// Declining log-out keeps the member; confirming it clears MyApplication.user and opens
		// log-in.
		answerLogOut(centre, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MEMBER, MyApplication.user.getUserName());
		answerLogOut(centre, DialogInterface.BUTTON_POSITIVE);
		assertNull(MyApplication.user);
		started(centre, LoginActivity.class);
		// Tapping the top bar then opens the first page and finishes the centre.
		click(centre, R.id.topbar);
		started(centre, FirstPageActivity.class);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void logInThenPersonalDataShowsAndSavesTheMembersData() {
		PersonalDetailActivity detail = personalDetail();
		assertEquals(MEMBER, text(detail, R.id.etUserName));
		assertEquals("张三", text(detail, R.id.etRealName));
		assertEquals("110101199001011234", text(detail, R.id.etIdCard));
		assertEquals("13800138000", text(detail, R.id.etIphone));
		assertEquals("zhangsan01@example.com", text(detail, R.id.etEmail));
		assertEquals("北京市西城区西直门外大街1号", text(detail, R.id.etAddress));
		assertEquals("100044", text(detail, R.id.etZipCode));
		// The address is typed separately because submit fills only the four required fields.
		type(detail, R.id.etAddress, "天津市和平区1号");
		submit(detail, DETAIL, "修改成功", MEMBER, "张三", "110101199001011234", "13911112222");
		assertTrue(detail.isFinishing());
		// Reopening through the centre shows the new phone and address, so the changes were saved.
		detail = personalDetail();
		assertEquals("13911112222", text(detail, R.id.etIphone));
		assertEquals("天津市和平区1号", text(detail, R.id.etAddress));
	}

	@Test
	public void personalDataRefusesEmptyRequiredFields() {
		PersonalDetailActivity d = personalDetail();
		String pid = "110101199001011234", phone = "13800138000";
		// The required fields are checked in this order: user name, real name, id number, phone.
		submit(d, DETAIL, "用户名不能为空！", "", "张三", pid, phone);
		submit(d, DETAIL, "真实姓名不能为空！", MEMBER, "", pid, phone);
		submit(d, DETAIL, "身份证号不能为空！", MEMBER, "张三", "", phone);
		submit(d, DETAIL, "手机号码不能为空！", MEMBER, "张三", pid, "");
		assertFalse(d.isFinishing());
	}

	/** Logs in and opens personal data from the personal centre's menu. */
	private PersonalDetailActivity personalDetail() {
		// Logs in only when nobody is signed in, so a second call in one test reuses the session.
		if (MyApplication.user == null) {
			logIn(MEMBER, PASSWORD);
		}
		PersonalCenterActivity centre = open(PersonalCenterActivity.class);
		tapRow(list(centre), 1);
		return follow(centre, PersonalDetailActivity.class);
	}

	private static void answerLogOut(Activity centre, int button) {
		// The back control on the centre asks for confirmation of log-out, and button picks the
		// answer.
		click(centre, R.id.back);
		pressDialog(button);
	}

	private static ListView list(Activity a) {
		return a.findViewById(android.R.id.list);
	}

	/** The captcha digits the screen holds (and hands to its CheckAction). */
	private static String captcha(ForgetPasswordActivity f) {
		try {
			java.lang.reflect.Field field = ForgetPasswordActivity.class.getDeclaredField("checkNum");
			field.setAccessible(true);
			// Arrays.toString gives "[1, 2, 3, 4]"; removing the non-digits leaves "1234", the
			// text to type.
			return Arrays.toString((int[]) field.get(f)).replaceAll("\\D", "");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void fill(Activity a, int[] fields, String... values) {
		for (int i = 0; i < fields.length; i++) {
			// Values beyond fields.length are ignored.
			type(a, fields[i], values[i]);
		}
	}

	/** Fills the fields, submits and waits for the toast (which may repeat the last one). */
	private static void submit(Activity a, int[] fields, String toast, String... values) {
		fill(a, fields, values);
		// Clearing the recorded toasts first lets awaitToast see a toast raised by this click,
		// even when its text matches the previous one.
		ShadowToast.reset();
		click(a, R.id.btnSubmit);
		awaitToast(toast);
	}
}
