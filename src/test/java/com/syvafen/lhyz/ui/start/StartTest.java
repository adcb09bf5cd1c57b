package com.syvafen.lhyz.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.brower.ui.XweiBrowerActivity;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.AreaListResp;
import com.syvafen.lhyz.logic.model.response.KindsListResp;
import com.syvafen.lhyz.logic.model.response.MealResp;
import com.syvafen.lhyz.service.baidupush.BaiduPushUtil;
import com.syvafen.lhyz.ui.kinds.KindsMainActivity;
import com.syvafen.lhyz.ui.load.GuideViewActivity;
import com.syvafen.lhyz.ui.load.LoadActivity;
import com.syvafen.lhyz.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import standin.StandInServer;
import standin.Store;

/**
 * The process start (settings, saved login, image loader, the three cached lists), the splash (its ad,
 * timer, skip, ad tap, back) and the first-run guide.
 */
public class StartTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A missing key reads as the default empty string.
	 */
	private String pref(String key) {
		return SharedPreferencesUtil.getSharedPreferences(app, key, "");
	}

	/**
	 * The intent a phone's launcher sends: the manifest's MAIN/LAUNCHER activity; its ad request and
	 * downloads finish before the test goes on, so none of them lands after a later launch's.
	 */
	private LoadActivity launch() {
		LoadActivity splash = start(LoadActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		waitForWorkers();
		return splash;
	}

	private static void timePasses(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Returns null when nothing was started, which lets a test assert that the timer or back
	 * caused no navigation.
	 */
	private static String next(android.app.Activity activity) {
		Intent intent = nextStarted(activity);
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void processStartReadsItsSettingsAndLoginAndCachesTheThreeLists() throws Exception {
		UserItem user = login(PHONE, PASSWORD);
		// Clearing the "lhyz_preference" file makes onCreate run as on a fresh install.
		app.getSharedPreferences("lhyz_preference", 0).edit().clear().commit();
		LHYZApplication application = (LHYZApplication) app;
		// Nulling the user means the token asserted below must have been loaded by onCreate, not
		// left behind by login().
		application.loginUserItem = null;
		application.onCreate();

		assertEquals(StandInServer.base(), "http://" + application.getRequestUrl());
		assertEquals(user.getToken(), application.loginUserItem.getToken());
		assertTrue(ImageLoader.getInstance().isInited());
		// The asset is read line by line and joined with no line breaks; straight after onCreate
		// the stored kinds must equal this text.
		StringBuilder asset = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(app.getAssets().open("home_kinds.json")));
		for (String line; (line = reader.readLine()) != null; ) {
			asset.append(line);
		}
		assertEquals("the bundled kinds until category/list answers", asset.toString(), pref("sp_key_assets_data"));

		// The server lists replace or fill the cached entries later, so the test waits for a
		// category name in the kinds list and for both other lists to be non-empty.
		waitUntil(() -> pref("sp_key_assets_data").contains("教育培训") && !pref("sp_key_area_data").isEmpty()
				&& !pref("sp_key_meal_data").isEmpty());
		Gson gson = new Gson();
		assertEquals(7, gson.fromJson(pref("sp_key_assets_data"), KindsListResp.class).kindItemList.size());
		assertEquals("广陵区", gson.fromJson(pref("sp_key_area_data"), AreaListResp.class).getAreaItems().get(0).getName());
		assertEquals(3, gson.fromJson(pref("sp_key_meal_data"), MealResp.class).getMealItemList().size());

		// A second onCreate must keep the server's kinds list instead of writing the bundled asset
		// again.
		application.onCreate();
		assertTrue("a stored list is not replaced by the bundled one", pref("sp_key_assets_data").contains("教育培训"));
	}

	@Test
	public void splashStoresTheAdAndItsTimerOpensTheGuideOnceThenHome() {
		LoadActivity splash = launch();
		ImageView ad = splash.findViewById(R.id.load_imageview);
		// Before any ad has been downloaded, the splash shows the bundled loading_bg drawable.
		assertEquals(R.drawable.loading_bg, shadowOf(ad.getDrawable()).getCreatedFromResId());
		JsonObject row = StandInServer.store().byId("ads", "1");
		// The stored image url, page url and title all come from ad row "1".
		waitUntil(() -> Store.str(row, "img").equals(pref("sp_key_load_image_url")));
		assertEquals(Store.str(row, "url"), pref("sp_key_web_url"));
		assertEquals("烟花三月下扬州", pref("sp_key_web_title"));
		// Five seconds run the timer. On a first run it opens the guide and finishes the splash.
		timePasses(5);
		assertEquals(GuideViewActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());

		// the next start shows the downloaded ad, reports the push binding made on the first start,
		// and its timer opens the home screen
		splash = launch();
		ad = splash.findViewById(R.id.load_imageview);
		// Now the image no longer comes from the loading_bg resource, so the downloaded ad is
		// shown.
		assertNotEquals(R.drawable.loading_bg, shadowOf(ad.getDrawable()).getCreatedFromResId());
		String device = BaiduPushUtil.getLogText(app);
		assertFalse(device.isEmpty());
		// The device token read from the push log must reach the server's devices table with type
		// "android".
		waitUntil(() -> StandInServer.store().find("devices", "devicetoken", device) != null);
		assertEquals("android", Store.str(StandInServer.store().find("devices", "devicetoken", device), "device_type"));
		timePasses(5);
		assertEquals(KindsMainActivity.class.getName(), next(splash));
	}

	@Test
	public void splashSkipAdTapBackAndNoAd() {
		LoadActivity splash = launch();
		// On a first run, skip opens the guide just as the timer does.
		splash.findViewById(R.id.skip_textview).performClick();
		assertEquals("skip on the first run opens the guide", GuideViewActivity.class.getName(), next(splash));
		timePasses(5);
		// The skip already navigated, so the timer that fires later only closes the splash and
		// starts nothing.
		assertNull("then the timer only closes the splash", next(splash));
		assertTrue(splash.isFinishing());

		// Waits until the ad url is stored, so the ad tap below has a page to open.
		waitUntil(() -> !pref("sp_key_web_url").isEmpty());
		splash = launch();
		splash.findViewById(R.id.skip_textview).performClick();
		assertEquals(KindsMainActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());

		splash = launch();
		splash.findViewById(R.id.load_imageview).performClick();
		Intent browser = nextStarted(splash);
		assertEquals(XweiBrowerActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(Store.str(StandInServer.store().byId("ads", "1"), "url"), browser.getDataString());
		assertEquals("烟花三月下扬州", browser.getStringExtra("title"));
		// The "load" flag marks the page as opened from the splash, and the back button below uses
		// it to lead home.
		assertEquals("load", browser.getStringExtra("flag"));
		assertTrue(splash.isFinishing());
		XweiBrowerActivity page = start(XweiBrowerActivity.class, browser);
		assertTrue(shownText(page).contains("烟花三月下扬州"));
		assertEquals(browser.getDataString(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		page.findViewById(R.id.common_left_back).performClick();
		assertEquals("closing the splash ad's page leads home", KindsMainActivity.class.getName(), next(page));

		splash = launch();
		// Back is pressed before the timer fires, so the five seconds that follow start no screen.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		timePasses(5);
		assertNull("back cancels the timer's navigation", next(splash));

		// with no splash ad ("5011") the stored ad is cleared
		JsonArray ads = StandInServer.store().list("ads");
		// Walks backwards so that removing a row does not shift rows that have not been checked
		// yet.
		for (int i = ads.size() - 1; i >= 0; i--) {
			if ("0".equals(Store.str(ads.get(i).getAsJsonObject(), "position"))) {
				ads.remove(i);
			}
		}
		launch();
		// With no splash ad on the server, the launch clears all three stored ad values.
		waitUntil(() -> pref("sp_key_web_url").isEmpty());
		assertEquals("", pref("sp_key_web_title"));
		assertEquals("", pref("sp_key_load_image_url"));
	}

	@Test
	public void guideSwipesToItsLastPageWhoseButtonOpensHome() {
		GuideViewActivity guide = start(GuideViewActivity.class);
		ViewPager pager = guide.findViewById(R.id.guidePages);
		assertEquals(5, pager.getAdapter().getCount());
		// Idling one second lets the page change and its listener run before the dots are read.
		pager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		LinearLayout dots = guide.findViewById(R.id.viewGroup);
		assertTrue(dots.getChildAt(4).isEnabled());
		assertFalse(dots.getChildAt(0).isEnabled());
		guide.findViewById(R.id.tiyan_button).performClick();
		assertEquals(KindsMainActivity.class.getName(), next(guide));
		assertTrue(guide.isFinishing());
		// The read defaults to true, so false proves the guide wrote the flag once its button was
		// pressed.
		assertFalse(app.getSharedPreferences("guide_view_preference_flag", 0).getBoolean("guide_view_preference_flag", true));
	}
}
