/*
 * Part of the app server's stand-in (see StandInServer): the account paths of the personal centre:
 * SMS codes (msg/send prints the code on this console, the phone's stand-in), register, third-party
 * login, logout, forgotten password, bind phone, profile edit and avatar, and the friends' feed of
 * the profile screen (rows in "feeds", DynamicItem's JSON names). user/login is ApisCore's; a user's
 * info and deleting a feed are ApisSocial's.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class ApisAccount {

	private static final Random RANDOM = new Random();

	private ApisAccount() {
	}

	static void register(Map<String, StandInServer.Api> apis) {
		apis.put("msg/send", ApisAccount::sendCode);
		apis.put("user/register", ApisAccount::register);
		apis.put("thirdlogin/thirdlogin", ApisAccount::thirdLogin);
		apis.put("user/loginout", ApisAccount::logout);
		apis.put("user/forgetpwd", ApisAccount::forgetPassword);
		apis.put("user/bindPhone", ApisAccount::bindPhone);
		apis.put("user/edit", ApisAccount::edit);
		apis.put("attachment/bindimg", ApisAccount::bindImage);
		apis.put("feed/friendfeeds", ApisAccount::friendFeeds);
	}

	private static Store store() {
		return StandInServer.store();
	}

	/**
	 * msg/send {phone, sendtype}: makes a 6-digit code for that phone and purpose ("verifycode" to
	 * register, "forgetpwd", "bindphone"), keeps it in "codes" and prints it (the SMS).
	 */
	private static void sendCode(Call call) {
		String phone = call.param("phone").trim();
		String type = call.param("sendtype");
		boolean registered = store().find("users", "telphone", phone) != null;
		if (!phone.matches("1\\d{10}")) {
			call.fail("1010", "手机号格式不正确");
		} else if (!type.equals("verifycode") && !type.equals("forgetpwd") && !type.equals("bindphone")) {
			call.fail("1011", "未知的验证码类型");
		} else if (registered && !type.equals("forgetpwd")) {
			call.fail("1012", "该手机号已被使用");
		} else if (!registered && type.equals("forgetpwd")) {
			call.fail("1013", "该手机号尚未注册");
		} else {
			JsonObject row = codeRow(phone, type);
			if (row == null) {
				row = new JsonObject();
				row.addProperty("phone", phone);
				row.addProperty("sendtype", type);
				store().add("codes", row);
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			row.addProperty("code", code);
			System.out.println("[stand-in] 短信 " + phone + " (" + type + ")：您的验证码是 " + code);
			call.ok(null);
		}
	}

	private static JsonObject codeRow(String phone, String type) {
		for (JsonElement e : store().filter("codes", "phone", phone)) {
			if (type.equals(Store.str(e.getAsJsonObject(), "sendtype"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Checks the code sent to phone for type and uses it up; answers the failure when wrong. */
	private static boolean useCode(Call call, String phone, String type) {
		JsonObject row = codeRow(phone, type);
		if (row == null || call.param("code").trim().isEmpty()
				|| !call.param("code").trim().equals(Store.str(row, "code"))) {
			call.fail("1014", "验证码错误");
			return false;
		}
		store().list("codes").remove(row);
		return true;
	}

	/** user/register {password, phone, username, code}: stores the new user (not logged in). */
	private static void register(Call call) {
		String phone = call.param("phone").trim();
		if (store().find("users", "telphone", phone) != null) {
			call.fail("1012", "该手机号已被使用");
			return;
		}
		if (!useCode(call, phone, "verifycode")) {
			return;
		}
		JsonObject user = newUser(call.param("username"));
		user.addProperty("telphone", phone);
		user.addProperty("password", call.param("password"));
		call.ok(ApisCore.publicUser(user));
	}

	private static JsonObject newUser(String username) {
		JsonObject user = new JsonObject();
		user.addProperty("username", username);
		for (String field : new String[] {"telphone", "gender", "birthday", "email", "intro"}) {
			user.addProperty(field, "");
		}
		String id = store().add("users", user);
		user.addProperty("uid", id);
		return user;
	}

	/**
	 * thirdlogin/thirdlogin {type 0 QQ / 1 Sina, token, openid, dev_type}: finds the user of that
	 * type and openid, else creates one (named after the platform), and issues a token.
	 */
	private static void thirdLogin(Call call) {
		String type = call.param("type");
		String openid = call.param("openid");
		if (!type.equals("0") && !type.equals("1") || openid.isEmpty() || call.param("token").isEmpty()) {
			call.fail("1015", "第三方授权信息不完整");
			return;
		}
		JsonObject user = null;
		for (JsonElement e : store().filter("users", "openid", openid)) {
			if (type.equals(Store.str(e.getAsJsonObject(), "third_type"))) {
				user = e.getAsJsonObject();
			}
		}
		if (user == null) {
			String tail = openid.substring(Math.max(0, openid.length() - 4));
			user = newUser((type.equals("0") ? "QQ用户" : "微博用户") + tail);
			user.addProperty("third_type", type);
			user.addProperty("openid", openid);
		}
		user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		call.ok(ApisCore.publicUser(user));
	}

	/** user/loginout {uid}: ends that user's login (the token no longer passes). */
	private static void logout(Call call) {
		JsonObject user = store().byId("users", call.param("uid"));
		if (user == null) {
			call.fail("1016", "用户不存在");
			return;
		}
		user.remove("token");
		call.ok(null);
	}

	/** user/forgetpwd {phone, code, password}: sets the new password and ends the old login. */
	private static void forgetPassword(Call call) {
		String phone = call.param("phone").trim();
		JsonObject user = store().find("users", "telphone", phone);
		if (user == null) {
			call.fail("1013", "该手机号尚未注册");
			return;
		}
		if (!useCode(call, phone, "forgetpwd")) {
			return;
		}
		user.addProperty("password", call.param("password"));
		user.remove("token");
		call.ok(null);
	}

	/** user/bindPhone {login, phone, code}: binds the phone to the logged-in user. */
	private static void bindPhone(Call call) {
		JsonObject user = call.loginUser();
		if (user == null) {
			return;
		}
		String phone = call.param("phone").trim();
		JsonObject owner = store().find("users", "telphone", phone);
		if (owner != null && owner != user) {
			call.fail("1012", "该手机号已被使用");
			return;
		}
		if (useCode(call, phone, "bindphone")) {
			user.addProperty("telphone", phone);
			call.ok(null);
		}
	}

	/** user/edit {login, username, sex, birthday, email, description}: changes the fields sent. */
	private static void edit(Call call) {
		JsonObject user = call.loginUser();
		if (user == null) {
			return;
		}
		String[][] fields = {{"username", "username"}, {"sex", "gender"}, {"birthday", "birthday"},
				{"email", "email"}, {"description", "intro"}};
		for (String[] field : fields) {
			if (call.params.containsKey(field[0])) {
				user.addProperty(field[1], call.param(field[0]).trim());
			}
		}
		call.ok(ApisCore.publicUser(user));
	}


	/**
	 * attachment/bindimg {login, imgid, target_id, target_type "headimg"}: makes the uploaded
	 * picture (an "uploads" row) the avatar of the logged-in user and answers it.
	 */
	private static void bindImage(Call call) {
		JsonObject user = call.loginUser();
		if (user == null) {
			return;
		}
		JsonObject upload = store().byId("uploads", call.param("imgid"));
		if (upload == null) {
			call.fail("1017", "图片不存在");
		} else if (!call.param("target_type").equals("headimg") || !call.param("target_id").equals(Store.str(user, "uid"))) {
			call.fail("1018", "不能绑定到该对象");
		} else {
			JsonObject avatar = new JsonObject();
			avatar.addProperty("imageid", Store.str(upload, "id"));
			for (String size : new String[] {"img", "img_large", "img_middle", "img_small"}) {
				avatar.addProperty(size, Store.str(upload, "url"));
			}
			user.add("avatar", avatar);
			call.ok(avatar);
		}
	}

	/** Whether a and b are friends ("friends" rows {uid, friendid, status "20" agreed}). */
	private static boolean friends(String a, String b) {
		for (JsonElement e : store().list("friends")) {
			JsonObject row = e.getAsJsonObject();
			String uid = Store.str(row, "uid");
			String friend = Store.str(row, "friendid");
			if (Store.str(row, "status").equals("20")
					&& (uid.equals(a) && friend.equals(b) || uid.equals(b) && friend.equals(a))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * feed/friendfeeds {login, page, ppp}: the user's own dynamics and those of friends that are not
	 * "only me" (display 30), newest first, each with its comments; past the end "1024".
	 */
	private static void friendFeeds(Call call) {
		JsonObject user = call.loginUser();
		if (user == null) {
			return;
		}
		String uid = Store.str(user, "uid");
		JsonArray shown = new JsonArray();
		for (JsonElement e : store().list("feeds")) {
			JsonObject feed = e.getAsJsonObject();
			String owner = Store.str(feed, "uid");
			if (owner.equals(uid) || friends(uid, owner) && !Store.str(feed, "display").equals("30")) {
				JsonObject copy = feed.deepCopy();
				copy.add("comments", store().filter("comments", "target", "feed:" + Store.str(feed, "id")));
				shown.add(copy);
			}
		}
		if (shown.size() == 0 && call.intParam("page", 1) == 1) {
			call.ok(shown);
		} else {
			call.page(shown, null, "1024", "没有更多动态了");
		}
	}

}
