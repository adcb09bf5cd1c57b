/*
 * Checks that a delivered push message opens the screen its JSON payload names, and what that
 * screen receives. Each test hands a title and a JSON payload to push, which delivers it through
 * PushManager, runs the main looper so the app's receiver reacts, and returns the activity start
 * it recorded. assertOpens then checks the target class, the pushFlag extra and the new-task flag.
 * bindPush registers the push service with the manifest's api_key before every test, so every
 * delivery has a registered service behind it.
 */
package com.syvafen.lhyz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.brower.ui.XweiBrowerActivity;
import com.syvafen.lhyz.logic.model.EventItem;
import com.syvafen.lhyz.logic.model.IntegralItem;
import com.syvafen.lhyz.logic.model.MessageItem;
import com.syvafen.lhyz.service.baidupush.BaiduPushUtil;
import com.syvafen.lhyz.ui.activities.ActivitiesDetailActivity;
import com.syvafen.lhyz.ui.kinds.KindsMainActivity;
import com.syvafen.lhyz.ui.load.PushEmptyPageActivity;
import com.syvafen.lhyz.ui.merchant.MerchantDetailActivity;
import com.syvafen.lhyz.ui.news.NewsDetailWebViewActivity;
import com.syvafen.lhyz.ui.news.NewsImagesActivity;
import com.syvafen.lhyz.ui.personal.MessageInfoActivity;
import com.syvafen.lhyz.ui.personal.event.EventDetailActivity;
import com.syvafen.lhyz.ui.personal.integral.IntegralDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages: the push stand-in delivers each message as a broadcast to the app's receiver, which
 * opens the screen the message names, marked "pushFlag"; back from that screen returns to the home screen.
 */
public class PushMessageTest extends AppTestCase {

	/**
	 * Set anew by bindPush before each test, so no delivery state carries over between tests.
	 */
	private Application app;

	@Before
	public void bindPush() {
		app = RuntimeEnvironment.getApplication();
		// as LoadActivity starts the push service
		PushManager.startWork(app, 0, BaiduPushUtil.getMetaValue(app, "api_key"));
	}

	/** The screen the push message opened (null when none). */
	private Intent push(String title, String json) {
		// Delivery only posts the broadcast; nothing has started yet when this returns.
		PushManager.deliverMessage(app, title, json);
		// Running the queued main-looper work lets the receiver handle the message and start its
		// screen before the check below.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the recorded start off the queue, so each push sees only its own screen; null
		// means the message started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals("pushFlag", intent.getStringExtra("pushFlag"));
		// Needed because the start comes from a receiver, not from an activity, and Android
		// requires a new task for that.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void pushOpensTheGoodsAndBackGoesHome() {
		// A credit_mall link with itemid 5 leads to the goods detail, whose loaded page is
		// expected to show the goods name.
		Intent intent = push("积分商城上新", "{\"linktype\":2,\"itemtype\":\"credit_mall\",\"itemid\":\"5\"}");
		assertOpens(IntegralDetailActivity.class, intent);
		IntegralDetailActivity detail = start(IntegralDetailActivity.class, intent);
		waitUntil(() -> shownText(detail).contains("洗车一次"));

		// A screen opened from a push has no screen of the app beneath it, so back starts the home
		// screen and finishes the detail.
		detail.onBackPressed();
		Intent home = nextStarted(detail);
		assertEquals(KindsMainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(detail.isFinishing());

		// the push's empty page (declared, started by explicit intent) closes at once
		assertTrue(start(PushEmptyPageActivity.class).isFinishing());
	}

	@Test
	public void routesByLinkTypeItemTypeAndDetailType() {
		// linktype 0 is a plain message: the push title and the JSON content are combined into one
		// MessageItem.
		Intent intent = push("停水通知", "{\"linktype\":0,\"content\":\"明日城北停水\"}");
		assertOpens(MessageInfoActivity.class, intent);
		MessageItem message = (MessageItem) intent.getSerializableExtra("messageItem");
		assertEquals("停水通知 明日城北停水", message.getTitle() + " " + message.getContent());

		intent = push("外链", "{\"linktype\":1,\"url\":\"127.0.0.1/page\"}");
		assertOpens(XweiBrowerActivity.class, intent);
		assertEquals("http://127.0.0.1/page", intent.getDataString());
		assertEquals("https://127.0.0.1/a", push("外链", "{\"linktype\":1,\"url\":\"https://127.0.0.1/a\"}").getDataString());

		// linktype 2 is a link inside the app, chosen by itemtype and then detailtype: news with
		// detailtype 2 opens the web-view article and passes both ids as strings, while detailtype
		// 3 opens the picture set.
		intent = push("新闻", "{\"linktype\":2,\"itemtype\":\"news\",\"itemid\":\"7\",\"detailtype\":\"2\"}");
		assertOpens(NewsDetailWebViewActivity.class, intent);
		assertEquals("7 2", intent.getStringExtra("newsId") + " " + intent.getStringExtra("newsType"));
		assertOpens(NewsImagesActivity.class,
				push("图集", "{\"linktype\":2,\"itemtype\":\"news\",\"itemid\":\"8\",\"detailtype\":\"3\"}"));

		// A business link passes itemid parsed as an int ("12" becomes 12), unlike the string ids
		// used for the other screens.
		intent = push("商家", "{\"linktype\":2,\"itemtype\":\"business\",\"itemid\":\"12\"}");
		assertOpens(MerchantDetailActivity.class, intent);
		assertEquals(12, intent.getIntExtra("shopId", 0));

		// For events, detailtype 2 opens the activity detail with only an id, while detailtype 3
		// opens the event detail with an EventItem and event_type "friend".
		intent = push("活动", "{\"linktype\":2,\"itemtype\":\"event\",\"itemid\":\"3\",\"detailtype\":\"2\"}");
		assertOpens(ActivitiesDetailActivity.class, intent);
		assertEquals("3", intent.getStringExtra("eventId"));
		intent = push("聚会", "{\"linktype\":2,\"itemtype\":\"event\",\"itemid\":\"4\",\"detailtype\":\"3\"}");
		assertOpens(EventDetailActivity.class, intent);
		assertEquals("4 friend", ((EventItem) intent.getSerializableExtra("eventItem")).getId() + " "
				+ intent.getStringExtra("event_type"));
		assertEquals("5", ((IntegralItem) push("积分", "{\"linktype\":2,\"itemtype\":\"credit_mall\",\"itemid\":\"5\"}")
				.getSerializableExtra("integralItem")).getId());

		// an inner link no screen matches shows as a message; an unknown link type opens nothing
		assertOpens(MessageInfoActivity.class,
				push("新闻", "{\"linktype\":2,\"itemtype\":\"news\",\"itemid\":\"9\",\"detailtype\":\"5\"}"));
		// An itemtype no screen handles, here "video", also falls back to the message screen.
		assertOpens(MessageInfoActivity.class, push("其他", "{\"linktype\":2,\"itemtype\":\"video\",\"itemid\":\"1\"}"));
		assertNull(push("未知", "{\"linktype\":3}"));
	}
}
