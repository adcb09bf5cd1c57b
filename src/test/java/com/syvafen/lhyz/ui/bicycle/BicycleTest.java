/*
 * Covers the public-bicycle screens: stations near the phone's last known position with a distance
 * filter, a station on its own map, the map of all stations, and the usage notes. It also covers
 * ShowLocationMapActivity. locate sets the position through Robolectric's LocationManager, and
 * nearby waits until the station list has loaded for that position. Map checks read MapView's
 * centre and overlays, and tap turns a coordinate into a touch at the matching screen point.
 */
package com.syvafen.lhyz.ui.bicycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.map.ShowLocationMapActivity;
import com.syvafen.lhyz.ui.merchant.ShopAddressMapActivity;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Public bicycles from the home tile: stations near the phone's position (distance filter, "1121"),
 * a station on the map, the map of all stations, the usage notes; and ShowLocationMapActivity.
 */
public class BicycleTest extends AppTestCase {

	/** The position Android knows, which the location stand-in reports. */
	private static void locate(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider gets a last known position. noPositionFixSaysSo calls nothing here
		// and so starts with no position.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static ListView list(Activity activity) {
		// The stations are items of the ListView inside PullToRefreshListView.
		return ((PullToRefreshListView) activity.findViewById(R.id.lhyz_bicycle_listview)).getRefreshableView();
	}

	private static ListAdapter rows(Activity activity) {
		return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
	}

	private static String shownRows(ListAdapter adapter) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row's lines are collapsed into one space-separated line: name, address,
			// distance.
			out.append(shownText(adapter.getView(i, null, null)).replaceAll("\\s+", " ").trim()).append('|');
		}
		return out.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static BicycleMainActivity nearby() {
		BicycleMainActivity main = start(BicycleMainActivity.class);
		// Stations are requested only once a position is known, so a non-empty list means both
		// steps are done.
		waitUntil(() -> rows(main).getCount() > 0);
		return main;
	}

	/** Picks a distance in the drop-down: 0 全部, 1 500米, 2 1千米, 3 2千米, 4 5千米. */
	private static void distance(BicycleMainActivity main, int position) {
		main.findViewById(R.id.lhyz_bike_whole_selector_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) popup.getContentView().findViewById(R.id.my_popwindow_listview);
		options.performItemClick(null, position, 0);
	}

	@Test
	public void stationsNearestFirstAndOneOnTheMap() {
		locate(32.3950, 119.4340);
		BicycleMainActivity main = nearby();
		// Stations are sorted nearest first. Distances under 1 km show in metres, such as 104m,
		// and longer ones in km with two decimals, such as 1.10km.
		assertEquals("文昌阁站 文昌中路与汶河路交叉口 104m|东关街站 东关街北侧入口 1.10km|何园站 徐凝门街66号 1.31km|"
				+ "瘦西湖南门站 大虹桥路28号 2.06km|京华城站 京华城路168号 4.29km|扬州火车站 文昌西路火车站广场 6.31km|",
				shownRows(rows(main)));

		// Position 1 is the first station, 文昌阁站, so the list has one header row ahead of the
		// stations.
		list(main).performItemClick(null, 1, 0);
		Intent intent = nextStarted(main);
		assertEquals(ShopAddressMapActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("bicycle", intent.getStringExtra("flag"));
		assertEquals("文昌阁站", intent.getStringExtra("titleName"));
		// The station is passed as "latitude,longitude" in millionths of a degree: 32.3946 gives
		// 32394600 after truncation to int.
		String data = (int) (1E6 * 32.3946) + "," + (int) (1E6 * 119.4330);
		assertEquals(data, intent.getStringExtra("data"));

		ShopAddressMapActivity map = start(ShopAddressMapActivity.class, intent);
		assertEquals("文昌阁站", text(map, R.id.common_title_center_text));
		MapView mapView = (MapView) map.findViewById(R.id.show_location_map_view);
		assertEquals(data, mapView.getMapCenter().getLatitudeE6() + "," + mapView.getMapCenter().getLongitudeE6());
		// The single overlay is the station's marker.
		assertEquals(1, mapView.getOverlays().size());
	}

	@Test
	public void distanceFilterAndNoStationsToastTheServersMessage() {
		locate(32.3950, 119.4340);
		BicycleMainActivity main = nearby();
		distance(main, 2);
		// Within 1 km only 文昌阁站, at 104m, is left; within 2 km there are three stations, because
		// 瘦西湖南门站 at 2.06km falls outside.
		waitUntil(() -> rows(main).getCount() == 1);
		assertEquals("1千米", text(main, R.id.lhyz_bike_whole_sort_textview));
		distance(main, 3);
		waitUntil(() -> rows(main).getCount() == 3);
		distance(main, 0);
		waitUntil(() -> rows(main).getCount() == 6);

		// From this far position the unfiltered list still shows all six stations. Within 5 km
		// there are none: the server's message shows and the list empties.
		locate(32.30, 119.40);
		BicycleMainActivity far = nearby();
		assertEquals(6, rows(far).getCount());
		distance(far, 4);
		waitUntil(() -> "5000米内没有公共自行车站点".equals(lastToast()));
		assertEquals(0, rows(far).getCount());
	}

	@Test
	public void noPositionFixSaysSo() {
		BicycleMainActivity main = start(BicycleMainActivity.class);
		// Advancing the main looper 11 seconds lets the wait for a position run out, with no
		// station request made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(main.getString(R.string.lhyz_bike_location_failure), lastToast());
		assertEquals(0, rows(main).getCount());
	}

	private static void tap(MapView map, GeoPoint point) {
		// Pixels per millionth of a degree: 256 times 2^16, divided by 360 and by 1e6, is about
		// 0.0466. Both axes use it linearly from the map centre. With the centre at 32395000,
		// 119434000, the station at 32394600, 119433000 lands about 46.6 pixels left of the centre
		// and 18.6 pixels below it.
		double scale = 256.0 * Math.pow(2, 16) / 360.0 / 1E6;
		float x = (float) (map.getWidth() / 2.0 + (point.getLongitudeE6() - map.getMapCenter().getLongitudeE6()) * scale);
		float y = (float) (map.getHeight() / 2.0 - (point.getLatitudeE6() - map.getMapCenter().getLatitudeE6()) * scale);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up 50 ms later at the same point make a tap, which the map hands to the
		// marker under it.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void mapShowsThePositionAndEveryStation() {
		locate(32.3950, 119.4340);
		BicycleMainActivity main = nearby();
		main.findViewById(R.id.common_title_right).performClick();
		Intent intent = nextStarted(main);
		assertEquals(BicycleMapActivity.class.getName(), intent.getComponent().getClassName());

		BicycleMapActivity map = start(BicycleMapActivity.class, intent);
		MapView mapView = (MapView) map.findViewById(R.id.location_map_view);
		waitUntil(() -> !mapView.getOverlays().isEmpty());
		// The map is centred on the phone's position, 32.3950 in millionths of a degree.
		assertEquals(32395000, mapView.getMapCenter().getLatitudeE6());
		tap(mapView, new GeoPoint((int) (32.3946 * 1E6), (int) (119.4330 * 1E6)));
		// Tapping a station's marker shows the bottom panel with its name, distance and address.
		assertTrue(map.findViewById(R.id.lhyz_bike_map_bottom).isShown());
		assertEquals("文昌阁站 104m 文昌中路与汶河路交叉口", shownText(map.findViewById(R.id.lhyz_bike_map_bottom))
				.replaceAll("\\s+", " ").trim());
	}

	@Test
	public void usageNotesShowTheServersHtml() {
		locate(32.3950, 119.4340);
		BicycleMainActivity main = nearby();
		main.findViewById(R.id.lhyz_bike_use_notes).performClick();
		Intent intent = nextStarted(main);
		assertEquals(BicycleUseNotesActivity.class.getName(), intent.getComponent().getClassName());

		BicycleUseNotesActivity notes = start(BicycleUseNotesActivity.class, intent);
		WebView web = (WebView) notes.findViewById(R.id.lhyz_bike_use_notes_msg);
		// The notes are loaded into the web view once the server answers, so the test waits for
		// the first load.
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>公共自行车使用须知</h3>"));
	}

	@Test
	public void showLocationMapMarksTheGivenPointOrThePhone() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowLocationMapActivity.class);
		// With a "data" extra the map centres on that point and marks it with one overlay.
		intent.putExtra("data", "32394600,119433000");
		ShowLocationMapActivity given = start(ShowLocationMapActivity.class, intent);
		MapView mapView = (MapView) given.findViewById(R.id.show_location_map_view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(119433000, mapView.getMapCenter().getLongitudeE6());
		assertEquals(1, mapView.getOverlays().size());
		assertEquals("地理位置信息", text(given, R.id.common_title_center_text));

		locate(32.3950, 119.4340);
		// Without the extra, the screen marks the phone's position instead and centres on it once
		// the fix arrives.
		ShowLocationMapActivity phone = start(ShowLocationMapActivity.class);
		MapView phoneMap = (MapView) phone.findViewById(R.id.show_location_map_view);
		waitUntil(() -> phoneMap.getOverlays().size() == 1);
		assertEquals(32395000, phoneMap.getMapCenter().getLatitudeE6());
	}
}
