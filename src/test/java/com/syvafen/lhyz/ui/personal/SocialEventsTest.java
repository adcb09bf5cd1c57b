/*
 * Drives the event screens through Robolectric. Each test starts a screen, waits until its list or
 * text fills, then follows the flow by taking the next started intent and starting that activity
 * itself. A result from a child screen goes back to its caller through
 * shadowOf(...).receiveResult, so the caller reacts as it would after a real return. Assertions
 * check both what the screens show and what the store now holds under "zhaoji" and "comments". The
 * view helpers are the static ones from SocialFriendsTest.
 */
package com.syvafen.lhyz.ui.personal;

import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.click;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.confirm;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.idle;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.intent;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.list;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.opened;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.popup;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.pullUp;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.row;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.rows;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.rowsText;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.store;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.text;
import static com.syvafen.lhyz.ui.personal.SocialFriendsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.personal.event.AddEventActivity;
import com.syvafen.lhyz.ui.personal.event.EventDetailActivity;
import com.syvafen.lhyz.ui.personal.event.EventFriendsActivity;
import com.syvafen.lhyz.ui.personal.event.EventListActivity;
import com.syvafen.lhyz.ui.personal.event.JoinEventActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/**
 * Events ("召集") of the personal centre against the stand-in: one's own and the friends' lists,
 * publishing with the form's checks, the detail with its comments and joined friends, closing,
 * joining and quitting (counts change), JoinEventActivity's checks.
 */
public class SocialEventsTest extends AppTestCase {

	/**
	 * The tests pass "me" for the user's own events and "friend" for friends' events.
	 */
	private static EventListActivity eventList(String type) {
		return start(EventListActivity.class, intent(EventListActivity.class).putExtra("event_type", type));
	}

	/**
	 * The row helpers skip the list's header rows, so index 0 is the first event.
	 */
	private static ListView events(Activity activity) {
		return list(activity, R.id.event_listview);
	}

	/** Opens row i of the list in EventDetailActivity and waits for its detail. */
	private static EventDetailActivity openDetail(Activity activity, ListView list, int i) {
		row(list, i).performClick();
		// The row's click listener starts the detail screen, but Robolectric only records that
		// intent, so the test starts the activity from it.
		EventDetailActivity detail = start(EventDetailActivity.class, nextStarted(activity));
		// The title view is looked up again on every poll and must also hold text, because the
		// detail fills in only after its load returns.
		waitUntil(() -> detail.findViewById(R.id.event_title_textview) != null
				&& text(detail, R.id.event_title_textview).length() > 0);
		return detail;
	}

	@Test
	public void publishingAnEventChecksTheFormAndAddsItToMyList() {
		login(PHONE, PASSWORD);
		EventListActivity activity = eventList("me");
		ListView events = events(activity);
		// The logged-in user owns one event before this test publishes another.
		waitUntil(() -> rows(events) == 1);
		assertTrue(rowsText(events).contains("周日一起爬山\n召集人\t\t小杨\n开始时间\t\t2026-05-17"));

		click(activity, R.id.common_title_right);
		Intent adding = nextStarted(activity);
		AddEventActivity add = start(AddEventActivity.class, adding);
		// Each save with a field still missing keeps the form open and names the next missing
		// field. The order is title, count, start time, then content.
		click(add, R.id.common_title_right);
		assertEquals("请输入召集标题", lastToast());
		type(add, R.id.title_edittext, "周五晚上夜跑");
		click(add, R.id.common_title_right);
		assertEquals("请输入召集人数", lastToast());
		type(add, R.id.number_edittext, "5");
		click(add, R.id.common_title_right);
		assertEquals("请选择开始时间", lastToast());
		// The date opens an AlertDialog picker. Its positive button accepts the date it shows, so
		// only the shape of the result is asserted.
		click(add, R.id.date_textview);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the picker's callback write the date into date_textview before the test reads it.
		idle();
		String date = text(add, R.id.date_textview);
		assertTrue(date.matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
		click(add, R.id.common_title_right);
		assertEquals("请选择召集内容", lastToast());
		type(add, R.id.content_edittext, "晚上八点体育馆门口集合，跑五公里。");
		click(add, R.id.common_title_right);
		waitUntil(add::isFinishing);
		// A successful save finishes with result code 1000. The same code is handed to the list
		// below.
		assertEquals(1000, shadowOf(add).getResultCode());

		// Handing back the result makes the list load again, so the new event appears as row 0
		// above the one already there.
		shadowOf(activity).receiveResult(adding, 1000, null);
		waitUntil(() -> rows(events) == 2);
		assertTrue(shownText(row(events, 0)).startsWith("周五晚上夜跑\n召集人\t\t小杨"));
		// Index 0 of "zhaoji" is the event just published. Its display value is 10 because no
		// visibility option was touched on the form.
		JsonObject event = store().list("zhaoji").get(0).getAsJsonObject();
		assertEquals("5|" + date + "|10", Store.str(event, "limitnum") + "|" + Store.str(event, "start_time") + "|"
				+ Store.str(event, "display"));
	}

	@Test
	public void myEventShowsItsFirstCommentsAndJoinedFriendsAndCloses() {
		login(PHONE, PASSWORD);
		EventListActivity activity = eventList("me");
		ListView events = events(activity);
		waitUntil(() -> rows(events) == 1);
		EventDetailActivity detail = openDetail(activity, events, 0);
		// The seeded event starts at 10 in the first counter and 1 in the joined counter.
		assertEquals("10|1", text(detail, R.id.event_call_num_textview) + "|" + text(detail, R.id.event_join_num_textview));

		// Comments are posted one at a time. Each send waits for its record under target
		// "event:602" and for the success toast, so no send overlaps the one before.
		for (int i = 1; i <= 4; i++) {
			type(detail, R.id.send_comment_edittext, "第" + i + "条评论");
			click(detail, R.id.send_button);
			// The lambda needs an effectively final copy of the loop counter.
			int posted = i;
			waitUntil(() -> store().filter("comments", "target", "event:602").size() == posted
					&& "评论成功".equals(lastToast()));
		}
		ListView comments = (ListView) detail.findViewById(R.id.event_comment_listview);
		// Four comments exist, but the detail shows three, and the last one posted is among them.
		waitUntil(() -> rows(comments) == 3 && rowsText(comments).contains("第4条评论"));
		// (?s) lets .* span line breaks. The first row starts with the commenter's name, one more
		// line, then the reply action.
		assertTrue(rowsText(comments).matches("(?s)小杨\n[^\n]*\n回复\n.*"));

		click(detail, R.id.join_view);
		// The joined view opens a list of the people who joined, with each person's phone number.
		EventFriendsActivity friends = start(EventFriendsActivity.class, nextStarted(detail));
		ListView joined = list(friends, R.id.event_friends_listview);
		assertEquals("小林\n电话：13700000061\n", rowsText(joined));

		// On one's own event the title button closes it after the confirm dialog. The store then
		// marks 602 with closed "1", and a freshly started "me" list no longer shows it.
		click(detail, R.id.common_title_right);
		confirm();
		waitUntil(detail::isFinishing);
		assertEquals("1", Store.str(store().byId("zhaoji", "602"), "closed"));
		ListView after = events(eventList("me"));
		waitUntil(() -> rows(after) == 0 && !rowsText(after).contains("周日一起爬山"));
	}

	@Test
	public void joiningAndQuittingAFriendsEventChangeItsCount() {
		login(PHONE, PASSWORD);
		EventListActivity activity = eventList("friend");
		ListView events = events(activity);
		waitUntil(() -> rows(events) == 1);
		assertTrue(rowsText(events).startsWith("周末环湖骑行\n召集人\t\t小林"));
		EventDetailActivity detail = openDetail(activity, events, 0);
		assertEquals("2|1", text(detail, R.id.event_call_num_textview) + "|" + text(detail, R.id.event_join_num_textview));

		// On a friend's event the title button opens a popup with a single action. It reads 参加
		// before the user joins and 退出 after.
		click(detail, R.id.common_title_right);
		View join = popup(R.id.content_view);
		assertEquals("参加", ((TextView) join).getText().toString());
		join.performClick();
		Intent joining = nextStarted(detail);
		JoinEventActivity form = start(JoinEventActivity.class, joining);
		type(form, R.id.username_edittext, "小杨");
		type(form, R.id.telphone_edittext, PHONE);
		click(form, R.id.send_button);
		waitUntil(form::isFinishing);
		// The form's own result code and intent are passed back unchanged, so the detail's result
		// handling is what raises the joined count from 1 to 2.
		shadowOf(detail).receiveResult(joining, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitUntil(() -> "2".equals(text(detail, R.id.event_join_num_textview)));

		click(detail, R.id.common_title_right);
		View quit = popup(R.id.content_view);
		assertEquals("退出", ((TextView) quit).getText().toString());
		quit.performClick();
		// Quitting asks for confirmation first. Only after it does the count fall back to 1.
		confirm();
		waitUntil(() -> "1".equals(text(detail, R.id.event_join_num_textview)));
		assertEquals("退出成功", lastToast());
	}

	@Test
	public void joinEventChecksNamePhoneLoginPlacesAndJoinsOnce() {
		Intent intent = intent(JoinEventActivity.class).putExtra("eventId", "601");
		JoinEventActivity form = start(JoinEventActivity.class, intent);
		// The fields are checked before login: an empty name, then an empty phone, then a phone
		// number of the wrong form.
		click(form, R.id.send_button);
		assertEquals("请输入姓名", lastToast());
		type(form, R.id.username_edittext, "小杨");
		click(form, R.id.send_button);
		assertEquals("请输入手机号", lastToast());
		type(form, R.id.telphone_edittext, "12345");
		click(form, R.id.send_button);
		assertEquals("请输入正确的手机号", lastToast());
		type(form, R.id.telphone_edittext, PHONE);
		click(form, R.id.send_button);
		// With valid fields but nobody logged in, the send opens LoginActivity instead of joining.
		assertEquals(LoginActivity.class.getName(), opened(form));

		// Logging in while the form stays open is enough, because the next send uses the new
		// session.
		login(PHONE, PASSWORD);
		click(form, R.id.send_button);
		waitUntil(form::isFinishing);
		assertEquals("参加成功", lastToast());
		// A second join by the same user is refused. Event 601 shows 2 and 1 in its counters
		// elsewhere, and this join made it two, so another user is refused as full.
		JoinEventActivity again = start(JoinEventActivity.class, intent);
		type(again, R.id.username_edittext, "小杨");
		type(again, R.id.telphone_edittext, PHONE);
		click(again, R.id.send_button);
		waitUntil(() -> "你已经参加了本次召集".equals(lastToast()));
		login("13700000062", "222222");
		click(again, R.id.send_button);
		waitUntil(() -> "召集人数已满".equals(lastToast()));
	}

	@Test
	public void myEventsReloadFromTheFirstPageAfterAddEventReturns() {
		// Eleven more events for user 1 give twelve in all, two more than a first page of ten.
		for (int i = 0; i < 11; i++) {
			JsonObject event = new JsonObject();
			event.addProperty("uid", "1");
			event.addProperty("title", "召集" + i);
			event.addProperty("limitnum", "0");
			store().add("zhaoji", event);
		}
		login(PHONE, PASSWORD);
		EventListActivity activity = eventList("me");
		ListView events = events(activity);
		waitUntil(() -> rows(events) == 10);
		// Pulling up loads the next page, bringing the rows to 12.
		pullUp(activity, R.id.event_listview);
		waitUntil(() -> rows(events) == 12);
		click(activity, R.id.common_title_right);
		// Even a cancelled AddEventActivity result makes the list reload from its first page, so
		// the count drops back to ten instead of staying at 12.
		shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_CANCELED, null);
		// The test waits for any change, then idles, so the reload finishes before the exact count
		// is checked.
		waitUntil(() -> rows(events) != 12);
		idle();
		assertEquals(10, rows(events));
	}
}
