package com.syvafen.lhyz.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.ViewPagerAlbumActivity;
import com.syvafen.lhyz.brower.ui.XweiBrowerActivity;
import com.syvafen.lhyz.logic.model.NoticeItem;
import com.syvafen.lhyz.ui.comment.CommentListActivity;
import com.syvafen.lhyz.ui.notice.NoticeDetailActivity;
import com.syvafen.lhyz.ui.weibos.WeiboQuanActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;
import standin.Store;

/**
 * The comment list (news and the other kinds), the notice, the weibo circle and the album.
 */
public class CommentNoticeWeiboTest extends AppTestCase {

	/** The list screen as the article, an activity or a post opens it. */
	private static CommentListActivity openComments(String id, String type) {
		new Instrumentation().setInTouchMode(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
		intent.putExtra("eventId", id);
		intent.putExtra("comment_type", type);
		CommentListActivity comments = start(CommentListActivity.class, intent);
		// Returning only once at least one comment row exists means every caller starts from a
		// loaded first page.
		waitUntil(() -> rows(comments) > 0);
		return comments;
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id).findViewById(android.R.id.list);
	}

	private static int rows(CommentListActivity comments) {
		ListView list = list(comments, R.id.event_comment_listview);
		// Headers such as the pull-to-refresh view are adapter items too, so an adapter count of 3
		// with 1 header is 2 comments.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static void send(Activity comments, String text) {
		((EditText) comments.findViewById(R.id.send_comment_edittext)).setText(text);
		comments.findViewById(R.id.send_comment_button).performClick();
	}

	private static String html(Activity activity, int id) {
		// The shadow keeps only the data from the last loadDataWithBaseURL call, which is the page
		// the screen built.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void newsCommentShowsInTheListAndRaisesTheCount() {
		CommentListActivity comments = openComments("1", "news");
		// Lets the list lay out its row views before shownText reads them.
		NewsTest.idle(100);
		String shown = shownText(list(comments, R.id.event_comment_listview));
		assertTrue(shown.contains("139****0002\n") && shown.contains("花真好看，周末去看看。\n"));
		assertTrue(shown.contains("小杨：人会很多，早点去。"));

		// Blank text is refused with a toast even while logged out, so the empty check comes
		// before the login check.
		send(comments, "   ");
		assertEquals("请输入评论内容", lastToast());
		login(PHONE, PASSWORD);
		send(comments, " 周六见 ");
		// The count goes from the 1 seeded comment to 2, and the new one is listed above the older
		// one.
		waitUntil(() -> rows(comments) == 2);
		assertEquals("评论成功", lastToast());
		NewsTest.idle(100);
		shown = shownText(list(comments, R.id.event_comment_listview));
		assertTrue(shown.contains("小杨\n") && shown.indexOf("周六见") < shown.indexOf("花真好看"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailWebViewActivity.class);
		intent.putExtra("newsId", "1");
		intent.putExtra("newsType", "2");
		NewsDetailWebViewActivity article = start(NewsDetailWebViewActivity.class, intent);
		waitUntil(() -> shadowOf((WebView) article.findViewById(R.id.news_detail_webview)).getLastLoadDataWithBaseURL() != null);
		// The article now counts 3 comments: the 2 seeded ones plus the one just sent.
		assertTrue(html(article, R.id.news_detail_webview).contains("评论(3)"));
		assertTrue(html(article, R.id.news_detail_webview).contains("周六见"));
	}

	@Test
	public void otherKindsPageAndPostThroughTcomment() {
		// Twelve comments on event 5 fill a page of 10 and leave 2 for the second page.
		for (int i = 1; i <= 12; i++) {
			JsonObject row = new JsonObject();
			row.addProperty("target", "event:5");
			row.addProperty("uid", "2");
			row.addProperty("username", "13900000002");
			row.addProperty("content", "评论" + i);
			row.addProperty("dateline", "1716000000");
			row.addProperty("to_commid", "");
			StandInServer.store().add("comments", row);
		}
		CommentListActivity comments = openComments("5", "event");
		assertEquals(10, rows(comments));
		NewsTest.pullUp(list(comments, R.id.event_comment_listview));
		assertEquals(12, rows(comments));
		NewsTest.pullUp(list(comments, R.id.event_comment_listview));
		// A third pull finds nothing, so it only shows a toast and the count stays at 12.
		assertEquals("没有更多评论了", lastToast());
		assertEquals(12, rows(comments));

		send(comments, "没登录");
		// For this kind a logged-out send shows a toast, whereas the news article opens the login
		// screen instead.
		waitUntil(() -> "请先登录".equals(lastToast()));
		login(PHONE, PASSWORD);
		send(comments, "报名了");
		// After posting, the list reloads from page 1, so 13 comments show as 10 rows.
		waitUntil(() -> "评论成功".equals(lastToast()) && rows(comments) == 10);
		// The store lists the newest comment first, so index 0 is the one just posted.
		JsonObject posted = StandInServer.store().list("comments").get(0).getAsJsonObject();
		assertEquals("event:5", Store.str(posted, "target"));
		assertEquals("报名了", Store.str(posted, "content"));
	}

	@Test
	public void noticeShowsTitleTimeToTheFirstDotAndContent() {
		NoticeItem notice = new NoticeItem();
		notice.setTitle("端午节停水通知");
		notice.setCtime("2024-06-08 09:30:00.0");
		notice.setContent("<p>6月10日上午部分小区停水。</p>");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class);
		intent.putExtra("notice", notice);
		NoticeDetailActivity detail = start(NoticeDetailActivity.class, intent);
		String page = html(detail, R.id.notice_detail_webview);
		// The time "2024-06-08 09:30:00.0" is cut at its first dot to "2024-06-08 09:30:00" and
		// placed between the title and the content.
		assertTrue(page.indexOf("端午节停水通知") < page.indexOf(">2024-06-08 09:30:00<"));
		assertTrue(page.indexOf(">2024-06-08 09:30:00<") < page.indexOf("<p>6月10日上午部分小区停水。</p>"));
		assertTrue(shownText(detail).contains("公告详情"));
	}

	@Test
	public void weiboCircleOpensTheBrowserOrSaysThereIsNoPage() {
		WeiboQuanActivity weibo = start(WeiboQuanActivity.class);
		ListView list = list(weibo, R.id.lhyz_weiboquan_listview);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		NewsTest.idle(100);
		assertTrue(shownText(list).contains("扬州发布\n扬州市政府新闻办公室官方微博\n扬州交警\n"));
		// Row 1 carries a page address and opens the in-app browser, with the address as the
		// intent data and the screen title as an extra. Row 2 has none and only shows a toast.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent next = nextStarted(weibo);
		assertEquals(XweiBrowerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("https://weibo.com/yzfb", next.getDataString());
		assertEquals("微博圈", next.getStringExtra("lhyz.intent.key"));
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals("该微博暂无详情地址", lastToast());
	}

	@Test
	public void albumPagesFromTheTappedImageLoadedFromTheServer() {
		String base = StandInServer.base();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerAlbumActivity.class);
		intent.putStringArrayListExtra("imageUrlList", new ArrayList<String>(Arrays.asList(
				base + "/img/event1.png", base + "/img/event2.png", base + "/img/event3.png")));
		// Index 1 opens on the second picture, and the 1-based counter reads "2/3".
		intent.putExtra("index", 1);
		ViewPagerAlbumActivity album = start(ViewPagerAlbumActivity.class, intent);
		assertTrue(shownText(album).contains("2/3"));
		ViewPager pager = (ViewPager) album.findViewById(R.id.images_viewpager);
		ImageView shown = null;
		// The page shown is the pager child whose left edge matches the scroll position, as
		// NewsTest.page finds it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				shown = (ImageView) pager.getChildAt(i);
			}
		}
		ImageView photo = shown;
		// Waits until the downloaded picture has been decoded into a bitmap of the served width.
		waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 320);
		// A single tap on the picture hides the title bar.
		NewsTest.tap(photo);
		assertEquals(View.GONE, album.findViewById(R.id.images_title_layout).getVisibility());
		pager.setCurrentItem(2);
		// Moving to item 2 updates the counter to "3/3".
		assertEquals("3/3", ((android.widget.TextView) album.findViewById(R.id.common_title_center_text)).getText().toString());
	}
}
