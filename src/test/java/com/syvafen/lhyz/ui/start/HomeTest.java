package com.syvafen.lhyz.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.google.gson.JsonObject;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.brower.ui.XweiBrowerActivity;
import com.syvafen.lhyz.logic.model.KindItem;
import com.syvafen.lhyz.logic.model.NoticeItem;
import com.syvafen.lhyz.service.baidupush.BaiduPushUtil;
import com.syvafen.lhyz.ui.LHYZMainActivity;
import com.syvafen.lhyz.ui.activities.ActivitiesMainActivity;
import com.syvafen.lhyz.ui.bicycle.BicycleMainActivity;
import com.syvafen.lhyz.ui.kinds.KindsMainActivity;
import com.syvafen.lhyz.ui.life.LifeMainActivity;
import com.syvafen.lhyz.ui.load.LoadActivity;
import com.syvafen.lhyz.ui.merchant.MerchantMainActivity;
import com.syvafen.lhyz.ui.news.NewsMainActivity;
import com.syvafen.lhyz.ui.notice.NoticeDetailActivity;
import com.syvafen.lhyz.ui.personal.PersonalCenterActivity;
import com.syvafen.lhyz.ui.setting.SettingActivity;
import com.syvafen.lhyz.ui.tao.TaoMainActivity;
import com.syvafen.lhyz.ui.traffic.TrafficMainActivity;
import com.syvafen.lhyz.ui.weibos.WeiboQuanActivity;
import com.syvafen.lhyz.widget.CommonDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import standin.StandInServer;
import standin.Store;

/**
 * The home screen (banner, notices, the nine tiles, personal centre, back twice), the version update,
 * the settings screen and the old tab host started by explicit intent.
 */
public class HomeTest extends AppTestCase {

	/**
	 * Sends only a key-down event. The double-back test below shows the home screen reacting to it
	 * without a matching key-up.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The version check answers after the activity has started, so this waits until the newest
	 * dialog is a CommonDialog. Returning the latest dialog at once could hand back an earlier
	 * dialog, or none.
	 */
	private static Dialog updateDialog() {
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void homeShowsTheBannerAdsAndNoticesWhoseTapsOpenTheirScreens() {
		KindsMainActivity home = start(KindsMainActivity.class);
		ViewPager banner = home.findViewById(R.id.kinds_ad_viewpager);
		LinearLayout dots = home.findViewById(R.id.kinds_ad_viewpager_indicator_layout);
		// One dot is added per banner page, so three dots mean the ads list has arrived and the
		// pages exist.
		waitUntil(() -> dots.getChildCount() == 3);
		// The first banner page opens the browser with the url of ad row "2", so that row is shown
		// first.
		banner.getChildAt(0).performClick();
		Intent browser = nextStarted(home);
		assertEquals(XweiBrowerActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(Store.str(StandInServer.store().byId("ads", "2"), "url"), browser.getDataString());
		// Starting the captured intent checks that the browser loads the intent's data string into
		// its WebView.
		XweiBrowerActivity page = start(XweiBrowerActivity.class, browser);
		assertEquals(browser.getDataString(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// Eight idle seconds run the banner's auto-advance timer once. Afterwards page 1 is
		// current and dot 1 is enabled, which is how the selected dot is marked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("the banner moves on by itself", 1, banner.getCurrentItem());
		assertTrue(dots.getChildAt(1).isEnabled());

		WebView notices = home.findViewById(R.id.my_webview);
		// Notices are rendered as HTML with loadDataWithBaseURL, so the test waits until that data
		// holds a known title. The object registered under "JS" then receives reply(1), standing
		// in for a tap inside the page.
		waitUntil(() -> shadowOf(notices).getLastLoadDataWithBaseURL() != null
				&& shadowOf(notices).getLastLoadDataWithBaseURL().data.contains("端午期间城区交通管制提示"));
		((KindsMainActivity.WebviewUtil) shadowOf(notices).getJavascriptInterface("JS")).reply(1);
		Intent open = nextStarted(home);
		// The tapped notice travels to the detail screen as a serializable extra, and its title
		// identifies which notice was chosen.
		assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("端午期间城区交通管制提示", ((NoticeItem) open.getSerializableExtra("notice")).getTitle());
		NoticeDetailActivity detail = start(NoticeDetailActivity.class, open);
		assertTrue(shownText(detail).contains("公告详情"));
		String body = shadowOf((WebView) detail.findViewById(R.id.notice_detail_webview)).getLastLoadDataWithBaseURL().data;
		// The body must hold the time directly followed by "<", so the time ends right at a tag
		// with nothing added after it.
		assertTrue(body.contains("2014-05-30 16:00:00<") && body.contains("文昌中路部分路段临时管制"));
	}

	@Test
	public void eachTileReportsItsUseAndOpensItsScreenAndBackTwiceExits() {
		KindsMainActivity home = start(KindsMainActivity.class);
		GridView grid = home.findViewById(R.id.kinds_grid_view);
		// The array's order is the grid's order, and its length, nine, must equal the adapter's
		// count, so every tile is checked.
		Class<?>[] screens = {NewsMainActivity.class, LifeMainActivity.class, ActivitiesMainActivity.class,
				MerchantMainActivity.class, TaoMainActivity.class, XweiBrowerActivity.class, TrafficMainActivity.class,
				BicycleMainActivity.class, WeiboQuanActivity.class};
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			String name = ((KindItem) grid.getAdapter().getItem(i)).getName();
			assertTrue(shownText(grid).contains(name));
			// Clicking with the child view and position i routes through the grid's item-click
			// listener, as a tap would.
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent open = nextStarted(home);
			assertEquals(screens[i].getName(), open.getComponent().getClassName());
			// One tile is a weather page shown in the browser. It carries a key extra and a fixed
			// url instead of a screen of its own.
			if (screens[i] == XweiBrowerActivity.class) {
				assertEquals("天气", open.getStringExtra("lhyz.intent.key"));
				assertEquals("http://waptianqi.2345.com/yangzhou-58245.htm", open.getDataString());
			}
			// Each tap reports the tile's name to the server. A count of exactly 1 per name proves
			// that each click reports once and no tile reports for another.
			waitUntil(() -> Store.num(StandInServer.store().find("module_reports", "mod_name", name), "count") == 1);
		}

		home.findViewById(R.id.common_title_right).performClick();
		assertEquals(PersonalCenterActivity.class.getName(), nextStarted(home).getComponent().getClassName());

		// The first back only shows the toast and keeps the activity; the second back, given
		// before any delay, finishes it.
		back(home);
		assertEquals("再按一次退出程序...", lastToast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedAndOkDownloadsAndInstallsIt() {
		KindsMainActivity home = start(KindsMainActivity.class);
		Dialog dialog = updateDialog();
		// The dialog text joins the title, version, change notes and both button labels, one per
		// line, in layout order.
		assertEquals("发现新版本\t\tv1.1\n1. 首页新增公告栏\n2. 修复了已知问题\n取消\n确定\n",
				shownText(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.common_dialog_confirm).performClick();
		// Confirm replaces the update dialog with a progress dialog, which is now the latest
		// dialog shown.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file at the install intent's path is 64 * 1024 = 65536 bytes long, so the whole
		// download was written before install was offered.
		assertEquals(64 * 1024, new File(install.getData().getPath()).length());
		assertFalse(progress.isShowing());
	}

	@Test
	public void cancelClosesTheDialogOrTheAppWhenTheUpdateIsForced() {
		KindsMainActivity home = start(KindsMainActivity.class);
		Dialog dialog = updateDialog();
		dialog.findViewById(R.id.common_dialog_cancel).performClick();
		// Cancelling an optional update only closes the dialog and leaves the home screen running.
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());

		// Setting type "0" on version row 1 makes the next check a forced update, as the rest of
		// this test shows.
		StandInServer.store().byId("versions", "1").addProperty("type", "0");
		home = start(KindsMainActivity.class);
		// Waits for a dialog other than the first one; otherwise updateDialog would return the old
		// CommonDialog at once.
		waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
		Dialog forced = updateDialog();
		// This security manager turns System.exit into a SecurityException so the test JVM keeps
		// running. checkPermission allows everything else, so the rest of the code runs as usual.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			forced.findViewById(R.id.common_dialog_cancel).performClick();
			fail("a forced update's cancel exits");
		} catch (SecurityException e) {
			// The exit status carried in the message is -1.
			assertEquals("exit -1", e.getMessage());
		} finally {
			// Removed in finally so that no later test has its exits blocked.
			System.setSecurityManager(null);
		}
		assertTrue(home.isFinishing());
	}

	@Test
	public void shareMyLocationSwitchDecidesWhetherTheSplashStartsPush() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(LoadActivity.class, launcher);
		// A non-empty push log after the splash shows that push was started while sharing was on.
		assertFalse(BaiduPushUtil.getLogText(RuntimeEnvironment.getApplication()).isEmpty());

		SettingActivity settings = start(SettingActivity.class);
		CheckBox share = settings.findViewById(R.id.set_msg_manage_slip_button);
		assertTrue(share.isChecked());
		// Tapping the message_push row flips the checkbox; the box itself is not clicked.
		settings.findViewById(R.id.message_push).performClick();
		assertFalse(share.isChecked());
		start(LoadActivity.class, launcher);
		// After sharing is switched off, the next splash leaves the push log empty.
		assertEquals("push stopped and unbound", "", BaiduPushUtil.getLogText(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aboutShowsTheServiceTextAndFeedbackIsCheckedThenStored() {
		// Logging in first makes the stored feedback row carry this user's uid, "1".
		login(PHONE, PASSWORD);
		SettingActivity settings = start(SettingActivity.class);
		settings.findViewById(R.id.aboutus_view).performClick();
		// The expected text is the content of the store's first "about" row.
		String about = Store.str(StandInServer.store().list("about").get(0).getAsJsonObject(), "content");
		waitUntil(() -> shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(about));
		// 关于的文字衬着浅色底，在对话框的深色面板上也看得清
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.about_textview);
		// The background sits on the text view's grandparent. For white behind black text the
		// luminance gap would be 1.0; anything above 0.5 passes.
		int under = ((ColorDrawable) ((View) text.getParent().getParent()).getBackground()).getColor();
		assertTrue(Color.luminance(under) - Color.luminance(text.getCurrentTextColor()) > 0.5f);

		settings.findViewById(R.id.feedback_view).performClick();
		AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
		// With an empty box, submit only toasts; the dialog stays open and nothing reaches the
		// server.
		feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("反馈内容不能为空", lastToast());
		assertTrue(feedback.isShowing());
		assertEquals(0, StandInServer.store().list("feedback").size());

		((EditText) feedback.findViewById(R.id.feedback_edittext)).setText("希望增加公交到站提醒");
		feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "提交成功，感谢您的反馈".equals(lastToast()));
		JsonObject row = StandInServer.store().list("feedback").get(0).getAsJsonObject();
		assertEquals("希望增加公交到站提醒", Store.str(row, "content"));
		assertEquals("1", Store.str(row, "uid"));
		assertFalse(feedback.isShowing());
	}

	@Test
	public void theOldTabHostStartedByExplicitIntentShowsHomeInItsFirstTab() {
		// Robolectric's package manager can't answer the SDK-sandbox check that Android 15's ActivityThread
		// makes when LocalActivityManager starts the tab's activity: the test turns that check off
		FeatureFlags phone = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		// Wraps the current flags object, so only the sandbox flag set on the next line differs
		// from it.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(phone);
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Installed as a static field so the activity-start code reads the fake in place of the
		// real flags.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		try {
			LHYZMainActivity main = start(LHYZMainActivity.class);
			// The first tab button is selected and its frame shows the home grid, found by a tile
			// name.
			assertTrue(main.findViewById(R.id.tab_kinds_btn).isSelected());
			assertTrue(shownText(main.findViewById(R.id.ysh_main_content_frame)).contains("公共自行车"));
			// Home inside the tab still runs the version check, so the update dialog appears here
			// as well.
			assertTrue(shownText(updateDialog().getWindow().getDecorView()).contains("发现新版本"));
		} finally {
			// Puts back the original flags object so other tests see the flags unchanged.
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", phone);
		}
	}
}
