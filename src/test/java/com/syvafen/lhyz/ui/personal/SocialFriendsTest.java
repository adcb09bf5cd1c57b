/*
 * Drives the message, friend and dynamic (feed) screens through Robolectric. It also holds the
 * static helpers that SocialEventsTest imports. The helpers read list rows through the adapter and
 * skip the header, click and type straight into views, and confirm the latest dialog. pullUp
 * replays a touch gesture so the next page loads. store() exposes the server records, which tests
 * seed before login and inspect after each action. Flows move between screens by starting each
 * activity from the intent the previous one started, and by handing results back with
 * receiveResult.
 */
package com.syvafen.lhyz.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.ViewPagerAlbumActivity;
import com.syvafen.lhyz.logic.model.EventItem;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.ui.map.LocationMapActivity;
import com.syvafen.lhyz.ui.news.NewsTest;
import com.syvafen.lhyz.ui.personal.dynamic.AddDynamicActivity;
import com.syvafen.lhyz.ui.personal.dynamic.DynamicDetailActivity;
import com.syvafen.lhyz.ui.personal.dynamic.DynamicListActivity;
import com.syvafen.lhyz.ui.personal.event.EventDetailActivity;
import com.syvafen.lhyz.ui.personal.myfriend.AddFriendActivity;
import com.syvafen.lhyz.ui.personal.myfriend.FriendApplyActivity;
import com.syvafen.lhyz.ui.personal.myfriend.FriendInfoActivity;
import com.syvafen.lhyz.ui.personal.myfriend.MyFriendListActivity;
import com.syvafen.lhyz.ui.photo.CompressPhotoActivity;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.StandInServer;
import standin.Store;

/**
 * Messages and friends of the personal centre against the stand-in: push and site message rows and
 * where they lead, the end of the lists (1024), the friend list with its search and request badge,
 * adding a friend, answering a request (both lists then hold each other), a friend's page.
 */
public class SocialFriendsTest extends AppTestCase {

	/**
	 * Runs the tasks queued on the main looper, so posted UI updates land before the next check.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(View root, int id) {
		// The view must be a PullToRefreshListView or the cast fails. The list inside it carries
		// the pull header.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	static ListView list(Activity activity, int id) {
		// Searching from the decor view lets the same lookup serve activities and views inside
		// pager pages.
		return list(activity.getWindow().getDecorView(), id);
	}

	static int rows(ListView list) {
		// getCount includes the header views. With one header and ten items it returns 11, so rows
		// returns 10.
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** Row i of the list, bound by the screen's adapter. */
	static View row(ListView list, int i) {
		// The header count is added so i = 0 is the first data row. Passing no recycled view asks
		// the adapter to bind a row for any position, including rows not on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/**
	 * Row texts are joined with no separator, so a pattern can span the end of one row and the
	 * start of the next.
	 */
	static String rowsText(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows(list); i++) {
			out.append(shownText(row(list, i)));
		}
		return out.toString();
	}

	/** The first row that shows the text (other areas' seed data may add rows to shared lists). */
	static int indexOf(ListView list, String text) {
		// Returns -1 when no row contains the text.
		for (int i = 0; i < rows(list); i++) {
			if (shownText(row(list, i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Confirms the dialog on top (CommonDialog). */
	static void confirm() {
		// Only the latest dialog is used. If it has no common_dialog_confirm view, findViewById
		// returns null and the click throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The class of the next screen the activity started. */
	static String opened(Activity activity) {
		return nextStarted(activity).getComponent().getClassName();
	}

	/** A view of the popup window shown last. */
	static View popup(int id) {
		// Reads the content view of the popup window most recently shown by the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static Intent intent(Class<?> type) {
		// Builds an explicit intent for the class from the application context.
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	private static void touch(View view, int action, long down, float y) {
		// One event at x = 100. The gesture's events share the down time, and each event is
		// recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Scrolls to the end of the list and pulls it up, as a user loads the next page. */
	static void pullUp(Activity activity, int id) {
		pullUp(activity.getWindow().getDecorView(), id);
	}

	static void pullUp(View root, int id) {
		PullToRefreshListView view = (PullToRefreshListView) root.findViewById(id);
		// Selecting the last position first means the pull starts from the end of the list, as a
		// user's would.
		view.getRefreshableView().setSelection(view.getRefreshableView().getCount() - 1);
		idle();
		long down = SystemClock.uptimeMillis();
		// The gesture starts 5 px above the bottom edge and moves up 40 px per step for ten steps.
		// It lifts 400 px higher, idling between moves so the widget can follow.
		float y = view.getHeight() - 5;
		touch(view, MotionEvent.ACTION_DOWN, down, y);
		for (int i = 1; i <= 10; i++) {
			touch(view, MotionEvent.ACTION_MOVE, down, y - 40 * i);
			idle();
		}
		touch(view, MotionEvent.ACTION_UP, down, y - 400);
		idle();
	}

	static Store store() {
		// The records the server answers from; tests add to them before a screen loads and read
		// them afterwards.
		return StandInServer.store();
	}

	/**
	 * Finds a pager page by its class rather than its position. It fails the test if no child
	 * matches.
	 */
	private static <T extends View> T page(ViewPager pager, Class<T> type) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (type.isInstance(pager.getChildAt(i))) {
				return type.cast(pager.getChildAt(i));
			}
		}
		throw new AssertionError("no page " + type);
	}

	@Test
	public void messagesShowPushAndSiteRowsThatOpenTheirScreens() {
		login(PHONE, PASSWORD);
		MessageActivity activity = start(MessageActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.message_view_pager);
		ListView push = list(page(pager, PushMessageView.class), R.id.newmessage_listview);
		// Three push messages exist for this user.
		waitUntil(() -> rows(push) == 3);
		assertTrue(rowsText(push).startsWith("周末环湖骑行召集"));

		// 内链到召集的推送消息经 BaiduPushMessageProcessManager 打开召集详情
		row(push, 0).performClick();
		// The event row is checked through the intent it started: the "eventItem" extra holds the
		// event with id 601.
		Intent next = nextStarted(activity);
		assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("601", ((EventItem) next.getSerializableExtra("eventItem")).getId());
		// 无链接的消息打开消息详情
		row(push, 1).performClick();
		Activity info = start(MessageInfoActivity.class, nextStarted(activity));
		assertTrue(shownText(info).contains("系统维护通知\n"));
		assertTrue(shownText(info).contains("本周六凌晨两点到四点系统维护"));

		// 站内消息标签
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.message_tab_indicator)).getChildAt(0)).getChildAt(1)
				.performClick();
		// The tab tapped above is the second child of the indicator's first child. After it, the
		// site-message page loads two rows.
		ListView site = list(page(pager, InstationMessageView.class), R.id.newmessage_listview);
		waitUntil(() -> rows(site) == 2);
		row(site, 0).performClick();
		info = start(MessageInfoActivity.class, nextStarted(activity));
		assertTrue(shownText(info).contains("新消息\n"));
		assertTrue(shownText(info).contains("阿芳请求加你为好友"));
	}

	@Test
	public void messageListsEndAt1024AndSiteMessagesNeedLogin() {
		// No login here: the push list loads anyway, but the site tab does not.
		MessageActivity activity = start(MessageActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.message_view_pager);
		View pushView = page(pager, PushMessageView.class);
		ListView push = list(pushView, R.id.newmessage_listview);
		waitUntil(() -> rows(push) == 3);
		// At the end of the push list a pull-up only toasts, and the three rows stay as they were.
		pullUp(pushView, R.id.newmessage_listview);
		waitUntil(() -> "没有更多数据了".equals(lastToast()));
		assertEquals(3, rows(push));

		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.message_tab_indicator)).getChildAt(0)).getChildAt(1)
				.performClick();
		// Without login, tapping the site tab only shows this toast.
		assertEquals("请登录后查看站内消息", lastToast());
	}

	@Test
	public void friendListShowsFriendsSearchAndTheRequestBadge() {
		login(PHONE, PASSWORD);
		MyFriendListActivity activity = start(MyFriendListActivity.class);
		ListView friends = list(activity, R.id.myfriend_listview);
		waitUntil(() -> rows(friends) == 1);
		assertEquals("全部好友(1)", text(activity, R.id.all_friend_textview));
		assertTrue(rowsText(friends).contains("小林\n周末常去湖边骑车"));
		// The badge for pending requests is visible for this user.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.new_friend_pop_imageview).getVisibility());

		type(activity, R.id.search_edittext, "阿芳");
		click(activity, R.id.search_button);
		// Searching for a name that is not a friend empties the list and relabels the header as a
		// search result.
		waitUntil(() -> rows(friends) == 0);
		assertEquals("搜索结果", text(activity, R.id.all_friend_textview));

		click(activity, R.id.friend_apply_view);
		assertEquals(FriendApplyActivity.class.getName(), opened(activity));
		click(activity, R.id.common_title_right);
		assertEquals(AddFriendActivity.class.getName(), opened(activity));
	}

	@Test
	public void addFriendOpensTheTappedUserAndSendsARequest() {
		login(PHONE, PASSWORD);
		AddFriendActivity activity = start(AddFriendActivity.class);
		ListView users = list(activity, R.id.allfriend_listview);
		waitUntil(() -> rows(users) > 0);
		// getItemAtPosition and performItemClick count the header, so the header count is added to
		// the data index.
		int last = rows(users) - 1;
		UserItem lastUser = (UserItem) users.getItemAtPosition(users.getHeaderViewsCount() + last);
		// 点击最后一行（下拉头部占第0行）打开这一行的用户
		users.performItemClick(row(users, last), users.getHeaderViewsCount() + last, 0);
		assertEquals(lastUser.getUid(), nextStarted(activity).getStringExtra("uid"));

		type(activity, R.id.search_edittext, "老王");
		click(activity, R.id.search_button);
		waitUntil(() -> rows(users) == 1);
		View add = row(users, 0).findViewById(R.id.add_friend_button);
		// The assertion message says the button width must wrap its content so its label is not
		// cut off.
		assertEquals("加好友不被截断", ViewGroup.LayoutParams.WRAP_CONTENT, add.getLayoutParams().width);
		add.performClick();
		idle();
		confirm();
		waitUntil(() -> "好友请求已发送".equals(lastToast()));
		// The new request is first in "friends": from uid 1 to 63, with status 10, the asking
		// state that strangers also seeds.
		JsonObject request = store().list("friends").get(0).getAsJsonObject();
		assertEquals("1>63:10", Store.str(request, "uid") + ">" + Store.str(request, "friendid") + ":"
				+ Store.str(request, "status"));
	}

	@Test
	public void anAgreedRequestPutsEachUserInTheOthersList() {
		login(PHONE, PASSWORD);
		NewsTest.online(false);
		FriendInfoActivity offline = start(FriendInfoActivity.class,
				intent(FriendInfoActivity.class).putExtra("uid", "63"));
		// The dialog check right after this click relies on the user's info never having loaded.
		click(offline, R.id.common_title_right); // his info never came: there is no one to add yet
		assertNull(ShadowDialog.getLatestDialog());
		// Back online, the same uid loads, and the title button asks before sending the request.
		NewsTest.online(true);
		FriendInfoActivity info = start(FriendInfoActivity.class,
				intent(FriendInfoActivity.class).putExtra("uid", "63"));
		waitUntil(() -> info.findViewById(R.id.nickname_textview) != null && "老王".equals(text(info, R.id.nickname_textview)));
		click(info, R.id.common_title_right);
		confirm();
		waitUntil(() -> "好友请求已发送".equals(lastToast()));

		// Logging in as user 63 reads the same store, so the request just sent is the only one in
		// their list.
		login("13700000063", "333333");
		FriendApplyActivity apply = start(FriendApplyActivity.class);
		ListView requests = list(apply, R.id.applyfriend_listview);
		waitUntil(() -> rows(requests) == 1);
		View choose = row(requests, 0).findViewById(R.id.choose_friend_button);
		assertEquals("同意/拒绝不被截断", ViewGroup.LayoutParams.WRAP_CONTENT, choose.getLayoutParams().width);
		choose.performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.agree_textview).performClick();
		// Agreeing updates the row in place to 已同意, with the requester's name first.
		waitUntil(() -> rowsText(requests).contains("已同意"));
		assertTrue(rowsText(requests).startsWith("小杨"));

		MyFriendListActivity mine = start(MyFriendListActivity.class);
		ListView friends = list(mine, R.id.myfriend_listview);
		waitUntil(() -> rows(friends) == 1);
		assertTrue(rowsText(friends).startsWith("小杨"));
		// Back as user 1, the list holds the earlier friend plus the new one, two rows.
		login(PHONE, PASSWORD);
		mine = start(MyFriendListActivity.class);
		ListView mineToo = list(mine, R.id.myfriend_listview);
		waitUntil(() -> rows(mineToo) == 2);
		assertTrue(rowsText(mineToo).contains("老王"));
	}

	@Test
	public void aFriendsPageShowsHisPublicDynamicsTakesRepliesAndDeletesHim() {
		login(PHONE, PASSWORD);
		MyFriendListActivity mine = start(MyFriendListActivity.class);
		ListView friends = list(mine, R.id.myfriend_listview);
		waitUntil(() -> rows(friends) == 1);
		// The position counts the header, so the first friend is at getHeaderViewsCount().
		friends.performItemClick(row(friends, 0), friends.getHeaderViewsCount(), 0);
		FriendInfoActivity info = start(FriendInfoActivity.class, nextStarted(mine));
		ListView feeds = list(info, R.id.friend_dynamic_listview);
		waitUntil(() -> rows(feeds) == 1 && info.findViewById(R.id.nickname_textview) != null
				&& "小林".equals(text(info, R.id.nickname_textview)));
		assertTrue(rowsText(feeds).contains("今天湖边的晚霞真好看"));
		assertFalse("仅好友可见的动态不在他的主页", rowsText(feeds).contains("下周搬家"));

		// The reply action opens the comment box, and idling lets it appear before typing.
		row(feeds, 0).findViewById(R.id.comment_reply_textview).performClick();
		idle();
		type(info, R.id.send_comment_edittext, "下次叫上我");
		click(info, R.id.send_button);
		waitUntil(() -> rowsText(feeds).contains("下次叫上我"));

		// The title button on a friend's page deletes the friendship after the confirm dialog. No
		// "friends" record with friendid 61 remains afterwards.
		click(info, R.id.common_title_right);
		confirm();
		waitUntil(info::isFinishing);
		assertEquals("删除成功", lastToast());
		assertEquals(0, store().filter("friends", "friendid", "61").size());
	}

	/** Users 路人70-路人80, each a friend (status 20) of user 1 or asking to be one (10). */
	static void strangers(String status) {
		// Eleven users, 70 to 80. The users are appended to the raw list with their own ids, while
		// the requests go through add.
		for (int i = 70; i <= 80; i++) {
			JsonObject user = new JsonObject();
			user.addProperty("id", String.valueOf(i));
			user.addProperty("uid", String.valueOf(i));
			user.addProperty("username", "路人" + i);
			store().list("users").add(user);
			JsonObject request = new JsonObject();
			request.addProperty("uid", String.valueOf(i));
			request.addProperty("friendid", "1");
			request.addProperty("status", status);
			store().add("friends", request);
		}
	}

	@Test
	public void myFriendsReloadFromTheFirstPageWhenBackFromAFriend() {
		// Eleven added friends plus the one already there give 12: ten on the first page and two
		// on the second.
		strangers("20");
		login(PHONE, PASSWORD);
		ActivityController<MyFriendListActivity> controller = controller(MyFriendListActivity.class,
				intent(MyFriendListActivity.class));
		ListView friends = list(controller.get(), R.id.myfriend_listview);
		waitUntil(() -> rows(friends) == 10);
		pullUp(controller.get(), R.id.myfriend_listview);
		waitUntil(() -> rows(friends) == 12);
		// Row 11 is the last of the 12.
		friends.performItemClick(row(friends, 11), friends.getHeaderViewsCount() + 11, 0);
		assertEquals(FriendInfoActivity.class.getName(), opened(controller.get()));
		// A pause then a resume plays the return from the friend's page. The list reloads its
		// first page, so it shows ten rows again.
		controller.pause().resume();
		waitUntil(() -> rows(friends) == 10);
	}

	@Test
	public void friendRequestsReloadFromTheFirstPageAfterAnAnswer() {
		strangers("10");
		login(PHONE, PASSWORD);
		FriendApplyActivity apply = start(FriendApplyActivity.class);
		ListView requests = list(apply, R.id.applyfriend_listview);
		waitUntil(() -> rows(requests) == 10);
		pullUp(apply, R.id.applyfriend_listview);
		// Eleven added requests plus two already pending for user 1 make 13 across both pages.
		waitUntil(() -> rows(requests) == 13);

		row(requests, 0).findViewById(R.id.choose_friend_button).performClick();
		idle();
		// Row 0 is 路人80, the newest request. After refusing it the list reloads, showing that row
		// marked 已拒绝 first and only the first page of ten.
		ShadowDialog.getLatestDialog().findViewById(R.id.refuse_textview).performClick();
		waitUntil(() -> rowsText(requests).startsWith("路人80\n暂无简介\n已拒绝"));
		assertEquals(10, rows(requests));
	}

	@Test
	public void myDynamicsTakeARepliesAndADeleteAfterConfirmation() {
		login(PHONE, PASSWORD);
		DynamicListActivity activity = start(DynamicListActivity.class,
				intent(DynamicListActivity.class).putExtra("dynamic_type", "me"));
		ListView feeds = list(activity, R.id.dynamic_listview);
		// The expected text is built with TimeUtil.formatPHPTime from the same timestamp, so it
		// matches whatever date format the row uses. It ends with the row's delete action.
		String mine = "第一次用这个应用，打个卡\n文昌阁\n" + TimeUtil.formatPHPTime("1717000000") + "\n删除";
		// indexOf is used because other seeded feeds share this list.
		waitUntil(() -> indexOf(feeds, mine) >= 0);

		row(feeds, indexOf(feeds, mine)).findViewById(R.id.comment_reply_textview).performClick();
		idle();
		type(activity, R.id.send_comment_edittext, "补一句：天气真好");
		click(activity, R.id.send_button);
		// The reply appears inside the feed's own row, so both texts are found at the same index.
		waitUntil(() -> indexOf(feeds, "补一句：天气真好") == indexOf(feeds, mine));

		row(feeds, indexOf(feeds, mine)).findViewById(R.id.delete_textview).performClick();
		idle();
		confirm();
		waitUntil(() -> indexOf(feeds, mine) < 0);
		// After the confirm dialog, feed 601 is gone from the store.
		assertNull(store().byId("feeds", "601"));
	}

	@Test
	public void myDynamicsReloadFromTheFirstPageAfterADelete() {
		for (int i = 0; i < 11; i++) {
			JsonObject feed = new JsonObject();
			feed.addProperty("uid", "1");
			feed.addProperty("content", "动态" + i);
			store().add("feeds", feed);
		}
		login(PHONE, PASSWORD);
		DynamicListActivity activity = start(DynamicListActivity.class,
				intent(DynamicListActivity.class).putExtra("dynamic_type", "me"));
		ListView feeds = list(activity, R.id.dynamic_listview);
		// The count includes feeds seeded before this test, so after the pull-up the list shows
		// the lesser of that count and 20.
		int all = store().filter("feeds", "uid", "1").size();
		waitUntil(() -> rows(feeds) == 10);
		pullUp(activity, R.id.dynamic_listview);
		waitUntil(() -> rows(feeds) == Math.min(all, 20));
		row(feeds, 0).findViewById(R.id.delete_textview).performClick();
		idle();
		confirm();
		// Row 0 is the newest feed, 动态10. Once it is gone the list has reloaded, leaving only its
		// first page of ten.
		waitUntil(() -> !rowsText(feeds).contains("动态10"));
		assertEquals(10, rows(feeds));
	}

	@Test
	public void dynamicDetailListsCommentsTakesACommentAndAReplyAndOpensTheAlbum() {
		login(PHONE, PASSWORD);
		FriendInfoActivity info = start(FriendInfoActivity.class, intent(FriendInfoActivity.class).putExtra("uid", "61"));
		ListView feeds = list(info, R.id.friend_dynamic_listview);
		waitUntil(() -> rows(feeds) == 1);
		// The comment area of the feed row opens its detail screen.
		row(feeds, 0).findViewById(R.id.comment_view).performClick();
		DynamicDetailActivity detail = start(DynamicDetailActivity.class, nextStarted(info));
		ListView comments = list(detail, R.id.dynamic_comment_listview);
		waitUntil(() -> rows(comments) == 1);
		assertTrue(shownText(detail).contains("小林\n"));
		assertTrue(shownText(detail).contains("今天湖边的晚霞真好看\n南湖公园\n评论(1)"));

		type(detail, R.id.send_comment_edittext, "在哪个门拍的？");
		click(detail, R.id.send_button);
		waitUntil(() -> rows(comments) == 2);
		// Row 1 is the comment just posted, and its reply button opens the second input box.
		row(comments, 1).findViewById(R.id.reply_textview).performClick();
		type(detail, R.id.send_comment_people_edittext, "东门");
		click(detail, R.id.send_comment_people_button);
		waitUntil(() -> shownText(row(comments, 1)).contains("小杨：东门"));
		// The reply is first in "comments" and points through to_commid at comment 601.
		assertEquals("601", Store.str(store().list("comments").get(0).getAsJsonObject(), "to_commid"));

		// Tapping the picture opens the album, with the feed's image URL first in "imageUrlList".
		click(detail, R.id.comment_imageview);
		Intent album = nextStarted(detail);
		assertEquals(ViewPagerAlbumActivity.class.getName(), album.getComponent().getClassName());
		assertTrue(album.getStringArrayListExtra("imageUrlList").get(0).endsWith("/img/feed603.png"));
	}

	@Test
	public void aPostedDynamicWithAPictureAndAPlaceShowsInMyList() throws Exception {
		login(PHONE, PASSWORD);
		DynamicListActivity mine = start(DynamicListActivity.class,
				intent(DynamicListActivity.class).putExtra("dynamic_type", "me"));
		click(mine, R.id.common_title_right);
		AddDynamicActivity add = start(AddDynamicActivity.class, nextStarted(mine));
		// An empty content field blocks publishing with a toast.
		click(add, R.id.common_title_right);
		assertEquals("请输入动态内容", lastToast());
		type(add, R.id.content_edittext, "周末去了瘦西湖");

		// 相册选图，经 CompressPhotoActivity 压缩
		click(add, R.id.photo_imageview);
		popup(R.id.select_picture).performClick();
		Intent pick = nextStarted(add);
		// A real 64×48 PNG is written to the cache so the compress screen has an image file to
		// decode.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lake.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent compressing = nextStarted(add);
		CompressPhotoActivity compress = start(CompressPhotoActivity.class, compressing);
		// The compress screen's title button returns the result that makes the photo area visible.
		click(compress, R.id.common_title_right);
		shadowOf(add).receiveResult(compressing, shadowOf(compress).getResultCode(), shadowOf(compress).getResultIntent());
		assertEquals(View.VISIBLE, add.findViewById(R.id.photo_view).getVisibility());

		// 地点：地图以第一次定位为中心
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.393);
		fix.setLongitude(119.421);
		// The only location fix given to the system service. The map is expected to centre on it.
		shadowOf((LocationManager) add.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		click(add, R.id.address_view);
		Intent picking = nextStarted(add);
		LocationMapActivity map = start(LocationMapActivity.class, picking);
		// The map shows the centre as latitude and longitude with six decimals, which is also the
		// address text sent back.
		waitUntil(() -> shownText(map).contains("32.393000, 119.421000"));
		click(map, R.id.common_title_right);
		shadowOf(add).receiveResult(picking, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

		// Choosing friends-only gives the stored feed a display value of 20.
		add.findViewById(R.id.only_friend_radiobutton).performClick();
		click(add, R.id.common_title_right);
		waitUntil(add::isFinishing);
		JsonObject feed = store().list("feeds").get(0).getAsJsonObject();
		assertEquals("周末去了瘦西湖|32.393000, 119.421000|20", Store.str(feed, "content") + "|"
				+ Store.str(feed, "address") + "|" + Store.str(feed, "display"));
		assertEquals(1, feed.getAsJsonArray("imgs").size());

		DynamicListActivity again = start(DynamicListActivity.class,
				intent(DynamicListActivity.class).putExtra("dynamic_type", "me"));
		ListView feeds = list(again, R.id.dynamic_listview);
		// A fresh list shows the new feed first.
		waitUntil(() -> indexOf(feeds, "周末去了瘦西湖") == 0);
	}

	@Test
	public void placePickerGeocodesTheMapCentreAndReturnsAddressAndPoint() {
		LocationMapActivity map = start(LocationMapActivity.class,
				intent(LocationMapActivity.class).putExtra("data", "32393000,119421000"));
		TextView address = (TextView) map.findViewById(R.id.location_address_tv);
		waitUntil(() -> address.getText().toString().equals("32.393000, 119.421000"));

		View mapView = map.findViewById(R.id.location_map_view);
		long down = SystemClock.uptimeMillis();
		// Dragging the map 60 px down moves its centre north, so the latitude rises above 32.393
		// while the longitude stays 119.421000.
		touch(mapView, MotionEvent.ACTION_DOWN, down, 100);
		touch(mapView, MotionEvent.ACTION_MOVE, down, 160);
		touch(mapView, MotionEvent.ACTION_UP, down, 160);
		waitUntil(() -> address.getText().toString().matches("32\\.39[4-9]\\d+, 119\\.421000"));
		click(map, R.id.common_title_right);
		// Confirming returns result code 10000. The point goes back in the same millionths form as
		// the "data" extra, for example 3239xxxx,119421000.
		assertEquals(10000, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		assertEquals(address.getText().toString(), result.getStringExtra("address"));
		assertTrue(result.getStringExtra("point").matches("3239[4-9]\\d+,119421000"));
	}
}
