package com.syvafen.lhyz.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.comment.CommentListActivity;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.util.SharedPreferencesUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;
import standin.Store;

/**
 * News from the home tile: categories as tabs, the area picker, the list pages and banner of a
 * category, the article with its JS bridge and comments, and the photo set.
 */
public class NewsTest extends AppTestCase {

	/** The area list as LHYZApplication caches the news/region reply. */
	private static final String AREAS = "{\"error\":\"200\",\"msg\":\"成功\",\"data\":"
			+ "[{\"id\":\"1\",\"name\":\"广陵区\"},{\"id\":\"2\",\"name\":\"邗江区\"}]}";

	/**
	 * The main looper is paused, so posted and delayed work runs only when the clock is advanced
	 * here.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The home tile's intent, with the areas the application cached. */
	private static NewsMainActivity openNews() {
		// The activity reads the area list from this preferences key, so it has to be stored
		// before start. The first area, 广陵区, is the one shown at first.
		SharedPreferencesUtil.saveSharedPreferences(RuntimeEnvironment.getApplication(), "sp_key_area_data", AREAS);
		// a finger on the screen: the window is in touch mode, as on a phone
		new Instrumentation().setInTouchMode(true);
		NewsMainActivity news = start(NewsMainActivity.class);
		// The list and the banner come from separate replies, so both are awaited.
		waitUntil(() -> rows(news) > 0 && banner(news) > 0);
		return news;
	}

	/** The category page now shown (the pager's child at its scroll position). */
	private static HomePagerView page(Activity news) {
		ViewPager pager = (ViewPager) news.findViewById(R.id.news_viewpager);
		// The ViewPager also keeps neighbouring pages as children, so the one whose left edge
		// equals scrollX is the one shown. Mid-scroll no child may line up, and the result is
		// null.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (HomePagerView) pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Pictures in the banner of the page shown (0 until news/recommendlist has answered with some). */
	private static int banner(Activity news) {
		ViewPager banner = page(news) == null ? null : (ViewPager) page(news).findViewById(R.id.header_viewpager);
		// Reads 0 both before the banner has an adapter and while that adapter is empty.
		return banner == null || banner.getAdapter() == null ? 0 : banner.getAdapter().getCount();
	}

	/** News rows of the page shown (the list has two headers: pull-to-refresh and banner). */
	private static int rows(Activity news) {
		ListView list = page(news) == null ? null : page(news).getListView();
		// For example, 12 adapter items minus the 2 headers gives 10 news rows.
		return list == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static void tab(Activity news, int index) {
		// The indicator's first child holds one view per category in tab order: 本地, 民生, 图集, 专题.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) news.findViewById(R.id.news_title_indicator)).getChildAt(0);
		tabs.getChildAt(index).performClick();
		// The second advances the clock past the pager's smooth scroll to the tapped page.
		idle(1000);
		// the frame drawn after the scroll's time has passed
		news.findViewById(R.id.news_viewpager).computeScroll();
	}

	private static void touch(View view, long down, int action, float x, float y) {
		// Every event of one gesture shares its down time, while the event time is the current
		// uptime.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the pool once it has been dispatched.
		event.recycle();
	}

	/** A finger drag on the view from fromY to toY. */
	static void drag(View view, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, 100, fromY);
		for (int i = 1; i <= 10; i++) {
			// Ten moves evenly spaced: from 280 to 20, the first move goes to 280 + (20 − 280) ×
			// 1/10 = 254, and the tenth lands on 20.
			touch(view, down, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10);
			// Advancing the clock between moves lets the touch handling and scroll callbacks run
			// as they would between real frames.
			idle(10);
		}
		touch(view, down, MotionEvent.ACTION_UP, 100, toY);
		idle(10);
	}

	/** Pulls a list up from its end (next page) and waits for the reply. */
	public static void pullUp(ListView list) {
		// Scrolling to the last item puts the list at its end before the drag starts.
		list.setSelection(list.getCount() - 1);
		idle(100);
		// The drag goes to the list's parent, the pull layout that turns it into a load.
		View pullView = (View) list.getParent();
		// Drags upward from 20 px above the bottom to 20 px below the top.
		drag(pullView, list.getHeight() - 20, 20);
		// The pull layout scrolls back to 0 once loading has finished, so this waits for the
		// reply.
		waitUntil(() -> pullView.getScrollY() == 0);
	}

	/** Turns the phone's mobile data on or off. */
	public static void online(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the mobile network's state changes; the other network entries stay as they are.
		shadowOf(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE))
				.setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** A tap, confirmed as single once the double-tap time has passed. */
	static void tap(View view) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2);
		touch(view, down, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2);
		// Half a second is longer than the platform's 300 ms double-tap timeout, so the gesture
		// detector reports a single tap.
		idle(500);
	}

	private static View rowView(Activity news, int row) {
		ListView list = page(news).getListView();
		// The child index counts the headers and skips the rows scrolled off the top. For example,
		// row 0 with 2 headers and the first visible position at 0 is child 2.
		return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static void clickRow(Activity news, int row) {
		ListView list = page(news).getListView();
		// The position passed includes the headers, as the list's own click reports it.
		list.performItemClick(rowView(news, row), row + list.getHeaderViewsCount(), 0);
	}

	private static String html(Activity activity, int webViewId) {
		WebView web = (WebView) activity.findViewById(webViewId);
		// Returns "" until a page has been loaded, so polling callers can call contains safely.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void newsHomeShowsCategoriesAndReloadsForThePickedArea() {
		NewsMainActivity news = openNews();
		String tabs = shownText(news.findViewById(R.id.news_title_indicator));
		assertEquals("本地\n民生\n图集\n专题\n", tabs);
		assertTrue(shownText(news).contains("广陵区"));
		// area 1: its own news and the city-wide one, not area 2's photo set
		String shown = shownText(page(news).getListView());
		assertTrue(shown.contains("瘦西湖万花会开幕") && shown.contains("东关街夜市延长营业"));
		// The photo set belongs to area 2, so it must not show for area 1.
		assertFalse(shown.contains("图说运河三湾公园"));

		news.findViewById(R.id.common_title_right).performClick();
		// The title's right button opens the area picker as a popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView areas = (ListView) popup.getContentView().findViewById(R.id.my_popwindow_listview);
		idle(100);
		assertEquals("广陵区\n邗江区\n", shownText(areas));
		// Picking 邗江区, the second area, reloads the list for area 2 and closes the popup.
		areas.performItemClick(areas.getChildAt(1), 1, 0);
		waitUntil(() -> shownText(page(news).getListView()).contains("图说运河三湾公园"));
		assertFalse(popup.isShowing());
		assertTrue(shownText(news).contains("邗江区"));
		assertFalse(shownText(page(news).getListView()).contains("东关街夜市延长营业"));
	}

	@Test
	public void newsListShowsRowsBannerAndOpensEachKind() {
		NewsMainActivity news = openNews();
		news.findViewById(R.id.common_title_right).performClick();
		ListView areas = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.my_popwindow_listview);
		idle(100);
		areas.performItemClick(areas.getChildAt(1), 1, 0);
		// Waits for area 2's list and for its banner, which holds a single recommended item.
		waitUntil(() -> shownText(page(news).getListView()).contains("图说运河三湾公园") && banner(news) == 1);
		// type 2: title, intro, cover, counts from "other" (2 seeded comments); type 3: thumbnails
		View flowers = rowView(news, 0);
		assertEquals("瘦西湖万花会开幕\n今年的万花会展出各色花卉上百种，持续一个月。\n"
				+ TimeUtil.formatPHPTime("1717200000") + "\n浏览 \n128\n评论 \n2\n", shownText(flowers));
		assertEquals(View.VISIBLE, flowers.findViewById(R.id.news_item_text_image_img).getVisibility());
		View sanwan = rowView(news, 1);
		assertTrue(shownText(sanwan).startsWith("图说运河三湾公园\n"));
		assertEquals(View.VISIBLE, sanwan.findViewById(R.id.image_three).getVisibility());
		// the banner holds the recommended news of the category
		View banner = page(news).findViewById(R.id.header_viewpager_layout);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Row 1 is a type 3 photo set and opens the photo screen, while row 0 is type 2 and opens
		// the article. Both pass the id and type as extras.
		clickRow(news, 1);
		Intent next = nextStarted(news);
		assertEquals(NewsImagesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("newsId"));
		assertEquals("3", next.getStringExtra("newsType"));
		clickRow(news, 0);
		next = nextStarted(news);
		assertEquals(NewsDetailWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("newsId"));
		// Tapping the banner opens its recommended article, news 1.
		tap(banner.findViewById(R.id.header_viewpager));
		next = nextStarted(news);
		assertEquals(NewsDetailWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("newsId"));

		// a category with no recommended news hides the banner
		tab(news, 1);
		// In area 2 the 民生 category has one row and no recommended news.
		waitUntil(() -> rows(news) == 1);
		assertEquals(View.GONE, page(news).findViewById(R.id.header_viewpager_layout).getVisibility());
	}

	@Test
	public void listsPageAndARevisitedTabStartsAgainFromPageOne() {
		// With the one seeded 民生 row these make 13, so page 1 holds 10 and page 2 the other 3.
		for (int i = 1; i <= 12; i++) {
			JsonObject row = new JsonObject();
			row.addProperty("cat_id", "2");
			row.addProperty("area_id", "0");
			row.addProperty("type", "1");
			row.addProperty("title", "民生新闻" + i);
			row.addProperty("dateline", "1716000000");
			StandInServer.store().add("news", row);
		}
		NewsMainActivity news = openNews();
		tab(news, 1);
		waitUntil(() -> rows(news) == 10);
		// a pull without network fails, and the next pull asks for page 2 again
		online(false);
		pullUp(page(news).getListView());
		assertEquals(10, rows(news));
		online(true);
		pullUp(page(news).getListView());
		assertEquals(13, rows(news));
		// back to the first tab and again to this one: page 1 again, so the next pull adds page 2 once
		tab(news, 0);
		tab(news, 1);
		waitUntil(() -> rows(news) == 10);
		pullUp(page(news).getListView());
		assertEquals(13, rows(news));
		pullUp(page(news).getListView());
		assertEquals("past the end nothing is added", 13, rows(news));
		// Scrolling back to the top and dragging down refreshes the list, which drops back to page
		// 1's 10 rows.
		page(news).getListView().setSelection(0);
		idle(100);
		drag((View) page(news).getListView().getParent(), 20, 300);
		waitUntil(() -> rows(news) == 10);

		// an empty first page says so
		tab(news, 3);
		waitUntil(() -> news.getString(R.string.no_data).equals(lastToast()));
		assertEquals(0, rows(news));
	}

	@Test
	public void articleShowsNewsAndCommentsAndTakesComments() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailWebViewActivity.class);
		intent.putExtra("newsId", "1");
		intent.putExtra("newsType", "2");
		JsonObject news = StandInServer.store().byId("news", "1");
		// Puts a paragraph with an inline style in front of the seeded content. The check below
		// expects the style attribute dropped, leaving "<span >", with the text kept.
		news.addProperty("content", "<p>开幕式九点开始，<span style=\"color:red\">请提前入园</span>。</p>" + Store.str(news, "content"));
		NewsDetailWebViewActivity article = start(NewsDetailWebViewActivity.class, intent);
		waitUntil(() -> html(article, R.id.news_detail_webview).contains("瘦西湖万花会开幕"));
		String page = html(article, R.id.news_detail_webview);
		assertTrue("a plain paragraph keeps its text", page.contains("<p>开幕式九点开始，<span >请提前入园</span>。</p>"));
		assertTrue(page.contains(TimeUtil.formatPHPTime("1717200000")));
		assertTrue(page.contains("<img style=\"max-width:100%;\" src=\"" + StandInServer.base() + "/img/flowers.png\"/>"));
		assertTrue(page.contains("评论(2)") && page.contains("花真好看，周末去看看。") && page.contains("人会很多，早点去。"));

		// the page's bridge
		WebviewBridge js = new WebviewBridge(article);
		// commentList opens the comment list for this news item, with the kind "news".
		js.call("commentList");
		Intent next = nextStarted(article);
		assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("eventId"));
		assertEquals("news", next.getStringExtra("comment_type"));
		// Called while logged out, userInfo opens the login screen.
		js.call("userInfo", "2");
		assertEquals(LoginActivity.class.getName(), nextStarted(article).getComponent().getClassName());

		// sending: text required, then login
		article.findViewById(R.id.news_detail_send_button).performClick();
		assertEquals("请输入评论内容", lastToast());
		((EditText) article.findViewById(R.id.news_detail_send_comment_edittext)).setText("  去过了，很美  ");
		article.findViewById(R.id.news_detail_send_button).performClick();
		// With text present but no login, the send button opens the login screen rather than
		// sending.
		assertEquals(LoginActivity.class.getName(), nextStarted(article).getComponent().getClassName());
		login(PHONE, PASSWORD);
		// After logging in, the text left in the field is sent; it is stored trimmed and shown in
		// the reloaded page.
		article.findViewById(R.id.news_detail_send_button).performClick();
		waitUntil(() -> html(article, R.id.news_detail_webview).contains("去过了，很美"));
		assertEquals("去过了，很美", Store.str(StandInServer.store().list("comments").get(0).getAsJsonObject(), "content"));

		// reply(i) answers the i-th comment shown (the newest first)
		js.call("reply", 1);
		// Lets the work the bridge call posted to the main looper run before the reply bar is
		// checked.
		idle(10);
		assertEquals(View.VISIBLE, article.findViewById(R.id.send_comment_people_layout).getVisibility());
		((EditText) article.findViewById(R.id.send_comment_people_edittext)).setText("同感");
		article.findViewById(R.id.send_comment_people_button).performClick();
		waitUntil(() -> html(article, R.id.news_detail_webview).contains("同感"));
		JsonObject reply = StandInServer.store().list("comments").get(0).getAsJsonObject();
		assertEquals("news:1", Store.str(reply, "target"));
		// The reply is stored with the id of the comment it answers and the same news target.
		assertEquals("801", Store.str(reply, "to_commid"));

		// The title's right button shares through WXEntryActivity, with the share text formatted
		// around the news title.
		article.findViewById(R.id.common_title_right).performClick();
		next = nextStarted(article);
		assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(article.getString(R.string.share_news_content, "瘦西湖万花会开幕"), next.getStringExtra("shareContent"));
	}

	/** The object the article hands to its page as "JS", called as the page's script does. */
	private static class WebviewBridge {
		/**
		 * The object the article registered under the name "JS", as the shadow WebView recorded
		 * it.
		 */
		private final Object js;

		WebviewBridge(Activity article) {
			js = shadowOf((WebView) article.findViewById(R.id.news_detail_webview)).getJavascriptInterface("JS");
		}

		void call(String name, Object... args) {
			try {
				// The first public method with a matching name is called, whatever its parameters,
				// so the arguments must fit that method. For example, reply gets 1, which
				// reflection unboxes.
				for (java.lang.reflect.Method m : js.getClass().getMethods()) {
					if (m.getName().equals(name)) {
						m.invoke(js, args);
						return;
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			// Reached only when the object has no public method of that name.
			throw new AssertionError("no " + name);
		}
	}

	@Test
	public void photoSetPagesHidesBarsAndTakesComments() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsImagesActivity.class);
		intent.putExtra("newsId", "3");
		intent.putExtra("newsType", "3");
		NewsImagesActivity photos = start(NewsImagesActivity.class, intent);
		// Waits for the counter of the first of the 3 pictures.
		waitUntil(() -> shownText(photos).contains("1/3"));
		assertTrue(shownText(photos).contains("\t1/3\t\t春天的三湾，柳树发芽。\n写评论…\n评论 \n0\n"));
		ViewPager pager = (ViewPager) photos.findViewById(R.id.images_viewpager);
		// Moving to the second picture advances the counter to "2/3" and shows that picture's
		// caption.
		pager.setCurrentItem(1);
		idle(1000);
		assertTrue(shownText(photos).contains("\t2/3\t\t夏天的荷塘。"));
		// A first tap hides both the title bar and the bottom bar; a second tap shows them again.
		tap(pager.getChildAt(0));
		assertEquals(View.GONE, photos.findViewById(R.id.news_images_title_layout).getVisibility());
		assertEquals(View.GONE, photos.findViewById(R.id.news_images_bottom_layout).getVisibility());
		tap(pager.getChildAt(0));
		assertEquals(View.VISIBLE, photos.findViewById(R.id.news_images_bottom_layout).getVisibility());

		// Logged in first, so that send posts the comment directly.
		login(PHONE, PASSWORD);
		photos.findViewById(R.id.news_images_comment_textview).performClick();
		((EditText) photos.findViewById(R.id.news_images_send_comment_edittext)).setText("拍得好");
		photos.findViewById(R.id.news_images_send_button).performClick();
		waitUntil(() -> "回复成功".equals(lastToast()));
		assertEquals("news:3", Store.str(StandInServer.store().list("comments").get(0).getAsJsonObject(), "target"));
		// The comment area opens the full comment list for this photo set.
		photos.findViewById(R.id.news_images_comment_layout).performClick();
		Intent next = nextStarted(photos);
		assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("eventId"));
	}
}
