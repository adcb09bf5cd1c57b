/*
 * Covers the my-apps grid, adding an installed app, the recommended-apps list, and the download
 * views for third-party apps. install registers a package with a launcher activity in
 * Robolectric's package manager, so the screen that lists installed apps can find it and a tap can
 * start it. GoodAppManager holds the my-apps entries, which the grid reloads when the screen
 * resumes, and adding an app also reports it to the server. The download tests drive
 * OtherAppLoadView and SeeTrafficAppLoadView through their status labels: waiting, downloading,
 * paused, failed, then ready to install and finally open.
 */
package com.syvafen.lhyz.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.brower.ui.XweiBrowerActivity;
import com.syvafen.lhyz.logic.model.GoodAppItem;
import com.syvafen.lhyz.logic.model.KindItem;
import com.syvafen.lhyz.logic.model.TrafficItem;
import com.syvafen.lhyz.ui.kinds.OtherAppLoadView;
import com.syvafen.lhyz.ui.kinds.ThirdAppManager;
import com.syvafen.lhyz.ui.traffic.SeeTrafficAppLoadView;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import standin.StandInServer;
import standin.Store;

/**
 * My apps (AppMainActivity, started by explicit intent: nothing in the app starts it), adding an installed
 * app, recommended apps, and the downloads of the third-party apps (OtherAppLoadView, SeeTrafficAppLoadView).
 */
public class AppsTest extends AppTestCase {

	/**
	 * The same Application for the whole test: packages, icons and started activities all go
	 * through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Installs an app on the device: its label, version, icon (null: none of its own) and a launcher screen. */
	private void install(String pkg, String label, String version, Drawable icon) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.name = label;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		// A null icon leaves the package without an icon of its own, as
		// anAppWithoutItsOwnIconIsListedToo needs.
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, icon);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// Without a launcher activity the package could not be opened from the grid or from a
		// download view.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	private BitmapDrawable bitmapIcon() {
		// A blank 48-by-48 bitmap is enough, because only the type of the drawable matters to the
		// screens.
		return new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
	}

	/** A nine-patch icon: neither a bitmap nor a state list. */
	private NinePatchDrawable ninePatchIcon() {
		ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * 4 + 4).order(ByteOrder.nativeOrder());
		chunk.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 1);
		chunk.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
		chunk.putInt(16).putInt(32).putInt(16).putInt(32).putInt(1);
		// The chunk goes with a blank 48-by-48 bitmap, with no padding and no source name.
		return new NinePatchDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888),
				chunk.array(), new Rect(), null);
	}

	private static String cell(GridView grid, int index) {
		// The grid is passed as the parent so the cell is built with the grid's layout parameters.
		return shownText(grid.getAdapter().getView(index, null, grid));
	}

	private static ListAdapter rows(PullToRefreshListView view) {
		// The data adapter, unwrapped so that counts and indices leave out pull-to-refresh header
		// rows.
		return ((HeaderViewListAdapter) view.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	@Test
	public void addAnInstalledAppToMyAppsThenOpenIt() {
		install("com.yzlife.bus", "扬州公交", "2.3.1", bitmapIcon());
		install("com.yzlife.note", "随手记", "1.0", ninePatchIcon());
		// A controller is kept, and not only the activity, so the screen can be paused and resumed
		// after the installed-apps screen closes.
		ActivityController<AppMainActivity> controller = controller(AppMainActivity.class,
				new Intent(app, AppMainActivity.class));
		AppMainActivity main = controller.get();
		GridView grid = (GridView) main.findViewById(R.id.lhyz_good_app_grid_view);
		// No app has been added yet, so the grid starts empty.
		assertEquals(0, grid.getAdapter().getCount());

		main.findViewById(R.id.lhyz_good_app_add).performClick();
		AppInstalledActivity installed = start(AppInstalledActivity.class, nextStarted(main));
		ListView list = (ListView) installed.findViewById(R.id.lhyz_good_app_installed_listview);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// The installed list's order is not fixed, so the bus row's index is looked up by package.
		// The other app's row is then 1 - bus.
		int bus = "com.yzlife.bus".equals(((GoodAppItem) list.getAdapter().getItem(0)).packageName) ? 0 : 1;
		View row = list.getAdapter().getView(bus, null, list);
		assertEquals("扬州公交\n2.3.1\n添加\n", shownText(row));
		// The nine-patch icon must not break its row, so its name and version still show.
		assertTrue(shownText(list.getAdapter().getView(1 - bus, null, list)).startsWith("随手记\n1.0\n"));

		row.findViewById(R.id.lhyz_good_app_installed_add).performClick();
		// After the add, the button reads "已添加" on a freshly built row, so the added state is kept
		// in the data and not only in the view.
		assertEquals("扬州公交\n2.3.1\n已添加\n", shownText(list.getAdapter().getView(bus, null, list)));
		waitUntil(() -> StandInServer.store().list("appreports").size() == 1);
		JsonObject report = StandInServer.store().list("appreports").get(0).getAsJsonObject();
		// The report carries the label, the version, the package and client_type 10.
		assertEquals("扬州公交 2.3.1 com.yzlife.bus 10", Store.str(report, "name") + " " + Store.str(report, "version")
				+ " " + Store.str(report, "pname") + " " + Store.str(report, "client_type"));

		// back on my apps, the grid shows the added app; a tap opens it
		installed.finish();
		// The grid reloads the stored apps on resume, so pausing and resuming picks up the app
		// added on the other screen.
		controller.pause().resume();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("扬州公交\n", cell(grid, 0));
		grid.performItemClick(null, 0, 0);
		// A tap starts the app's launcher activity, which install registered under the same
		// package.
		assertEquals("com.yzlife.bus", nextStarted(main).getComponent().getPackageName());
	}

	@Test
	public void anAppWithoutItsOwnIconIsListedToo() {
		install("com.yzlife.plain", "无图标", "0.1", null);
		AppMainActivity main = start(AppMainActivity.class);
		main.findViewById(R.id.lhyz_good_app_add).performClick();
		AppInstalledActivity installed = start(AppInstalledActivity.class, nextStarted(main));
		ListView list = (ListView) installed.findViewById(R.id.lhyz_good_app_installed_listview);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("无图标\n0.1\n添加\n", shownText(list.getAdapter().getView(0, null, list)));
	}

	@Test
	public void editDeletesOneAndClearAllAsksFirst() {
		for (String name : new String[] {"扬州公交", "扬州天气", "掌上医院"}) {
			GoodAppItem item = new GoodAppItem();
			item.appName = name;
			item.packageName = "pkg." + name;
			// Stored straight through GoodAppManager, so the grid loads three apps with no
			// installs.
			GoodAppManager.getInstance().addItem2DB(app, item);
		}
		AppMainActivity main = start(AppMainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.lhyz_good_app_grid_view);
		// The last app stored, 掌上医院, comes first in the grid.
		assertEquals("掌上医院\n", cell(grid, 0));

		main.findViewById(R.id.lhyz_good_app_edit).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.lhyz_gapp_bottom_edit_mode_id).getVisibility());
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.lhyz_good_app_delete)
				.getVisibility());
		// In edit mode a tap deletes the app at once, with no dialog, from both the grid and the
		// store.
		grid.performItemClick(null, 0, 0);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, GoodAppManager.getInstance().getNormalApps(app).size());

		main.findViewById(R.id.lhyz_good_app_clear_all).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(shownText(dialog.getWindow().getDecorView()).contains("确定要清空所有应用吗？"));
		// Cancel leaves the two remaining apps in place; only confirm clears them.
		dialog.findViewById(R.id.common_dialog_cancel).performClick();
		assertEquals(2, GoodAppManager.getInstance().getNormalApps(app).size());

		main.findViewById(R.id.lhyz_good_app_clear_all).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(0, GoodAppManager.getInstance().getNormalApps(app).size());
		// Once cleared, the bottom bar leaves edit mode and shows the add bar again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.lhyz_gapp_bottom_add_mode_id).getVisibility());
	}

	private void pullUp(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// Scrolling to the last row first puts the list at its bottom, so the upward drag that
		// follows counts as a pull for the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long downTime = SystemClock.uptimeMillis();
		// Twelve events, one down, ten moves and one up, go from y 400 to y 70 in 30-pixel steps,
		// a 330-pixel drag upward. The looper runs after each event so the view reacts to every
		// step.
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, 400 - 30 * i, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void recommendedAppsPageOpenTheDetailAndDownload() {
		AppMainActivity main = start(AppMainActivity.class);
		main.findViewById(R.id.common_title_right).performClick();
		AppRecommendActivity screen = start(AppRecommendActivity.class, nextStarted(main));
		PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(R.id.lhyz_good_app_recommed_listview);
		// The first page holds four apps.
		waitUntil(() -> rows(view).getCount() == 4);
		ListView list = view.getRefreshableView();
		assertEquals("扬州公交\n2.3.1\n实时公交到站查询，换乘路线规划。\n下载\n", shownText(rows(view).getView(0, null, list)));

		// past the last page app/list answers 6018: its message shows and the list stays
		pullUp(view);
		waitUntil(() -> "已经是最后一页了".equals(lastToast()));
		// No rows are added or removed when the server refuses the next page.
		assertEquals(4, rows(view).getCount());

		list.performItemClick(null, 2, 0);
		Intent detail = nextStarted(screen);
		assertEquals(XweiBrowerActivity.class.getName(), detail.getComponent().getClassName());
		// An app's detail opens in the app's browser at the app/detail address with that app's id,
		// titled "应用".
		assertEquals(StandInServer.base() + "/api/app/detail?id=2", detail.getDataString());
		assertEquals("应用", detail.getStringExtra("lhyz.intent.key"));

		rows(view).getView(0, null, list).findViewById(R.id.lhyz_good_app_recommed_download).performClick();
		Intent download = nextStarted(screen);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download button hands the apk URL to any viewer through ACTION_VIEW.
		assertEquals(StandInServer.base() + "/files/com.yzlife.bus.apk", download.getDataString());
	}

	private static String status(View view, int id) {
		// The label text includes a trailing newline, so the expected values end in "\n".
		return shownText(view.findViewById(id));
	}

	@Test
	public void appDownloadWaitsPausesContinuesFinishesInstallsAndOpens() throws Exception {
		KindItem film = new KindItem();
		film.nameResId = R.string.film;
		film.setName(app.getString(R.string.film));
		// The download URL is looked up by the name's string resource id, the same id that later
		// names the saved file.
		film.downloadUrl = ThirdAppManager.getInstance().getDownloadUrl(R.string.film);
		assertEquals(StandInServer.base() + "/files/com.eshore.efilm.apk", film.downloadUrl);

		// a download ahead of it that stalls half way (a slow server on 127.0.0.1), so film waits
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Socket[] held = new Socket[1];
		new Thread(() -> {
			try {
				Socket socket = slow.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// Reads up to the blank line that ends the request headers before answering.
				while (!in.readLine().isEmpty()) {
					// request headers
				}
				OutputStream out = socket.getOutputStream();
				// The response declares 1000 bytes but sends only 500, and the socket stays open.
				// The client keeps reading, so this download stays in progress.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n".getBytes());
				out.write(new byte[500]);
				out.flush();
				// The open socket is published here, so the test can close it later and knows the
				// partial answer has been sent.
				held[0] = socket;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		KindItem yipay = new KindItem();
		yipay.nameResId = R.string.yipay;
		yipay.downloadUrl = "http://127.0.0.1:" + slow.getLocalPort() + "/yipay.apk";
		OtherAppLoadView yipayView = new OtherAppLoadView(app);
		yipayView.startDownload(yipay);
		waitUntil(() -> held[0] != null && "下载中\n".equals(status(yipayView, R.id.lhyz_third_app_download_status)));
		assertEquals(View.VISIBLE, yipayView.findViewById(R.id.m06_detail_download_progressBar).getVisibility());

		OtherAppLoadView view = new OtherAppLoadView(app);
		view.startDownload(film);
		assertEquals("等待下载\n", status(view, R.id.lhyz_third_app_download_status));
		// pauseDownload toggles: from waiting it pauses, status 1, and a second call returns to
		// waiting, status 0.
		view.pauseDownload(film);
		assertEquals("已暂停\n", status(view, R.id.lhyz_third_app_download_status));
		assertEquals(1, view.getStatus());
		view.pauseDownload(film);
		assertEquals("等待下载\n", status(view, R.id.lhyz_third_app_download_status));
		assertEquals(0, view.getStatus());

		// the stalled download breaks off and fails; film then downloads from the stand-in
		held[0].setSoLinger(true, 0);
		held[0].close();
		slow.close();
		waitUntil(() -> "下载失败\n".equals(status(yipayView, R.id.lhyz_third_app_download_status)));
		waitUntil(() -> "点击安装\n".equals(status(view, R.id.lhyz_third_app_download_status)));
		assertEquals(View.GONE, view.findViewById(R.id.m06_detail_download_progressBar).getVisibility());
		// The downloaded file is recorded, so a view bound later, or the next tap, treats film as
		// downloaded.
		assertTrue(ThirdAppManager.getInstance().isDownloaded(app, R.string.film));

		// a tap installs the downloaded file; once installed, a tap opens the app
		view.startDownload(film);
		Intent installIntent = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installIntent.getType());
		// The saved file is named after the resource id number, with ".apk" after it.
		assertTrue(installIntent.getDataString().endsWith("/" + R.string.film + ".apk"));
		install("com.eshore.efilm", "电影", "1.0", bitmapIcon());
		// Once the package is installed, the same call opens the app and does not install it
		// again.
		view.startDownload(film);
		assertEquals("com.eshore.efilm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void trafficAppDownloadsAndInstalls() {
		TrafficItem road = new TrafficItem();
		road.nameResId = R.string.lhyz_traffic_road_traffic;
		road.setName(app.getString(road.nameResId));
		road.downloadUrl = ThirdAppManager.getInstance().getDownloadUrl(road.nameResId);
		SeeTrafficAppLoadView view = new SeeTrafficAppLoadView(app);
		view.startDownload(road);
		assertEquals("等待下载\n", status(view, R.id.lhyz_third_traffic_app_download_status));
		// The traffic download comes from the server at ThirdAppManager's URL and ends ready to
		// install.
		waitUntil(() -> "点击安装\n".equals(status(view, R.id.lhyz_third_traffic_app_download_status)));

		// a row bound later shows the finished download and installs it
		SeeTrafficAppLoadView again = new SeeTrafficAppLoadView(app);
		again.bindData(road);
		// Lets any updates that bindData posts to the main looper run before the label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("点击安装\n", status(again, R.id.lhyz_third_traffic_app_download_status));
		// A fresh view picks up the stored finished download: it shows install and hides the
		// progress bar.
		assertEquals(View.GONE, again.findViewById(R.id.m06_traffic_download_progressBar).getVisibility());
		again.startDownload(road);
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString()
				.endsWith("/" + R.string.lhyz_traffic_road_traffic + ".apk"));
	}
}
