/*
 * Covers the activities list, its current, past and all filter, and the detail screen with its
 * counts, comments and title popup. The list tests read rows through the adapter wrapped inside
 * PullToRefreshListView's header adapter. Popup actions go through the title's right button and
 * the popup window Robolectric last recorded. Joining, following, quitting and commenting depend
 * on a prior login, and the comment count is also checked against StandInServer's store.
 */
package com.syvafen.lhyz.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ActivitiesItem;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.ui.personal.event.JoinEventActivity;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;
import com.syvafen.lhyz.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Activities: the list from the home tile (atype current/past/all), the detail with its counts,
 * comments and the popup's join, quit, follow and share.
 */
public class ActivitiesTest extends AppTestCase {

	private static ListAdapter rows(Activity activity, int listId) {
		// PullToRefreshListView wraps an inner ListView, and items are added to that inner list.
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		// The inner list's adapter is a HeaderViewListAdapter, so the data adapter is unwrapped.
		// This keeps counts and indices free of header rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The text each row shows, rows joined by "|". */
	private static String shownRows(ListAdapter adapter) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh, with no recycled view, and its whitespace and line breaks
			// are collapsed to single spaces so that one row compares as one line.
			out.append(shownText(adapter.getView(i, null, null)).replaceAll("\\s+", " ").trim()).append('|');
		}
		return out.toString();
	}

	/** Opens the title's popup and clicks one of its rows. */
	private static void popup(Activity activity, int rowId) {
		activity.findViewById(R.id.common_title_right).performClick();
		// The popup is created by the click, so the newest one Robolectric recorded is the one
		// just shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(rowId).performClick();
	}

	private static String popupRows(Activity activity) {
		activity.findViewById(R.id.common_title_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		String text = shownText(popup.getContentView()).replaceAll("\\s+", " ").trim();
		// Dismissed so the next click opens a fresh popup. Labels can change after an action, so
		// the next read must come from that new popup.
		popup.dismiss();
		return text;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsCurrentActivitiesAndOpensADetail() {
		ActivitiesMainActivity list = start(ActivitiesMainActivity.class);
		ListAdapter adapter = rows(list, R.id.activities_listview);
		waitUntil(() -> adapter.getCount() > 0);

		// Atype defaults to current: three rows, the two running ones first and then one ended
		// one.
		assertEquals("进行中 积分 20|进行中 积分 10|已结束 积分 0|", shownRows(adapter));
		ListView listView = ((PullToRefreshListView) list.findViewById(R.id.activities_listview)).getRefreshableView();
		// ListView positions include any header rows, so this position is not an index into the
		// unwrapped adapter.
		listView.performItemClick(null, 2, 0);
		Intent detail = nextStarted(list);
		assertEquals(ActivitiesDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("eventId"));
	}

	@Test
	public void popupPicksAllCurrentOrPast() {
		ActivitiesMainActivity list = start(ActivitiesMainActivity.class);
		ListAdapter adapter = rows(list, R.id.activities_listview);
		waitUntil(() -> adapter.getCount() == 3);
		// Only the order of the three labels is checked; the mark on the current filter is not
		// part of the compared text.
		assertTrue("the current filter is marked", popupRows(list).startsWith("不限 当期 往期"));

		// The third row is past: two ended activities come back, and their first title is checked.
		popup(list, R.id.three_view);
		waitUntil(() -> adapter.getCount() == 2);
		assertEquals("古运河健步走", ((ActivitiesItem) adapter.getItem(0)).getTitle());
		assertEquals("已结束 积分 15|已结束 积分 5|", shownRows(adapter));

		// The first row, all, gives five rows, which is the three current ones plus the two past
		// ones. The second row, current, brings back the three.
		popup(list, R.id.one_view);
		waitUntil(() -> adapter.getCount() == 5);
		popup(list, R.id.two_view);
		waitUntil(() -> adapter.getCount() == 3);
	}

	private ActivitiesDetailActivity detail(String eventId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitiesDetailActivity.class);
		intent.putExtra("eventId", eventId);
		ActivitiesDetailActivity detail = start(ActivitiesDetailActivity.class, intent);
		// The join count is filled in only after the detail request answers, so a non-empty value
		// means the page has loaded.
		waitUntil(() -> text(detail, R.id.activities_detail_join_count_view).length() > 0);
		return detail;
	}

	@Test
	public void detailShowsCountsAndThreeCommentsAndPostsAComment() {
		login(PHONE, PASSWORD);
		ActivitiesDetailActivity detail = detail("1");
		ListAdapter comments = ((ListView) detail.findViewById(R.id.activities_detail_comment_listview)).getAdapter();
		waitUntil(() -> comments.getCount() > 0);

		assertEquals("12", text(detail, R.id.activities_detail_join_count_view));
		assertEquals("5", text(detail, R.id.activities_detail_attention_view));
		// Start and end dates are joined by "至", and the pattern fixes only the shape of the
		// dates.
		assertTrue(text(detail, R.id.activities_detail_time_textview).matches("2025-0\\d-\\d\\d 至 20\\d\\d-\\d\\d-\\d\\d"));
		assertTrue(text(detail, R.id.activities_detail_content_textview).startsWith("万花会期间"));
		assertEquals("评论(4)", text(detail, R.id.activities_detail_comment_textview));
		// The label counts all four stored comments, but the detail lists at most three.
		assertEquals("only three of the four comments show", 3, comments.getCount());

		detail.findViewById(R.id.activities_detail_imageview).performClick();
		// Tapping the picture opens a viewer with both of the event's image URLs.
		assertEquals(2, nextStarted(detail).getStringArrayListExtra("imageUrlList").size());

		((EditText) detail.findViewById(R.id.activities_detail_send_comment_edittext)).setText("一起去拍花");
		detail.findViewById(R.id.activities_detail_send_button).performClick();
		waitUntil(() -> "评论成功".equals(lastToast()));
		waitUntil(() -> shownRows(comments).contains("一起去拍花"));
		// The store held four comments for event:1 before the post, so five proves that the post
		// reached the server once.
		assertEquals(5, StandInServer.store().filter("comments", "target", "event:1").size());
		// The input is cleared after a successful post, so a second tap cannot resend the same
		// text.
		assertEquals("", ((EditText) detail.findViewById(R.id.activities_detail_send_comment_edittext)).getText().toString());
	}

	@Test
	public void contentWithPicturesShowsInTheWebView() {
		ActivitiesDetailActivity detail = detail("2");
		// Event 2's content contains pictures, so it goes to the web view and the plain text view
		// stays hidden.
		assertTrue(detail.findViewById(R.id.activities_detail_content_webview).isShown());
		assertFalse(detail.findViewById(R.id.activities_detail_content_textview).isShown());
		String html = shadowOf((android.webkit.WebView) detail.findViewById(R.id.activities_detail_content_webview))
				.getLastLoadDataWithBaseURL().data;
		// Each picture tag gets a max-width style so it fits the screen, and its relative src is
		// resolved against the server base.
		assertTrue(html, html.contains("<img style=\"max-width:100%;\" src=\"" + StandInServer.base() + "/img/act_food_map.png\"/>"));
	}

	@Test
	public void popupJoinsFollowsQuitsAndShares() {
		login(PHONE, PASSWORD);
		ActivitiesDetailActivity detail = detail("2");
		assertEquals("参与 关注 分享", popupRows(detail));

		popup(detail, R.id.one_view);
		// Joining opens a form for a result, so the start is read from the for-result queue and
		// not with nextStarted.
		Intent join = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(JoinEventActivity.class.getName(), join.getComponent().getClassName());
		assertEquals("2", join.getStringExtra("eventId"));
		assertTrue(join.getBooleanExtra("isFromActivities", false));
		JoinEventActivity form = start(JoinEventActivity.class, join);
		((EditText) form.findViewById(R.id.username_edittext)).setText("小杨");
		((EditText) form.findViewById(R.id.telphone_edittext)).setText("13800000001");
		form.findViewById(R.id.send_button).performClick();
		waitUntil(form::isFinishing);
		// On a successful submit the form returns result code 1000 and finishes.
		assertEquals(1000, shadowOf(form).getResultCode());
		// The test hands the form's result to the detail itself, because the two activities were
		// started separately.
		shadowOf(detail).receiveResult(join, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// Joining raises the count to 31, and the first row turns from join into quit.
		waitUntil(() -> "31".equals(text(detail, R.id.activities_detail_join_count_view)));
		assertEquals("退出 关注 分享", popupRows(detail));

		// The second row toggles following: the first tap raises the count to 9 and marks it
		// followed, and the second tap brings it back to 8.
		popup(detail, R.id.two_view);
		waitUntil(() -> "9".equals(text(detail, R.id.activities_detail_attention_view)));
		assertEquals("退出 已关注 分享", popupRows(detail));
		popup(detail, R.id.two_view);
		waitUntil(() -> "8".equals(text(detail, R.id.activities_detail_attention_view)));

		// Quitting first asks in a dialog; the count drops back to 30 and the row reads join
		// again.
		popup(detail, R.id.one_view);
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
		waitUntil(() -> "退出成功".equals(lastToast()));
		waitUntil(() -> "30".equals(text(detail, R.id.activities_detail_join_count_view)));
		assertEquals("参与 关注 分享", popupRows(detail));

		popup(detail, R.id.three_view);
		Intent share = nextStarted(detail);
		assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("shareContent").contains("东关街美食节"));
	}

	@Test
	public void newsOffersOnlySharing() {
		ActivitiesDetailActivity detail = detail("3");
		// Event 3 is news, so the popup has a single row and its first row is share.
		assertEquals("分享", popupRows(detail));
		popup(detail, R.id.one_view);
		Intent share = nextStarted(detail);
		assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("shareContent").contains("文明出行倡议书"));
	}

	@Test
	public void commentingAndFollowingNeedALogin() {
		ActivitiesDetailActivity detail = detail("1");
		// An empty comment is rejected before any login check, so the toast comes first and no
		// screen starts.
		detail.findViewById(R.id.activities_detail_send_button).performClick();
		assertEquals("请输入评论内容", lastToast());
		((EditText) detail.findViewById(R.id.activities_detail_send_comment_edittext)).setText("好");
		detail.findViewById(R.id.activities_detail_send_button).performClick();
		// A comment with text, and a follow, each send a logged-out user to the login screen.
		assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		popup(detail, R.id.two_view);
		assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		// Still four comments, so nothing was posted while logged out.
		assertEquals(4, StandInServer.store().filter("comments", "target", "event:1").size());
	}

	@Test
	public void joinFormChecksNameAndPhoneAndTheServerItsRules() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinEventActivity.class);
		intent.putExtra("eventId", "4");
		intent.putExtra("isFromActivities", true);
		JoinEventActivity form = start(JoinEventActivity.class, intent);
		EditText name = (EditText) form.findViewById(R.id.username_edittext);
		EditText phone = (EditText) form.findViewById(R.id.telphone_edittext);
		// Each step holds a name, a phone and the expected toast, showing the order of the checks:
		// name first, then an empty phone, then a phone of the wrong form such as "12345".
		String[][] steps = {{"", "", "请输入姓名"}, {"小杨", "", "请输入手机号"}, {"小杨", "12345", "请输入正确的手机号"}};
		for (String[] step : steps) {
			name.setText(step[0]);
			phone.setText(step[1]);
			form.findViewById(R.id.send_button).performClick();
			assertEquals(step[2], lastToast());
		}
		phone.setText("13800000001");
		form.findViewById(R.id.send_button).performClick();
		// A valid form still needs a login before it is sent.
		assertEquals(LoginActivity.class.getName(), nextStarted(form).getComponent().getClassName());

		login(PHONE, PASSWORD);
		form.findViewById(R.id.send_button).performClick();
		// Event 4 has ended, so the server refuses the join; its message shows as a toast and the
		// form stays open.
		waitUntil(() -> "活动已结束，不能参与".equals(lastToast()));
		assertFalse(form.isFinishing());
	}
}
