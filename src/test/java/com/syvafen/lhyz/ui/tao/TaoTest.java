package com.syvafen.lhyz.ui.tao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.ViewPagerAlbumActivity;
import com.syvafen.lhyz.logic.model.TaoItem;
import com.syvafen.lhyz.ui.comment.CommentListActivity;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.ui.photo.CompressPhotoActivity;
import com.syvafen.lhyz.util.SharedPreferencesUtil;
import com.syvafen.lhyz.util.TimeUtil;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import standin.Store;
import standin.StandInServer;

/** The second-hand screens from the home tile "tao": tabs, filter, detail, publishing. */
public class TaoTest extends AppTestCase {

	private TaoMainActivity openTao() {
		// Touch mode is set before the activity starts, so its views are created the way they are
		// on a touched phone.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		TaoMainActivity tao = start(TaoMainActivity.class);
		// Returns only once the first page exists and has loaded rows.
		waitUntil(() -> page(tao, 0) != null && titles(page(tao, 0)).size() > 0);
		return tao;
	}

	/** The page of the pager at position (pages lie side by side, a pager's width apart). */
	private static TaoPagerView page(TaoMainActivity tao, int position) {
		// Idling first applies pending layout and page changes before offsets are read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) tao.findViewById(R.id.tao_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Child order need not match page order, so the left edge decides: with a width of
			// 480, position 2 is the child at left 960. Pages that are not attached yield null.
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
				return (TaoPagerView) pager.getChildAt(i);
			}
		}
		return null;
	}

	private static List<String> titles(TaoPagerView page) {
		ListView list = page.getListView();
		List<String> titles = new ArrayList<String>();
		// Starting at the header count skips header rows such as the banner, so only TaoItem rows
		// are read.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			titles.add(((TaoItem) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	private static void tab(TaoMainActivity tao, int position) {
		// The indicator's first child holds one view per tab, in tab order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) tao.findViewById(R.id.tao_title_indicator)).getChildAt(0);
		tabs.getChildAt(position).performClick();
	}

	private static View popup(int id) {
		// Looks inside the popup window shown most recently in the application.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	private static void filter(TaoMainActivity tao, int id) {
		tao.findViewById(R.id.common_title_right).performClick();
		popup(id).performClick();
	}

	private static void touch(View view, long down, int action, float y) {
		// Every event in one gesture shares the down time; x stays at 100 and only y changes.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger drawn over the list from fromY to toY (down when it goes lower). */
	public static void pull(PullToRefreshListView view, float fromY, float toY) {
		ListView list = view.getRefreshableView();
		// For an upward drag, the last row is selected first so the list sits at its end, where
		// the tests below see a drag load the next page.
		if (toY < fromY) {
			list.setSelection(list.getCount() - 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, fromY);
		// Ten even steps; from 170 to 420 each step adds 25.
		for (int i = 1; i <= 10; i++) {
			touch(view, down, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10);
		}
		touch(view, down, MotionEvent.ACTION_UP, toY);
	}

	private static PullToRefreshListView pullView(TaoPagerView page) {
		return (PullToRefreshListView) page.findViewById(R.id.page_view_list);
	}

	private static JsonObject taoRow(String cat, String type, String title) {
		JsonObject row = new JsonObject();
		row.addProperty("cat_id", cat);
		row.addProperty("t_type", type);
		// Every row built here has type "1"; only the category, the trade kind and the title
		// change.
		row.addProperty("type", "1");
		row.addProperty("title", title);
		return row;
	}

	@Test
	public void browsingShowsOneTabPerCategoryWithBannerRowsAndPaging() {
		TaoMainActivity tao = openTao();
		assertTrue(shownText(tao.findViewById(R.id.tao_title_indicator)).startsWith("数码\n家居\n车辆"));
		assertTrue(SharedPreferencesUtil.getSharedPreferences(tao, "sp_key_category_data", "").contains("家居"));
		TaoPagerView digital = page(tao, 0);
		assertEquals("[求购二手单反相机, 闲置蓝牙音箱, 九成新平板电脑, 二手笔记本电脑出售]", titles(digital).toString());
		waitUntil(() -> ((ViewGroup) digital.findViewById(R.id.header_viewpager_indicator_layout)).getChildCount() == 2);
		ListView list = digital.getListView();
		// Row header+3 is the fourth item, which has a picture, so its image is visible; the first
		// item has none.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list);
		assertEquals("二手笔记本电脑出售\n用了两年，运行流畅，电池健康。\n" + TimeUtil.formatPHPTime("1400600000") + "\n浏览 \n30\n评论 \n1\n",
				shownText(row));
		assertEquals(View.VISIBLE, row.findViewById(R.id.news_item_text_image_img).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.news_item_text_image_img).getVisibility());

		// The third item is post "2", and its id and type go to the detail screen as string
		// extras.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		Intent detail = nextStarted(tao);
		assertEquals(TaoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("taoId"));
		assertEquals("2", detail.getStringExtra("taoType"));

		StandInServer.store().add("taobao", taoRow("1", "10", "新到的耳机"));
		// A downward pull reloads the first page, so the newly added row appears at the top.
		pull(pullView(digital), 170, 420);
		waitUntil(() -> titles(digital).size() == 5);
		assertEquals("新到的耳机", titles(digital).get(0));
		for (int i = 0; i < 8; i++) {
			StandInServer.store().add("taobao", taoRow("1", "10", "耳机" + i));
		}
		pull(pullView(digital), 170, 420);
		// After eight more rows, a reload shows 10 rows, a full page; an upward pull then adds the
		// remaining 3, ending with the oldest post.
		waitUntil(() -> titles(digital).size() == 10);
		pull(pullView(digital), 300, 50);
		waitUntil(() -> titles(digital).size() == 13);
		assertEquals("二手笔记本电脑出售", titles(digital).get(12));

		tab(tao, 2);
		// The category at position 2 has no rows, so loading it shows the no_data toast and leaves
		// the list empty.
		waitUntil(() -> tao.getString(R.string.no_data).equals(lastToast()));
		assertEquals(0, titles(page(tao, 2)).size());
	}

	@Test
	public void filterTypesReloadEveryTabOnceAndPagingGoesOn() {
		// Twelve rows are added to category "2", more than one page of 10.
		for (int i = 0; i < 12; i++) {
			StandInServer.store().add("taobao", taoRow("2", "10", "家具" + i));
		}
		TaoMainActivity tao = openTao();
		tab(tao, 1);
		waitUntil(() -> page(tao, 1) != null && titles(page(tao, 1)).size() == 10);
		pull(pullView(page(tao, 1)), 300, 50);
		// 14 rows are the 12 added rows plus that category's 2 existing rows.
		waitUntil(() -> titles(page(tao, 1)).size() == 14);

		tab(tao, 0);
		filter(tao, R.id.three_view);
		// A filter applies to every tab: the first tab and, on the switch, the second each reload
		// once with only matching rows.
		waitUntil(() -> titles(page(tao, 0)).toString().equals("[求购二手单反相机]"));
		tab(tao, 1);
		waitUntil(() -> titles(page(tao, 1)).toString().equals("[求购二手书架]"));

		filter(tao, R.id.two_view);
		// The second filter drops the buy posts; paging then brings the 12 added rows plus 1
		// existing row to 13.
		waitUntil(() -> titles(page(tao, 1)).size() == 10 && !titles(page(tao, 1)).contains("求购二手书架"));
		pull(pullView(page(tao, 1)), 300, 50);
		waitUntil(() -> titles(page(tao, 1)).size() == 13);
		tab(tao, 0);
		waitUntil(() -> titles(page(tao, 0)).toString().equals("[闲置蓝牙音箱, 九成新平板电脑, 二手笔记本电脑出售]"));
		tab(tao, 1);
		PullToRefreshListView rows = pullView(page(tao, 1));
		pull(rows, 300, 50);
		// Once scrollY returns to 0 the pull has finished, and a further page request must not
		// have added any rows twice.
		waitUntil(() -> rows.getScrollY() == 0);
		List<String> titles = titles(page(tao, 1));
		assertEquals("no row twice", 13, new HashSet<String>(titles).size());
		assertEquals(13, titles.size());

		filter(tao, R.id.one_view);
		// The all-kinds filter restarts at a full first page, with the newest added row first.
		waitUntil(() -> titles(page(tao, 1)).size() == 10 && titles(page(tao, 1)).get(0).equals("家具11"));
	}

	@Test
	public void detailShowsThePostAndLeadsToAlbumCallAndMessages() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaoDetailActivity.class);
		intent.putExtra("taoId", "2");
		intent.putExtra("taoType", "2");
		TaoDetailActivity detail = start(TaoDetailActivity.class, intent);
		waitUntil(() -> shownText(detail).contains("九成新平板电脑"));
		assertTrue(shownText(detail).contains("九成新平板电脑\n发布时间：\n" + TimeUtil.formatPHPTime("1400700000") + "\n价格：\n1200元\n地址：\n扬州市邗江区文汇路\n"
				+ "描述\n屏幕无划痕，带原装充电器和保护套。\n联系人：\n李先生(中介)\n13912345678\n留言"));
		// The row's views field reads "21" after the detail has loaded.
		assertEquals("21", Store.str(StandInServer.store().byId("taobao", "2"), "views"));

		detail.findViewById(R.id.tao_detail_imageview).performClick();
		Intent album = nextStarted(detail);
		assertEquals(ViewPagerAlbumActivity.class.getName(), album.getComponent().getClassName());
		// The album receives the post's two image urls as a string list.
		assertEquals(2, album.getStringArrayListExtra("imageUrlList").size());

		detail.findViewById(R.id.tao_detail_phone_layout).performClick();
		// Calling needs the confirm dialog; only its confirm starts ACTION_CALL with the contact's
		// number.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
		Intent call = nextStarted(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345678", call.getDataString());

		detail.findViewById(R.id.tao_detail_message_layout).performClick();
		Intent comments = nextStarted(detail);
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("2", comments.getStringExtra("eventId"));
		// Messages open the shared comment list, keyed by the post id and the type "taobao".
		assertEquals("taobao", comments.getStringExtra("comment_type"));
	}

	/** A picture picked in the gallery, through CompressPhotoActivity as the screens take it. */
	public static void pickPhoto(Activity screen) throws Exception {
		// A real 40x30 PNG is written so the picked uri points at a readable file.
		File file = new File(screen.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The screen must already have started the pick intent; this consumes it before sending
		// back the chosen file.
		Intent pick = nextStarted(screen);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent compress = nextStarted(screen);
		// The screen then starts the compress screen. Its right title button finishes with a
		// result, which is handed back to the screen.
		CompressPhotoActivity photo = start(CompressPhotoActivity.class, compress);
		photo.findViewById(R.id.common_title_right).performClick();
		shadowOf(screen).receiveResult(compress, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Returns the latest toast, which is the one that click produced whenever the click shows a
	 * toast.
	 */
	private static String send(Activity screen) {
		screen.findViewById(R.id.common_title_right).performClick();
		return lastToast();
	}

	@Test
	public void publishFromTheAddButtonNeedsLoginAndPostsWithAPhoto() throws Exception {
		TaoMainActivity tao = openTao();
		tao.findViewById(R.id.common_title_right_add_layout).performClick();
		Intent intent = nextStarted(tao);
		TaoPublishActivity publish = start(TaoPublishActivity.class, intent);
		send(publish);
		// Sending before login opens the login screen.
		assertEquals(LoginActivity.class.getName(), nextStarted(publish).getComponent().getClassName());

		login(PHONE, PASSWORD);
		publish.findViewById(R.id.tao_publish_category_layout).performClick();
		ListView categories = (ListView) popup(R.id.my_popwindow_listview);
		// Category item 1 is sent as cat_id "2".
		categories.performItemClick(null, 1, 0);
		type(publish, R.id.tao_publish_address_edittext, "扬州市广陵区");
		type(publish, R.id.tao_publish_title_edittext, "旧沙发");
		type(publish, R.id.tao_publish_price_edittext, "300");
		type(publish, R.id.tao_publish_content_edittext, "三人位布艺沙发");
		type(publish, R.id.tao_publish_people_edittext, "小杨");
		type(publish, R.id.tao_publish_phone_edittext, "13800000001");
		// Tapping the agent image sets is_private to "20" in the stored row.
		publish.findViewById(R.id.tao_publish_agent_imageview).performClick();
		publish.findViewById(R.id.tao_publish_select_imageview).performClick();
		popup(R.id.select_picture).performClick();
		pickPhoto(publish);
		assertEquals(View.VISIBLE, publish.findViewById(R.id.tao_publish_upload_image_layout).getVisibility());

		send(publish);
		waitUntil(publish::isFinishing);
		assertEquals("发布成功", lastToast());
		// The publish screen finishes with result code 1000.
		assertEquals(1000, shadowOf(publish).getResultCode());
		JsonObject row = StandInServer.store().list("taobao").get(0).getAsJsonObject();
		assertEquals("旧沙发", Store.str(row, "title"));
		// The price is stored with "元" appended to the typed 300.
		assertEquals("2|10|300元|20|扬州市广陵区|三人位布艺沙发", Store.str(row, "cat_id") + "|" + Store.str(row, "t_type")
				+ "|" + Store.str(row, "price") + "|" + Store.str(row, "is_private") + "|" + Store.str(row, "address")
				+ "|" + Store.str(row, "content"));
		assertTrue(Store.str(row, "img").contains("/files/"));
		// The post's img url must match a stored upload, so the photo was uploaded and linked to
		// the post.
		assertNotNull(StandInServer.store().find("uploads", "url", Store.str(row, "img")));
	}

	@Test
	public void publishChecksRunInTheCodesOrderAndTheShownContactKindIsSent() {
		login(PHONE, PASSWORD);
		TaoMainActivity tao = openTao();
		tao.findViewById(R.id.common_title_right_add_layout).performClick();
		TaoPublishActivity publish = start(TaoPublishActivity.class, nextStarted(tao));
		// Agent is toggled, and buy is chosen then sell, before any field is filled.
		publish.findViewById(R.id.tao_publish_agent_imageview).performClick();
		publish.findViewById(R.id.tao_publish_buy_layout).performClick();
		publish.findViewById(R.id.tao_publish_sell_layout).performClick();

		assertEquals("请选择分类", send(publish));
		publish.findViewById(R.id.tao_publish_category_layout).performClick();
		((ListView) popup(R.id.my_popwindow_listview)).performItemClick(null, 0, 0);
		assertEquals("请输入地址", send(publish));
		publish.findViewById(R.id.tao_publish_buy_layout).performClick();
		// Switching to buy skips the address check, so the next missing field reported is the
		// title.
		assertEquals("请输入标题", send(publish));
		publish.findViewById(R.id.tao_publish_sell_layout).performClick();
		type(publish, R.id.tao_publish_address_edittext, "扬州");
		assertEquals("请输入标题", send(publish));
		type(publish, R.id.tao_publish_title_edittext, "旧书");
		assertEquals("请输入价格", send(publish));
		type(publish, R.id.tao_publish_price_edittext, "20");
		assertEquals("请输入宝贝描述", send(publish));
		type(publish, R.id.tao_publish_content_edittext, "十本小说");
		assertEquals("请输入联系人", send(publish));
		type(publish, R.id.tao_publish_people_edittext, "小杨");
		assertEquals("请输入手机号", send(publish));
		type(publish, R.id.tao_publish_phone_edittext, "1380000");
		// A seven-digit number passes the empty check but fails the format check.
		assertEquals("请输入正确的手机号", send(publish));
		type(publish, R.id.tao_publish_phone_edittext, "13800000001");
		send(publish);
		waitUntil(publish::isFinishing);

		// Whichever drawable the agent image shows decides the expected value: "20" when
		// choose_press is shown, "10" otherwise.
		boolean agentShown = shadowOf(publish.findViewById(R.id.tao_publish_agent_imageview).getBackground())
				.getCreatedFromResId() == R.drawable.choose_press;
		String sent = Store.str(StandInServer.store().list("taobao").get(0).getAsJsonObject(), "is_private");
		assertEquals("the kind shown is the kind sent", agentShown ? "20" : "10", sent);
	}
}
