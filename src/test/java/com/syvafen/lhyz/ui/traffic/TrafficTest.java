/*
 * Drives the traffic screens through Robolectric. The home list's rows each launch the browser
 * activity with a title extra and a site host. Each form first refuses a search that has no
 * destination, then starts its result activity once a popup row is picked and a destination typed.
 * That started intent is handed back to start to build the result screen, whose header and date
 * are checked before the test waits for its adapter to fill. Expected dates come from day, which
 * reads the current calendar, so they follow the date of the run.
 */
package com.syvafen.lhyz.ui.traffic;

import static org.junit.Assert.assertEquals;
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
import com.syvafen.lhyz.brower.ui.XweiBrowerActivity;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Traffic from the home tile (four sites), and the flight and coach search forms, started by
 * explicit intent: their checks and the result lists they open (rows the app itself simulates).
 */
public class TrafficTest extends AppTestCase {

	/**
	 * Casts the found view to TextView, so the id must name a TextView or a subclass such as
	 * EditText.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The pull-to-refresh widget wraps the real ListView, and the tests read and click that inner
	 * list.
	 */
	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	@Test
	public void fourRowsOpenTheirSites() {
		TrafficMainActivity traffic = start(TrafficMainActivity.class);
		ListView list = list(traffic, R.id.traffic_listview);
		// The adapter is wrapped in a HeaderViewListAdapter, so the count of site rows comes from
		// the wrapped adapter, not from the list.
		assertEquals(4, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		String[][] sites = {{"飞机票", "touch.qunar.com"}, {"汽车票", "touch.trip8080.com"}, {"火车票", "m.tieyou.com"},
				{"公交查询", "gj.aibang.com"}};
		for (int row = 0; row < sites.length; row++) {
			// Positions are shifted by one for the header view at position 0, so sites row 0 is
			// clicked as list position 1.
			list.performItemClick(null, row + 1, 0);
			// Taking the next started intent on each pass ties each check to the click just made.
			Intent site = nextStarted(traffic);
			assertEquals(XweiBrowerActivity.class.getName(), site.getComponent().getClassName());
			assertEquals(sites[row][0], site.getStringExtra("lhyz.intent.key"));
			assertEquals(sites[row][1], site.getData().getHost());
		}
	}

	/** "M月D日" of today plus days. */
	private static String day(int days) {
		// Calendar.add rolls over month and year ends: from day 25 of a 31-day month, adding 14
		// lands on day 8 of the next month. MONTH is zero-based, hence the plus one.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);
		return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DATE) + "日";
	}

	/** Picks a row of the form's latest popup list. */
	private static void pick(Activity form, int viewId, int position) {
		form.findViewById(viewId).performClick();
		// The popup is read from the application shadow, so the click must have opened it; the
		// latest popup is the one just shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Both forms use the same popup list id, so this helper serves the flight form and the
		// coach form.
		ListView options = (ListView) popup.getContentView().findViewById(R.id.lhyz_traffic_my_popwindow_listview);
		options.performItemClick(null, position, 0);
	}

	@Test
	public void flightFormChecksTheDestinationAndOpensTheResults() {
		FlightActivity form = start(FlightActivity.class);
		// The start airport and today's date are already filled before any input.
		assertEquals("扬州泰州机场", text(form, R.id.lhyz_flight_start));
		assertEquals(day(0), text(form, R.id.lhyz_flight_start_date));
		form.findViewById(R.id.lhyz_flight_search).performClick();
		// Without a destination the search only shows the toast, so nothing is started and
		// nextStarted gives null.
		assertEquals("请输入终点站。", lastToast());
		assertEquals(null, nextStarted(form));

		// Per the assertion message, the date popup offers 15 days starting from today, so row 14
		// is day(14).
		pick(form, R.id.lhyz_flight_start_date, 14);
		assertEquals("the last of 15 days", day(14), text(form, R.id.lhyz_flight_start_date));
		((EditText) form.findViewById(R.id.lhyz_flight_end)).setText("北京");
		form.findViewById(R.id.lhyz_flight_search).performClick();
		Intent intent = nextStarted(form);
		assertEquals(FlightResultListActivity.class.getName(), intent.getComponent().getClassName());

		// The intent the form built is reused, so the result screen gets the start, destination
		// and date the form put in it.
		FlightResultListActivity results = start(FlightResultListActivity.class, intent);
		assertEquals("扬州泰州机场-北京", text(results, R.id.lhyz_flight_start_end_station));
		assertEquals(day(14), text(results, R.id.lhyz_flight_start_date));
		ListAdapter rows = ((HeaderViewListAdapter) list(results, R.id.lhyz_flight_listview).getAdapter())
				.getWrappedAdapter();
		// Rows arrive asynchronously, so the count is taken only once the adapter is non-empty.
		waitUntil(() -> rows.getCount() > 0);
		// Ten rows arrive together with the system error toast: the request fails, and the list is
		// filled with the app's simulated rows.
		assertEquals("no service answers; the rows are the app's simulated ones", 10, rows.getCount());
		assertEquals(results.getString(R.string.system_error), lastToast());
	}

	@Test
	public void coachFormPicksAStationAndDate() {
		PassengerActivity form = start(PassengerActivity.class);
		assertEquals("扬州汽车东站", text(form, R.id.lhyz_passenger_start));
		form.findViewById(R.id.lhyz_passenger_search).performClick();
		assertEquals("请输入终点站。", lastToast());

		// Row 1 of the station popup replaces the default start with the station that the result
		// header later shows. Row 1 of the date popup is tomorrow, which matches day(1).
		pick(form, R.id.lhyz_passenger_start, 1);
		pick(form, R.id.lhyz_passenger_search_start_date, 1);
		((EditText) form.findViewById(R.id.lhyz_passenger_end)).setText("南京");
		form.findViewById(R.id.lhyz_passenger_search).performClick();
		Intent intent = nextStarted(form);
		assertEquals(PassengerResultListActivity.class.getName(), intent.getComponent().getClassName());

		PassengerResultListActivity results = start(PassengerResultListActivity.class, intent);
		assertEquals("扬州汽车西站-南京", text(results, R.id.lhyz_passenger_start_end_station));
		assertEquals(day(1), text(results, R.id.lhyz_passenger_start_date));
		ListAdapter rows = ((HeaderViewListAdapter) list(results, R.id.lhyz_passenger_listview).getAdapter())
				.getWrappedAdapter();
		waitUntil(() -> rows.getCount() > 0);
		// The coach results also fill ten rows.
		assertEquals(10, rows.getCount());
	}
}
