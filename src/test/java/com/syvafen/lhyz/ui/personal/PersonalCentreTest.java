/*
 * Covers the personal centre and the profile screens end to end. The tests check what the centre
 * shows logged in or out, where each entry leads, and logout. They also cover the profile's feed
 * with reply and delete, editing the profile fields, the avatar upload, renaming and sharing.
 * Screens are started from the intents their callers produced, read with nextStarted, and the main
 * looper is idled where a click only posts work. After each action the test checks the views, the
 * application-wide loginUserItem and the rows in the StandInServer store. click and signIn are
 * package-level and used by AccountTest.
 */
package com.syvafen.lhyz.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.DynamicItem;
import com.syvafen.lhyz.ui.life.LifeMainActivity;
import com.syvafen.lhyz.ui.personal.dynamic.AddDynamicActivity;
import com.syvafen.lhyz.ui.personal.dynamic.DynamicListActivity;
import com.syvafen.lhyz.ui.personal.event.EventListActivity;
import com.syvafen.lhyz.ui.personal.integral.IntegralCenterActivity;
import com.syvafen.lhyz.ui.personal.myfriend.MyFriendListActivity;
import com.syvafen.lhyz.ui.photo.CompressPhotoActivity;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.Store;
import standin.StandInServer;

/**
 * The personal centre and the profile screens: what the centre shows, its entries and logout, the
 * profile with the friends' feed (reply, delete), editing the profile, the avatar and the user name,
 * and sharing.
 */
public class PersonalCentreTest extends AppTestCase {

	/**
	 * No extras: the centre reads the login state itself.
	 */
	private static Intent centreIntent() {
		// 首页标题栏右边按钮的 intent
		return new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class);
	}

	static void click(Activity activity, int id) {
		// The view must exist in the activity's layout; performClick runs its listener
		// synchronously.
		activity.findViewById(id).performClick();
	}

	/** Logs in on the login screen, as a user does. */
	static void signIn(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_telphone_edittext)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
		click(login, R.id.login_submit_button);
		// The login screen finishes only after the server accepts the login, so this returns with
		// the user logged in.
		waitUntil(login::isFinishing);
	}

	/** The rows of a list with header views. */
	private static int rows(ListView list) {
		// Counts only the feed rows, not the list's header views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static JsonObject user(String uid) {
		return StandInServer.store().byId("users", uid);
	}

	@Test
	public void centreShowsTheUserAndItsEntriesAndLogoutEndsTheLogin() {
		signIn("13900000002", "654321");
		PersonalCenterActivity centre = start(PersonalCenterActivity.class, centreIntent());
		String shown = shownText(centre);
		// The message argument prints the whole shown text when the check fails; the phone is
		// shown masked and the missing intro as a placeholder.
		assertTrue(shown, shown.contains("139****0002") && shown.contains("暂无简介") && shown.contains("退出登录"));

		// Each entry is view id, expected screen, extra key and expected value; a null key skips
		// the extra check.
		Object[][] entries = {{R.id.myDynamic_view, DynamicListActivity.class, "dynamic_type", "me"},
				{R.id.myLife_view, LifeMainActivity.class, "tag", "me"},
				{R.id.myCall_view, EventListActivity.class, "event_type", "me"},
				{R.id.callFriend_view, EventListActivity.class, "event_type", "friend"},
				{R.id.shareSoft_view, WXEntryActivity.class, "shareContent", centre.getString(R.string.share_app_content)},
				{R.id.user_layout, PersonalInfoActivity.class, null, null}};
		for (Object[] entry : entries) {
			click(centre, (Integer) entry[0]);
			Intent next = nextStarted(centre);
			assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
			if (entry[2] != null) {
				assertEquals(entry[3], next.getStringExtra((String) entry[2]));
			}
		}

		click(centre, R.id.logout_button);
		// Logout clears the login state at once; the token is removed from the store later, hence
		// the wait at the end.
		assertFalse(LoginUtil.isLogin(centre));
		assertEquals(LoginActivity.class.getName(), nextStarted(centre).getComponent().getClassName());
		// The centre finishes itself after sending the user to login.
		assertTrue(centre.isFinishing());
		waitUntil(() -> !user("2").has("token"));
	}

	@Test
	public void entriesThatNeedLoginSendToLoginWithAToast() {
		PersonalCenterActivity centre = start(PersonalCenterActivity.class, centreIntent());
		assertTrue(shownText(centre).contains("未登录"));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.login_button).getVisibility());
		// Every gated entry must toast and open login instead of its own screen.
		int[] gated = {R.id.mycoupon_view, R.id.myIntegral_view, R.id.myDynamic_view, R.id.myConvert_view,
				R.id.myLife_view, R.id.myCall_view, R.id.callFriend_view};
		for (int id : gated) {
			click(centre, id);
			assertEquals("请先登录", lastToast());
			assertEquals(LoginActivity.class.getName(), nextStarted(centre).getComponent().getClassName());
		}
		// The mall is open without a login.
		click(centre, R.id.integralMall_view);
		assertEquals(IntegralCenterActivity.class.getName(), nextStarted(centre).getComponent().getClassName());
		click(centre, R.id.login_button);
		assertEquals(LoginActivity.class.getName(), nextStarted(centre).getComponent().getClassName());
	}

	/** Scrolls the list to the feed whose content holds text and answers its row. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < rows(list); i++) {
			// Adapter positions include the header views, so data row i sits at i plus
			// getHeaderViewsCount.
			if (((DynamicItem) list.getItemAtPosition(i + list.getHeaderViewsCount())).getContent().contains(text)) {
				// Scrolling to the row and idling makes the list lay it out, since only visible
				// rows have child views.
				list.setSelection(i + list.getHeaderViewsCount());
				shadowOf(Looper.getMainLooper()).idle();
				// Children are indexed from the first visible position, so the adapter position is
				// shifted by it.
				return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
			}
		}
		// Fails the test rather than returning null when no feed holds the text.
		throw new AssertionError("no feed " + text);
	}

	/** The contents of the list's feeds and their comments. */
	private static String feeds(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows(list); i++) {
			DynamicItem item = (DynamicItem) list.getItemAtPosition(i + list.getHeaderViewsCount());
			out.append(item.getUsername()).append(':').append(item.getContent());
			// Feeds without comments have a null list, which the loop condition guards.
			for (int c = 0; item.getCommentItems() != null && c < item.getCommentItems().size(); c++) {
				out.append(" / ").append(item.getCommentItems().get(c).getContent());
			}
			out.append('\n');
		}
		return out.toString();
	}

	@Test
	public void profileShowsTheFriendsFeedWithReplyAndDelete() {
		signIn(PHONE, PASSWORD);
		PersonalCenterActivity centre = start(PersonalCenterActivity.class, centreIntent());
		click(centre, R.id.user_layout);
		PersonalInfoActivity info = start(PersonalInfoActivity.class, nextStarted(centre));
		ListView list = ((com.syvafen.lhyz.widget.view.PullToRefreshListView) info
				.findViewById(R.id.friend_dynamic_listview)).getRefreshableView();
		// The feed loads asynchronously; three rows are expected.
		waitUntil(() -> rows(list) == 3);
		assertTrue(shownText(list).contains("小杨\n我的好友"));
		// 自己的和好友的动态（好友“仅自己可见”的和非好友的不在其中，“仅好友可见”的在），带评论
		assertEquals("小林:今天湖边的晚霞真好看 / 真美！\n小林:下周搬家，求几位朋友帮忙\n小杨:第一次用这个应用，打个卡\n",
				feeds(list));

		// Each pair is a view id and the screen it must start.
		Object[][] opens = {{R.id.myfriend_button, MyFriendListActivity.class}, {R.id.mydynamic_button, DynamicListActivity.class},
				{R.id.common_title_right, AddDynamicActivity.class}, {R.id.userheader_imageview, EditPersonalInfoActivity.class}};
		for (Object[] open : opens) {
			click(info, (Integer) open[0]);
			assertEquals(((Class<?>) open[1]).getName(), nextStarted(info).getComponent().getClassName());
		}
		// 头像：自己的打开本页，好友的打开好友页（LoginUtil.jumpUserInfoPage）
		row(list, "打个卡").findViewById(R.id.header_imageview).performClick();
		// The avatar click posts its navigation, so the looper is idled before reading the started
		// intent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PersonalInfoActivity.class.getName(), nextStarted(info).getComponent().getClassName());
		row(list, "晚霞").findViewById(R.id.header_imageview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A friend's avatar passes that friend's uid.
		assertEquals("61", nextStarted(info).getStringExtra("uid"));

		row(list, "晚霞").findViewById(R.id.comment_reply_textview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 软键盘在这里不改变窗口高度，输入栏随布局收起：直接输入并发送
		((EditText) info.findViewById(R.id.send_comment_edittext)).setText("看着就好吃");
		click(info, R.id.send_button);
		// The new reply is listed before the feed's older comment.
		waitUntil(() -> feeds(list).contains("晚霞真好看 / 看着就好吃 / 真美！"));
		assertEquals("回复成功", lastToast());
		// The store now holds the new reply next to the existing comment on feed 603.
		assertEquals(2, StandInServer.store().filter("comments", "target", "feed:603").size());

		// Delete is offered only on the user's own feeds.
		assertEquals(View.GONE, row(list, "晚霞").findViewById(R.id.delete_textview).getVisibility());
		row(list, "打个卡").findViewById(R.id.delete_textview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(shownText(confirm.getWindow().getDecorView()).contains("确定要删除该动态吗？"));
		confirm.findViewById(R.id.common_dialog_confirm).performClick();
		// Delete goes through a confirm dialog and a request; the row disappears after the answer.
		waitUntil(() -> rows(list) == 2);
		assertEquals(null, StandInServer.store().byId("feeds", "601"));
		assertFalse(feeds(list).contains("打个卡"));
	}

	@Test
	public void editProfileChecksTheNameAndSavesTheFields() {
		signIn(PHONE, PASSWORD);
		PersonalInfoActivity info = start(PersonalInfoActivity.class);
		click(info, R.id.editinfo_button);
		ActivityController<EditPersonalInfoActivity> editing = controller(EditPersonalInfoActivity.class, nextStarted(info));
		EditPersonalInfoActivity edit = editing.get();
		EditText nickname = (EditText) edit.findViewById(R.id.nickname_edittext);
		// The fields are read-only until the title's right text switches to edit mode; its next
		// click saves.
		assertFalse(nickname.isEnabled());
		click(edit, R.id.common_title_right_text);
		assertTrue(nickname.isEnabled());

		nickname.setText("一二三四五六七八九十一二三四五六七八九十一");
		click(edit, R.id.common_title_right_text);
		// 21 characters is over the limit, so saving is refused before any dialog.
		assertEquals(edit.getString(R.string.ysh_nikename_to_long), lastToast());

		nickname.setText("扬州小杨");
		click(edit, R.id.gender_layout);
		PopupWindow gender = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Choosing woman is stored as gender 0.
		gender.getContentView().findViewById(R.id.woman_button).performClick();
		click(edit, R.id.birthday_textview);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens at 1990.
		assertEquals(1990, date.getDatePicker().getYear());
		// DatePicker months count from 0, so month 2 is March and the field shows 1991-3-5.
		date.updateDate(1991, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1991-3-5", ((TextView) edit.findViewById(R.id.birthday_textview)).getText().toString());
		((EditText) edit.findViewById(R.id.email_edittext)).setText("yang@example.com");
		((EditText) edit.findViewById(R.id.intro_edittext)).setText("爱吃早茶");
		// The save below must still see every edit made before these lifecycle calls.
		editing.pause().stop().restart().start().resume(); // back from another screen, as from the avatar's picker
		click(edit, R.id.common_title_right_text);
		// Saving asks for confirmation first.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm).performClick();
		waitUntil(edit::isFinishing);
		JsonObject stored = user("1");
		assertEquals("扬州小杨|0|1991-3-5|yang@example.com|爱吃早茶", Store.str(stored, "username") + "|"
				+ Store.str(stored, "gender") + "|" + Store.str(stored, "birthday") + "|"
				+ Store.str(stored, "email") + "|" + Store.str(stored, "intro"));
		// The shared login user is renamed too, which the centre then shows.
		assertEquals("扬州小杨", LHYZApplication.getInstance().loginUserItem.getUsername());

		PersonalCenterActivity centre = start(PersonalCenterActivity.class, centreIntent());
		assertTrue(shownText(centre).contains("扬州小杨\n爱吃早茶"));
	}

	@Test
	public void avatarFromTheGalleryIsUploadedAndBound() throws Exception {
		signIn(PHONE, PASSWORD);
		EditPersonalInfoActivity edit = start(EditPersonalInfoActivity.class);
		// The avatar can only be changed in edit mode.
		click(edit, R.id.common_title_right_text);
		click(edit, R.id.user_header_layout);
		PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choose.getContentView().findViewById(R.id.select_picture).performClick();
		Intent pick = nextStarted(edit);
		// The gallery is reached through ACTION_PICK; the test answers that pick with a file of
		// its own.
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real PNG, so the later decoding and compression have an image to work on.
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivering RESULT_OK with the file URI makes the edit screen start the compress screen.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent compressIntent = nextStarted(edit);
		CompressPhotoActivity compress = start(CompressPhotoActivity.class, compressIntent);
		click(compress, R.id.common_title_right);
		// The compress screen answers with result code 1000, which the edit screen expects back.
		assertEquals(1000, shadowOf(compress).getResultCode());
		// Hands the compress result to the edit screen as the system would.
		shadowOf(edit).receiveResult(compressIntent, 1000, shadowOf(compress).getResultIntent());

		// The upload is asynchronous; the avatar counts as bound once its image URL points under
		// /files/.
		waitUntil(() -> user("1").getAsJsonObject("avatar").get("img").getAsString().contains("/files/"));
		String url = Store.str(user("1").getAsJsonObject("avatar"), "img_small");
		// The small image URL must be one the uploads rows recorded.
		assertNotNull(StandInServer.store().find("uploads", "url", url));
		waitUntil(() -> url.equals(LHYZApplication.getInstance().loginUserItem.getImageItem().getSmallUrl()));
		// The new small URL is also saved as image_s_url.
		assertEquals(url, edit.getSharedPreferences("userinfo_preference", 0).getString("image_s_url", ""));
	}

	@Test
	public void userNameRowOpensModifyUserName() {
		signIn(PHONE, PASSWORD);
		EditPersonalInfoActivity edit = start(EditPersonalInfoActivity.class);
		click(edit, R.id.nickname_layout);
		Intent next = nextStarted(edit);
		// The current name is passed to the rename screen and prefilled there.
		assertEquals("小杨", next.getStringExtra("username"));
		ModifyUserNameActivity modify = start(ModifyUserNameActivity.class, next);
		EditText name = (EditText) modify.findViewById(R.id.username_edittext);
		assertEquals("小杨", name.getText().toString());
		// Each row is the typed name and the toast it must produce.
		String[][] checks = {{"", modify.getString(R.string.ysh_nikename_empty)},
				{"一二三四五六七八九十一二三四五六七八九十一", modify.getString(R.string.ysh_nikename_to_long)}};
		for (String[] check : checks) {
			name.setText(check[0]);
			click(modify, R.id.submit_button);
			assertEquals(check[1], lastToast());
		}
		name.setText("杨小杨");
		click(modify, R.id.submit_button);
		waitUntil(modify::isFinishing);
		assertEquals("杨小杨", Store.str(user("1"), "username"));
		// Renaming leaves the other fields as they were, here gender 1.
		assertEquals("1", Store.str(user("1"), "gender"));
		assertEquals("杨小杨", LHYZApplication.getInstance().loginUserItem.getUsername());
	}

	@Test
	public void shareScreenOffersThePopupAndReportsTheResult() {
		// No login is needed to share.
		PersonalCenterActivity centre = start(PersonalCenterActivity.class, centreIntent());
		click(centre, R.id.shareSoft_view);
		WXEntryActivity share = start(WXEntryActivity.class, nextStarted(centre));
		// The share popup is shown from a posted action, so idling brings it up.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		// 微信好友：确认后微信的回答打开本界面，提示结果
		popup.getContentView().findViewById(R.id.news_share_weixin_layout).performClick();
		// Choosing a target closes the popup and opens a dialog prefilled with the app's share
		// text.
		assertFalse(popup.isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(share.getString(R.string.share_app_content),
				((TextView) dialog.findViewById(R.id.share_edit_content)).getText().toString());
		dialog.findViewById(R.id.share_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The confirm starts the WeChat answer activity; replaying it into a new WXEntryActivity
		// makes that screen toast the result and finish.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		WXEntryActivity result = start(WXEntryActivity.class, answer);
		assertEquals(share.getString(R.string.share_success), lastToast());
		assertTrue(result.isFinishing());

		// 新浪微博：授权后发出，提示结果
		click(share, R.id.share_sina_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_confirm).performClick();
		// Counted first because the Sina result toast has the same text as the WeChat one, so only
		// a rising count shows it is new.
		int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
		waitUntil(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
		assertEquals(share.getString(R.string.share_success), lastToast());
	}
}
