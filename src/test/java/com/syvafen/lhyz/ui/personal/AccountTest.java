/*
 * Drives the login, register, forgotten-password and bind-phone screens through their views and
 * checks the toast each action leads to. It then reads the StandInServer store to see what the
 * server side now holds. Verification codes are never read from a message: code and codeRow look
 * them up in the store's codes rows by phone and purpose. checksInOrder runs a table of form steps
 * against one button, so the order of rows in each table is the order in which the screen
 * validates its fields. Most tests rely on the store's user 1 with PHONE and PASSWORD.
 */
package com.syvafen.lhyz.ui.personal;

import static com.syvafen.lhyz.ui.personal.PersonalCentreTest.click;
import static com.syvafen.lhyz.ui.personal.PersonalCentreTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.util.LoginUtil;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import standin.Store;
import standin.StandInServer;

/**
 * Login (phone, QQ, Sina), register with the SMS code, the forgotten password and binding a phone:
 * the checks of each form in the code's order and what the stand-in then holds.
 */
public class AccountTest extends AppTestCase {

	/**
	 * The id must belong to an EditText in the activity's layout, or the cast fails.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The code msg/send made for phone and purpose (the SMS the stand-in printed). */
	private static String code(String phone, String sendtype) {
		// The send request is answered asynchronously, so the row may not exist right after the
		// click; this waits for it instead of failing.
		waitUntil(() -> codeRow(phone, sendtype) != null);
		return Store.str(codeRow(phone, sendtype), "code");
	}

	private static JsonObject codeRow(String phone, String sendtype) {
		// Only the first row whose sendtype matches is returned. Null means no code is pending for
		// that phone and purpose, which the register test uses to prove a code was consumed.
		for (JsonElement e : StandInServer.store().filter("codes", "phone", phone)) {
			if (sendtype.equals(Store.str(e.getAsJsonObject(), "sendtype"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Clicks the button and checks the toast each (field id, text) step leads to, in order. */
	private static void checksInOrder(Activity activity, int button, Object[][] steps) {
		for (Object[] step : steps) {
			// Each step is pairs of (field id, text) followed by the expected toast as its last
			// element. With 5 elements i takes 0 and 2, with 3 elements only 0, and a 1-element
			// step just clicks. Fields are never cleared, so a step only sets what differs from
			// the previous one.
			for (int i = 0; i + 1 < step.length - 1; i += 2) {
				type(activity, (Integer) step[i], (String) step[i + 1]);
			}
			click(activity, button);
			// The toast is compared right after the click with no wait, so every step in a table
			// must be rejected on the screen itself before any request is sent.
			assertEquals(step[step.length - 1], lastToast());
		}
	}

	@Test
	public void phoneLoginChecksInOrderThenLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		// The title's right button leads to registration.
		click(login, R.id.common_title_right);
		assertEquals(RegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		click(login, R.id.forget_password_textview);
		assertEquals(ForgetPasswordActivity.class.getName(), nextStarted(login).getComponent().getClassName());

		int phone = R.id.login_telphone_edittext;
		int password = R.id.login_password_edittext;
		// The second row keeps the password typed in the first, and its 7-digit number fails the
		// phone format check, not the empty check.
		checksInOrder(login, R.id.login_submit_button, new Object[][] {
				{phone, "", password, "123456", login.getString(R.string.ysh_telphone_empty)},
				{phone, "1380000", login.getString(R.string.publish_info_phone_check_toast)},
				{phone, PHONE, password, "", login.getString(R.string.ysh_password_empty)}});
		// A wrong password passes the local checks and is refused by the server, whose answer
		// arrives later, hence the wait.
		type(login, password, "000000");
		click(login, R.id.login_submit_button);
		waitUntil(() -> "手机号或密码错误".equals(lastToast()));

		type(login, password, PASSWORD);
		// Ticking this layout is what makes rememberPwd "1" and puts the plain password into
		// userinfo_preference, as checked below.
		click(login, R.id.chekbox_layout);
		click(login, R.id.login_submit_button);
		waitUntil(login::isFinishing);
		assertEquals(login.getString(R.string.ysh_login_success), lastToast());
		UserItem user = LHYZApplication.getInstance().loginUserItem;
		// Joined into one string so a mismatch shows all four fields at once; the phone login
		// gives login type 1, the QQ login below gives 2.
		assertEquals("1|小杨|1|1", user.getUid() + "|" + user.getUsername() + "|" + user.getLoginType() + "|"
				+ user.getRememberPwd());
		// The token handed to the client must be the one the store issued for user 1.
		assertEquals(Store.str(StandInServer.store().byId("users", "1"), "token"), user.getToken());
		assertEquals(PASSWORD, login.getSharedPreferences("userinfo_preference", 0).getString("password", ""));
	}

	/** Logs in with QQ (0) or Sina (1) on a new login screen; answers the logged-in user. */
	private static UserItem thirdLogin(int layout) {
		LoginActivity login = start(LoginActivity.class);
		click(login, layout);
		// The third-party login finishes asynchronously, and loginUserItem is the application-wide
		// user that the latest login replaced.
		waitUntil(login::isFinishing);
		return LHYZApplication.getInstance().loginUserItem;
	}

	@Test
	public void qqAndSinaLoginFindOrCreateTheirUser() {
		// Counted first so the final check can prove how many users the four logins created.
		int users = StandInServer.store().list("users").size();
		UserItem qq = thirdLogin(R.id.qq_layout);
		assertEquals("2", qq.getLoginType());
		assertTrue(LoginUtil.isLogin(LHYZApplication.getInstance()));
		JsonObject stored = StandInServer.store().byId("users", qq.getUid());
		// third_type tells the stored QQ user (0) from the Sina user (1) checked below.
		assertEquals("0", Store.str(stored, "third_type"));
		SharedPreferences kept = LHYZApplication.getInstance().getSharedPreferences("sp_qq", 0);
		// The QQ openid kept in sp_qq must match the one stored with the user.
		assertEquals(Store.str(stored, "openid"), kept.getString("uid_qq", ""));

		UserItem again = thirdLogin(R.id.qq_layout);
		assertEquals(qq.getUid(), again.getUid());
		// Logging in again reuses the user but issues a new token.
		assertNotEquals(qq.getToken(), again.getToken());

		UserItem sina = thirdLogin(R.id.sina_layout);
		assertNotEquals(qq.getUid(), sina.getUid());
		assertEquals("1", Store.str(StandInServer.store().byId("users", sina.getUid()), "third_type"));
		// 第二次新浪登录用保存的授权
		assertEquals(sina.getUid(), thirdLogin(R.id.sina_layout).getUid());
		// Four logins but only two new users: each repeat found its existing user.
		assertEquals(users + 2, StandInServer.store().list("users").size());
	}

	@Test
	public void registerWithTheCodeSentToThePhone() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		click(register, R.id.agreement_textview);
		AgreementActivity agreement = start(AgreementActivity.class, nextStarted(register));
		WebView page = (WebView) agreement.findViewById(R.id.agreement_content_webview);
		// The agreement page is loaded from the app's assets, not fetched.
		assertEquals("file:///android_asset/register_help.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream in = agreement.getAssets().open("register_help.html")) {
			// The \A delimiter makes next() return the whole stream as one token.
			assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()
					.contains("乐活扬州用户协议"));
		}

		type(register, R.id.register_telphone_edittext, "13600000006");
		click(register, R.id.register_code_button);
		Button codeButton = (Button) register.findViewById(R.id.register_code_button);
		// The button stays disabled while the resend countdown runs.
		assertFalse(codeButton.isEnabled());
		String code = code("13600000006", "verifycode");
		// The toast only appears once the server has answered the send.
		waitUntil(() -> register.getString(R.string.ysh_codetophone).equals(lastToast()));

		type(register, R.id.register_nikename_edittext, "小周");
		type(register, R.id.register_password_edittext, "abc123");
		type(register, R.id.register_sure_password_edittext, "abc123");
		type(register, R.id.register_code_edittext, code);
		click(register, R.id.register_submit_button);
		waitUntil(register::isFinishing);
		assertEquals(register.getString(R.string.ysh_regsiter_success), lastToast());
		assertEquals("小周", Store.str(StandInServer.store().find("users", "telphone", "13600000006"), "username"));
		// A successful registration removes the code row, so the code cannot be reused.
		assertNull("the code is used up", codeRow("13600000006", "verifycode"));
		// Logging in with the new credentials proves the password was stored as typed.
		signIn("13600000006", "abc123");
		assertEquals("小周", LHYZApplication.getInstance().loginUserItem.getUsername());
	}

	@Test
	public void registerChecksInTheCodesOrderAndTheServerChecksTheCode() {
		RegisterActivity register = start(RegisterActivity.class);
		// PHONE already belongs to user 1, so the server refuses to send a code and the button is
		// enabled again.
		type(register, R.id.register_telphone_edittext, PHONE);
		click(register, R.id.register_code_button);
		waitUntil(() -> "该手机号已被使用".equals(lastToast()));
		assertTrue(register.findViewById(R.id.register_code_button).isEnabled());

		int name = R.id.register_nikename_edittext;
		int phone = R.id.register_telphone_edittext;
		int password = R.id.register_password_edittext;
		int sure = R.id.register_sure_password_edittext;
		int code = R.id.register_code_edittext;
		// The agreement box starts ticked; this click unticks it so the agreement check fires
		// first, and the next click ticks it again.
		click(register, R.id.agreement_chekbox);
		checksInOrder(register, R.id.register_submit_button, new Object[][] {
				{"请先选择同意《乐活扬州用户协议》"}});
		click(register, R.id.agreement_chekbox);
		// Empty fields are reported in form order before any content rule. The 21-character name
		// (two runs of ten plus one) is over the limit. The 3-character password and the
		// 17-character confirmation only get their errors after the code field is filled.
		checksInOrder(register, R.id.register_submit_button, new Object[][] {
				{name, "", phone, "", register.getString(R.string.ysh_nikename_empty)},
				{name, "一二三四五六七八九十一二三四五六七八九十一", register.getString(R.string.ysh_nikename_to_long)},
				{name, "小周", register.getString(R.string.ysh_telphone_empty)},
				{phone, "2360000000", register.getString(R.string.publish_info_phone_check_toast)},
				{phone, "13600000006", register.getString(R.string.ysh_password_empty)},
				{password, "abc", register.getString(R.string.ysh_sure_password_empty)},
				{sure, "abcdefghijklmnopq", register.getString(R.string.ysh_code_empty)},
				{code, "123456", register.getString(R.string.ysh_password_error)},
				{password, "abc123", register.getString(R.string.ysh_sure_password_error)},
				{sure, "abc124", register.getString(R.string.ysh_two_password_not_equals)}});
		type(register, sure, "abc123");
		// Every local check now passes, but no code was sent to this number in this test, so the
		// server rejects 123456 and no user is created.
		click(register, R.id.register_submit_button);
		waitUntil(() -> "验证码错误".equals(lastToast()));
		assertNull(StandInServer.store().find("users", "telphone", "13600000006"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheCode() {
		// Logged in first so the reset can be seen to end that login.
		signIn(PHONE, PASSWORD);
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
		type(forget, R.id.telphone_edittext, PHONE);
		click(forget, R.id.code_button);
		String code = code(PHONE, "forgetpwd");
		// The phone is already typed, so the first rejection is the empty code; password and
		// confirmation are only checked after it.
		checksInOrder(forget, R.id.submit_button, new Object[][] {
				{R.id.code_edittext, "", forget.getString(R.string.ysh_code_empty)},
				{R.id.code_edittext, code, R.id.password_edittext, "abcdef", forget.getString(R.string.ysh_conform_password_empty)},
				{R.id.confirm_edittext, "abcdeg", forget.getString(R.string.ysh_two_password_not_equals)}});
		type(forget, R.id.confirm_edittext, "abcdef");
		click(forget, R.id.submit_button);
		waitUntil(forget::isFinishing);
		JsonObject user = StandInServer.store().byId("users", "1");
		// The new password replaces the old one and the stored token is dropped.
		assertEquals("abcdef", Store.str(user, "password"));
		assertFalse(user.has("token"));
		SharedPreferences saved = forget.getSharedPreferences("userinfo_preference", 0);
		// "|" means both the saved password and the saved token are empty.
		assertEquals("|", saved.getString("password", "") + "|" + saved.getString("token", ""));
		assertFalse(LoginUtil.isLogin(forget));
	}

	@Test
	public void qqUserBindsAPhoneFromTheProfile() {
		// A QQ user has no phone, which is why the profile offers the bind button.
		UserItem qq = thirdLogin(R.id.qq_layout);
		EditPersonalInfoActivity edit = start(EditPersonalInfoActivity.class);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.bind_telphone_button).getVisibility());
		click(edit, R.id.bind_telphone_button);
		BindTelphoneActivity bind = start(BindTelphoneActivity.class, nextStarted(edit));
		type(bind, R.id.telphone_edittext, "13500000005");
		click(bind, R.id.code_button);
		assertFalse("no second code while the countdown runs", bind.findViewById(R.id.code_button).isEnabled());
		// A wrong code reaches the server and is refused there, and the screen stays open for
		// another try.
		type(bind, R.id.code_edittext, "000000");
		click(bind, R.id.submit_button);
		waitUntil(() -> "验证码错误".equals(lastToast()));
		type(bind, R.id.code_edittext, code("13500000005", "bindphone"));
		click(bind, R.id.submit_button);
		waitUntil(bind::isFinishing);
		// The bound number is written to the store, the in-memory login user and the saved
		// preferences.
		assertEquals("13500000005", Store.str(StandInServer.store().byId("users", qq.getUid()), "telphone"));
		assertEquals("13500000005", LHYZApplication.getInstance().loginUserItem.getTelphone());
		assertNotNull(bind.getSharedPreferences("userinfo_preference", 0).getString("telphone", null));
	}
}
