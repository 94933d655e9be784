/*
 * Exercises the question screens of a logged-in member against the test server: the list, the
 * search screen, the ask form and the detail screen. Every screen fills from a server reply. The
 * helpers therefore wait for the list's adapter to appear, or to be replaced, before they read row
 * text. The seeded member starts with one question, SEED. Questions asked with ask are added to
 * it, and ask returns the list screen that opens after submitting. The sort test first resets two
 * static toggles on the list screen, so the order it asserts does not depend on clicks made
 * earlier in the run.
 */
package com.garvemex.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvemex.app.activity.AddQuestionActivity;
import com.garvemex.app.activity.DetailQuestionActivity;
import com.garvemex.app.activity.MainActivity;
import com.garvemex.app.activity.MyOrderActivity;
import com.garvemex.app.activity.PersonalCenterActivity;
import com.garvemex.app.activity.QueryQuestionActivity;
import com.garvemex.app.activity.QuestionActivity;
import com.garvemex.app.activity.TicketReservationActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ticketserver.TicketServer;

/** Questions: list, search, ask, detail, and the rules they rest on. */
public class QuestionsTest extends ScreenTestBase {
	/**
	 * SEED is the seeded member's only question. A and B are themes that the tests ask, and both
	 * contain the word that the searches use.
	 */
	private static final String SEED = "如何办理退票？", A = "A 改签", B = "B 改签";

	@Test
	public void questionListShowsOwnQuestionsAndLeadsToTheOtherScreens() {
		logIn(MEMBER, PASSWORD);
		PersonalCenterActivity centre = open(PersonalCenterActivity.class);
		tapRow(centre.findViewById(android.R.id.list), 4);
		QuestionActivity list = follow(centre, QuestionActivity.class);
		// A fresh member has only the seeded question.
		assertEquals(asList(SEED), loaded(list));
		assertEquals("2025-03-01 10:20:30", rowText(list, 0, R.id.etDate));
		// Each assertStarts clicks a control, checks which screen it started and returns that
		// intent.
		assertStarts(list, R.id.btn2, QueryQuestionActivity.class);
		assertStarts(list, R.id.addPassenger, AddQuestionActivity.class);
		assertStarts(list, R.id.etHome, MainActivity.class);
		assertStarts(list, R.id.etCpyd, TicketReservationActivity.class);
		assertStarts(list, R.id.etCenter, PersonalCenterActivity.class);
		// my orders carries the orderquery reply
		assertTrue(assertStarts(list, R.id.etMyOrder, MyOrderActivity.class).getStringExtra("result")
				.contains("resultList"));
		assertOnlyBackCloses(list);
	}

	@Test
	public void aQuestionTappedAfterTheServerDroppedTheSessionLeavesTheListOpen() {
		logIn(MEMBER, PASSWORD);
		QuestionActivity list = open(QuestionActivity.class);
		loaded(list);
		server.stop(); // the server restarts and forgets the session: the detail reply has no tQuestion
		// The new server is started on the port from the app's server_url string, so the app's
		// requests reach it without change.
		server = TicketServer.start(Uri.parse(list.getString(R.string.server_url)).getPort());
		tapRow(list.findViewById(R.id.list1), 0);
		click(list, R.id.btn1); // requests run in turn: once this reply shows, the detail reply has come
		await(() -> list.findViewById(R.id.tvMessage).getVisibility() == View.VISIBLE);
		// The list stays open: the row tap started no screen.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void searchOpensTheListFilteredByTheTypedTheme() {
		logIn(MEMBER, PASSWORD);
		QuestionActivity list = open(QuestionActivity.class);
		loaded(list);
		click(list, R.id.btn2);
		QueryQuestionActivity query = follow(list, QueryQuestionActivity.class);
		type(query, R.id.etQuestion, "改签");
		click(query, R.id.btnQuery);
		// The query screen finishes as soon as it starts the filtered list.
		assertTrue(query.isFinishing());
		QuestionActivity found = follow(query, QuestionActivity.class);
		// the member's only question is about refunds: none matches, the empty message shows
		await(() -> found.findViewById(R.id.tvMessage).getVisibility() == View.VISIBLE);
		assertEquals("暂无问题", text(found, R.id.tvMessage));
		// With no rows, the list view is hidden and the message is shown in its place.
		assertEquals(View.GONE, found.findViewById(R.id.list1).getVisibility());
	}

	@Test
	public void askFillsTheMemberInOnceHisDataArrivesThenSavesAndShowsTheList() {
		logIn(MEMBER, PASSWORD);
		QuestionActivity list = open(QuestionActivity.class);
		loaded(list);
		click(list, R.id.addPassenger);
		AddQuestionActivity add = follow(list, AddQuestionActivity.class);
		// The user name is present as soon as the screen opens. The other member fields wait for a
		// reply.
		assertEquals(MEMBER, text(add, R.id.etUserName));
		// filled from the detailPersonalData reply, so only after it came back
		await(() -> "13800138000".equals(text(add, R.id.etPhone)));
		assertEquals("张三", text(add, R.id.etTrueName));
		assertEquals("zhangsan01@example.com", text(add, R.id.etEmail));
		type(add, R.id.etQuestion, A);
		type(add, R.id.editInfo, "想改到后天，怎么办？");
		click(add, R.id.btnSubmit);
		awaitToast("新增成功");
		QuestionActivity after = follow(add, QuestionActivity.class);
		assertTrue(add.isFinishing());
		// Only membership is checked, so the order of the new question and the seeded one does not
		// matter here.
		assertTrue(loaded(after).containsAll(asList(A, SEED)));
	}

	@Test
	public void detailShowsTheQuestionAndItsAnswer() {
		logIn(MEMBER, PASSWORD);
		DetailQuestionActivity detail = detail(open(QuestionActivity.class), SEED);
		assertEquals(SEED, text(detail, R.id.etTitle));
		assertEquals("买错了日期，想退票，应该怎么办理？", text(detail, R.id.etInfo));
		assertEquals("订单问题", text(detail, R.id.etType));
		// The date fields are compared after trim, so whitespace around the day is ignored.
		assertEquals("2025-03-01", text(detail, R.id.etDate).trim());
		assertEquals("请在发车前持身份证到车站售票窗口办理退票，按规定收取退票费。", text(detail, R.id.etResult));
		assertEquals("2025-03-01", text(detail, R.id.etResultDate).trim());
	}

	@Test
	public void sortsToggleBetweenAscendingAndDescendingAndKeepTheTheme() throws Exception {
		for (String name : new String[] {"sortTitle", "sortDate"}) { // static toggles: start from "0"
			// The toggles are private static fields, so they are reached by reflection and set
			// with a null target.
			Field toggle = QuestionActivity.class.getDeclaredField(name);
			toggle.setAccessible(true);
			toggle.set(null, "0");
		}
		logIn(MEMBER, PASSWORD);
		ask(A, 0);
		// The server clock moves one minute forward, so B is stamped later than A and the date
		// sort has a fixed order.
		server.advanceClock(60000);
		QuestionActivity list = ask(B, 0);
		loaded(list);
		// btn1 sorts by title. The first click ascends: A and B begin with Latin letters, which
		// come before SEED's first character. The second click reverses the order.
		assertEquals(asList(A, B, SEED), sortBy(list, R.id.btn1));
		assertEquals(asList(SEED, B, A), sortBy(list, R.id.btn1));
		// btn3 sorts by date. SEED is oldest, then A, then B one minute later. Again the second
		// click reverses the order.
		assertEquals(asList(SEED, A, B), sortBy(list, R.id.btn3));
		assertEquals(asList(B, A, SEED), sortBy(list, R.id.btn3));
		// a list searched by theme stays filtered when sorted
		QuestionActivity found = open(QuestionActivity.class, new Intent().putExtra("theme", "改签"));
		loaded(found);
		// Both buttons were clicked twice above, so both toggles are back in their first state. A
		// and B ascend under either sort, and SEED stays out because its theme lacks the word.
		assertEquals(asList(A, B), sortBy(found, R.id.btn1));
		assertEquals(asList(A, B), sortBy(found, R.id.btn3));
	}

	@Test
	public void askRefusesEachEmptyField() {
		logIn(MEMBER, PASSWORD);
		AddQuestionActivity add = open(AddQuestionActivity.class);
		// Waits for the member data reply first, so the fields it fills cannot overwrite the
		// blanks typed below.
		await(() -> !text(add, R.id.etTrueName).isEmpty());
		// Fields are refused in this order: theme, content, real name, user name. Each step fills
		// the field refused before and blanks the next one.
		click(add, R.id.btnSubmit);
		assertEquals("主题不能为空！", toast());
		type(add, R.id.etQuestion, A);
		click(add, R.id.btnSubmit);
		assertEquals("内容不能为空", toast());
		type(add, R.id.editInfo, "内容");
		type(add, R.id.etTrueName, "");
		click(add, R.id.btnSubmit);
		assertEquals("真实姓名不能为空！", toast());
		type(add, R.id.etTrueName, "张三");
		type(add, R.id.etUserName, "");
		click(add, R.id.btnSubmit);
		assertEquals("用户名不能为空！", toast());
	}

	@Test
	public void eachSpinnerTypeIsSavedAndShownBackWithItsLabel() {
		logIn(MEMBER, PASSWORD);
		// Labels in spinner order: the type saved at position i is shown back as labels[i].
		String[] labels = {"订单问题", "支付问题", "投诉建议"};
		for (int i = 0; i < labels.length; i++) {
			// Each theme carries its index, so detail finds exactly one row for it.
			DetailQuestionActivity detail = detail(ask("问题" + i, i), "问题" + i);
			assertEquals(labels[i], text(detail, R.id.etType));
			// not answered yet: no answer date
			assertEquals("", text(detail, R.id.etResultDate));
		}
	}

	/** Asks a question on the ask screen with the spinner's type at that position; returns the list it opens. */
	private static QuestionActivity ask(String theme, int type) {
		AddQuestionActivity add = open(AddQuestionActivity.class);
		await(() -> !text(add, R.id.etTrueName).isEmpty());
		type(add, R.id.etQuestion, theme);
		type(add, R.id.editInfo, "内容");
		((Spinner) add.findViewById(R.id.questionType)).setSelection(type);
		// The selection takes effect on the main looper, so the looper is idled before submit
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		click(add, R.id.btnSubmit);
		return follow(add, QuestionActivity.class);
	}

	/** Taps the row with this theme and opens the detail that the detailTQuestion reply starts. */
	private static DetailQuestionActivity detail(QuestionActivity list, String theme) {
		// The theme must be listed, since indexOf returns -1 otherwise.
		int row = loaded(list).indexOf(theme);
		tapRow(list.findViewById(R.id.list1), row);
		return follow(list, DetailQuestionActivity.class);
	}

	/** Taps a sort button and returns the themes of the list that its reply brings. */
	private static List<String> sortBy(QuestionActivity list, int button) {
		// The old adapter is kept so that the wait below ends only once the sort reply has set a
		// new one.
		ListAdapter before = ((ListView) list.findViewById(R.id.list1)).getAdapter();
		click(list, button);
		await(() -> ((ListView) list.findViewById(R.id.list1)).getAdapter() != before);
		return themes(list);
	}

	/** The themes shown, once the first reply has filled the list. */
	private static List<String> loaded(QuestionActivity list) {
		// Before the first reply the adapter is null. This helper only waits for any adapter, so
		// it suits a first load; sortBy waits for a change.
		await(() -> ((ListView) list.findViewById(R.id.list1)).getAdapter() != null);
		return themes(list);
	}

	private static List<String> themes(QuestionActivity list) {
		List<String> themes = new ArrayList<>();
		// The count comes from the adapter, so it covers every row of the reply, not just those on
		// screen.
		for (int i = 0; i < ((ListView) list.findViewById(R.id.list1)).getAdapter().getCount(); i++) {
			themes.add(rowText(list, i, R.id.etTitle));
		}
		return themes;
	}

	private static String rowText(QuestionActivity list, int row, int id) {
		ListView view = list.findViewById(R.id.list1);
		// A new row view is built on every call, with no recycled view.
		return ((TextView) view.getAdapter().getView(row, null, view).findViewById(id)).getText().toString();
	}

	private static Intent assertStarts(Activity from, int id, Class<?> cls) {
		click(from, id);
		return started(from, cls);
	}
}
