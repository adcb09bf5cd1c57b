/*
 * Tests MerchantMainActivity's grid, carousel and recommended list, MerchantListActivity's
 * distance, class and auth filters, and SearchActivity's history and results, against
 * StandInServer's data. The static helpers fix, adapter, shops, pullList, tapRow and home are
 * shared with MerchantDetailTest. fix must run before a screen reads the location, because it sets
 * the last known GPS position that the screens' location lookup is checked against. Tests open
 * later screens from the intents the earlier ones emitted, and wait on adapter counts because data
 * is loaded off the main thread.
 */
package com.syvafen.lhyz.ui.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.model.KindItem;
import com.syvafen.lhyz.logic.model.ShopItem;
import com.syvafen.lhyz.logic.model.response.KindsListResp;
import com.syvafen.lhyz.ui.news.NewsTest;
import com.syvafen.lhyz.ui.search.SearchActivity;
import com.syvafen.lhyz.util.SharedPreferencesUtil;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * The merchant home (from the home screen's "merchant" tile), the category list with its filters and
 * the merchant search, against the server stand-in.
 */
public class MerchantTest extends AppTestCase {

	/** Android's position fix, which GPSUtil's location stand-in reports. */
	static void fix(double lat, double lng) {
		// The location is time-stamped now and stored as the GPS provider's last known location in
		// the shadow LocationManager.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	static ListAdapter adapter(ListView list) {
		// Unwraps a HeaderViewListAdapter so that index 0 is the first data item and the count
		// leaves out header and footer rows.
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: adapter;
	}

	/** The names of the shops a list shows. */
	static List<String> shops(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = adapter(list);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item is cast to ShopItem, so this helper is only valid for shop lists.
			names.add(((ShopItem) adapter.getItem(i)).getName());
		}
		return names;
	}

	static ListView pullList(Activity activity, int id) {
		// Returns the ListView inside the PullToRefreshListView with the given id.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Taps row i of a list (below its header rows). */
	static void tapRow(ListView list, int i) {
		// Adds the header count so that i counts data rows. The position is also passed as the
		// item id.
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(null, position, position);
	}

	/** The merchant home as the home tile opens it, once its grid and recommended list are in. */
	static MerchantMainActivity home() {
		MerchantMainActivity main = start(MerchantMainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.merchant_main_grid_view);
		ListView list = (ListView) main.findViewById(R.id.merchant_main_listview);
		// The grid is complete at 6 cells (five kinds plus the "more" cell), and the recommended
		// list must hold at least one shop.
		waitUntil(() -> grid.getAdapter().getCount() == 6 && !shops(list).isEmpty());
		return main;
	}

	/** Picks row i of the popup last shown. */
	private static void pick(int listId, int i) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(listId);
		// Uses the raw position with no header offset, as the popup lists have no headers.
		list.performItemClick(null, i, i);
	}

	@Test
	public void homeShowsHotShopsKindsAndRecommendedAndOpensEach() {
		MerchantMainActivity main = home();
		GridView grid = (GridView) main.findViewById(R.id.merchant_main_grid_view);
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			cells.add(((KindItem) grid.getAdapter().getItem(i)).getName());
		}
		assertEquals("the first 5 kinds, then 更多",
				Arrays.asList("美食", "休闲娱乐", "丽人", "购物", "酒店", "更多"), cells);
		ListView list = (ListView) main.findViewById(R.id.merchant_main_listview);
		assertEquals(Arrays.asList("冶春茶社", "蜀香火锅", "星光KTV", "万达影城", "东关街小吃"), shops(list));
		// The kinds reply cached in shared preferences holds all 7 kinds, while the grid shows
		// only the first 5 plus "more".
		String kinds = SharedPreferencesUtil.getSharedPreferences(main, "sp_key_bis_kinds_data", "");
		assertEquals("all kinds, whatever the paging", 7, new Gson().fromJson(kinds, KindsListResp.class).kindItemList.size());

		ViewPager pager = (ViewPager) main.findViewById(R.id.merchant_viewpager);
		waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.merchant_viewpager_layout).getVisibility());
		// The carousel's first page opens the detail of shop 1.
		pager.getChildAt(0).performClick();
		Intent hot = nextStarted(main);
		assertEquals(MerchantDetailActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals(1, hot.getIntExtra("shopId", 0));

		// Grid cell 1 passes position 2, one more than the cell, because position 0 means all
		// kinds. That is what the last cell, "more", passes.
		grid.performItemClick(null, 1, 1);
		Intent kind = nextStarted(main);
		assertEquals(MerchantListActivity.class.getName(), kind.getComponent().getClassName());
		assertEquals(2, kind.getIntExtra("position", -1));
		assertEquals("休闲娱乐", kind.getStringExtra("kindsName"));
		assertTrue(kind.getBooleanExtra("isGpsSuccess", false));
		grid.performItemClick(null, 5, 5);
		Intent more = nextStarted(main);
		assertEquals("更多 opens all kinds", 0, more.getIntExtra("position", -1));
		// The list's class popup begins with an all-kinds row, so 7 kinds make 8 rows, and the 7th
		// and 8th kinds sit at 6 and 7.
		start(MerchantListActivity.class, more).findViewById(R.id.lhyz_merchant_class_layout).performClick();
		ListAdapter classes = ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lhyz_shop_first_class_listview)).getAdapter();
		assertEquals("全部分类 and all 7 kinds", 8, classes.getCount());
		assertEquals("生活服务", ((KindItem) classes.getItem(6)).getName());
		assertEquals("教育培训", ((KindItem) classes.getItem(7)).getName());

		// Recommended row 2 is shop 4, and the title's right button opens SearchActivity.
		tapRow(list, 2);
		assertEquals(4, nextStarted(main).getIntExtra("shopId", 0));
		main.findViewById(R.id.common_title_right).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void aServerWithoutKindsLeavesTheGridEmpty() {
		// Emptying the stored kinds makes the server return an empty list. That empty reply is
		// still cached, and the grid has no cells.
		StandInServer.store().list("kinds").asList().clear();
		MerchantMainActivity main = start(MerchantMainActivity.class);
		waitForWorkers();
		String kinds = SharedPreferencesUtil.getSharedPreferences(main, "sp_key_bis_kinds_data", "");
		assertTrue("the empty reply is kept", new Gson().fromJson(kinds, KindsListResp.class).kindItemList.isEmpty());
		assertEquals(0, ((GridView) main.findViewById(R.id.merchant_main_grid_view)).getAdapter().getCount());
	}

	@Test
	public void carouselKeepsScrollingAfterTheHomeScreenPaused() {
		// A controller is used so the test can pause and resume the screen between idle periods on
		// the main looper.
		GlobalVariable.isViewPagerRun = false; // as the home screen leaves it when its tile opens the merchants
		ActivityController<MerchantMainActivity> controller = controller(MerchantMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MerchantMainActivity.class));
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.merchant_viewpager);
		waitUntil(() -> pager.getAdapter() != null);
		// Each 8 seconds of idle time moves the carousel on one page, so pages 1 to 3 follow.
		for (int page = 1; page <= 3; page++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			assertEquals(page, pager.getCurrentItem());
		}
		controller.pause();
		// While paused, 16 seconds move nothing. After resume, 8 seconds reach page 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("a paused screen does not scroll", 3, pager.getCurrentItem());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(4, pager.getCurrentItem());
		// a press on the carousel that the list then takes over for its own scroll
		long down = SystemClock.uptimeMillis();
		// A down followed by a cancel, as when the list takes over the touch, leaves auto-scroll
		// running, so the next 8 seconds reach page 5.
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(5, pager.getCurrentItem());
	}

	@Test
	public void categoryListFiltersByDistanceClassAndAuth() {
		// With the fix set before the home opens, grid cell 0 opens the first kind with a
		// location. The list shows it and its sub-kinds, nearest first, with distances such as
		// 737m.
		fix(32.3990, 119.4400); // 东关街
		MerchantMainActivity main = home();
		((GridView) main.findViewById(R.id.merchant_main_grid_view)).performItemClick(null, 0, 0);
		MerchantListActivity screen = start(MerchantListActivity.class, nextStarted(main));
		ListView list = pullList(screen, R.id.merchant_listview);
		waitUntil(() -> shops(list).size() == 4);
		assertEquals("美食 and its sub-kinds, nearest first",
				Arrays.asList("东关街小吃", "富春茶社", "冶春茶社", "蜀香火锅"), shops(list));
		assertTrue(shownText(list).contains("737m"));

		screen.findViewById(R.id.lhyz_merchant_distance_layout).performClick();
		// Distance row 2 limits the list to 3 shops and sets the title to that distance.
		pick(R.id.my_popwindow_listview, 2);
		waitUntil(() -> shops(list).size() == 3);
		assertEquals("1千米", ((TextView) screen.findViewById(R.id.lhyz_merchant_distance_title)).getText().toString());

		screen.findViewById(R.id.lhyz_merchant_class_layout).performClick();
		// Second-class row 2 narrows the list to 2 shops and puts the sub-kind's name in the class
		// title.
		pick(R.id.lhyz_shop_second_class_listview, 2);
		waitUntil(() -> shops(list).size() == 2);
		assertEquals(Arrays.asList("富春茶社", "冶春茶社"), shops(list));
		assertEquals("淮扬菜", ((TextView) screen.findViewById(R.id.lhyz_merchant_class_title)).getText().toString());

		screen.findViewById(R.id.lhyz_merchant_auth_layout).performClick();
		// Auth row 2 finds nothing, so the list is cleared with a no-shops toast. Auth row 1 then
		// brings 2 shops back.
		pick(R.id.my_popwindow_listview, 2);
		waitUntil(() -> shops(list).isEmpty());
		assertEquals("5007 on page 1 toasts and clears", "没有找到相关商家", lastToast());
		screen.findViewById(R.id.lhyz_merchant_auth_layout).performClick();
		pick(R.id.my_popwindow_listview, 1);
		waitUntil(() -> shops(list).size() == 2);

		// Data row 1 of the filtered list is shop 1.
		tapRow(list, 1);
		assertEquals(1, nextStarted(screen).getIntExtra("shopId", 0));
	}

	@Test
	public void aFilterChosenAfterPagingShowsItsFirstPage() {
		fix(32.3990, 119.4400); // 东关街
		MerchantMainActivity main = home();
		((GridView) main.findViewById(R.id.merchant_main_grid_view)).performItemClick(null, 5, 5);
		MerchantListActivity screen = start(MerchantListActivity.class, nextStarted(main));
		ListView list = pullList(screen, R.id.merchant_listview);
		waitUntil(() -> shops(list).size() == 8);
		// Pulling for page 2 returns nothing, and the 8 rows stay.
		NewsTest.pullUp(list); // page 2 is past the end: the rows stay
		screen.findViewById(R.id.lhyz_merchant_distance_layout).performClick();
		// A new distance filter loads its first page, with the 4 nearest shops, not page 2.
		pick(R.id.my_popwindow_listview, 2);
		waitUntil(() -> shops(list).size() == 4);
		assertEquals(Arrays.asList("东关街小吃", "富春茶社", "时尚发型屋", "冶春茶社"), shops(list));
	}

	@Test
	public void categoryListWithoutAFixLocatesFirst() {
		MerchantMainActivity main = home();
		((GridView) main.findViewById(R.id.merchant_main_grid_view)).performItemClick(null, 1, 1);
		// isGpsSuccess false makes the list locate itself before loading. The fix is set after the
		// intent is taken but before the list starts, so that new fix orders the shops and the
		// nearest is 0m away.
		Intent intent = nextStarted(main).putExtra("isGpsSuccess", false);
		fix(32.3700, 119.3950); // 万达广场
		MerchantListActivity screen = start(MerchantListActivity.class, intent);
		ListView list = pullList(screen, R.id.merchant_listview);
		waitUntil(() -> shops(list).size() == 2);
		assertEquals("nearest the new fix first", Arrays.asList("万达影城", "星光KTV"), shops(list));
		assertTrue(shownText(list).contains("0m\n"));
	}

	@Test
	public void searchKeepsHistoryAndFindsByChineseKeyword() {
		// History is stored as one string with each keyword followed by a comma, so "火锅,KTV,"
		// shows 2 rows.
		SharedPreferencesUtil.saveSharedPreferences(RuntimeEnvironment.getApplication(),
				"sp_key_search_history_data", "火锅,KTV,");
		MerchantMainActivity main = home();
		main.findViewById(R.id.common_title_right).performClick();
		SearchActivity search = start(SearchActivity.class, nextStarted(main));
		ListView history = (ListView) search.findViewById(R.id.search_history_listview);
		assertEquals(2, history.getAdapter().getCount());
		assertTrue(shownText(history).startsWith("火锅\nKTV"));

		((EditText) search.findViewById(R.id.search_title_edit)).setText("茶社");
		search.findViewById(R.id.search_title_search).performClick();
		ListView results = pullList(search, R.id.search_listview);
		waitUntil(() -> shops(results).size() == 2);
		assertEquals(Arrays.asList("冶春茶社", "富春茶社"), shops(results));
		// A new search keyword is put first in the stored history string.
		assertEquals("茶社,火锅,KTV,",
				SharedPreferencesUtil.getSharedPreferences(search, "sp_key_search_history_data", ""));
		tapRow(results, 1);
		assertEquals(2, nextStarted(search).getIntExtra("shopId", 0));

		((EditText) search.findViewById(R.id.search_title_edit)).setText("");
		assertEquals(3, history.getAdapter().getCount());
		search.findViewById(R.id.search_clear_view).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertFalse(search.isFinishing());
	}
}
