/*
 * Part of the app server's stand-in (see StandInServer): the paths many screens share: phone login,
 * comments on events, feeds, life shows and second-hand posts (tcomment/*), and picture and video
 * uploads (multipart, stored and served back under /files/).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

final class ApisCore {

	private ApisCore() {
	}

	static void register(Map<String, StandInServer.Api> apis) {
		apis.put("user/login", ApisCore::login);
		apis.put("tcomment/comment", call -> comment(call, call.param("ctype") + ":" + call.param("event_id")));
		apis.put("tcomment/commentlist", call -> commentList(call, call.param("ctype") + ":" + call.param("event_id")));
		apis.put("attachment/attachImg", call -> upload(call, "imageid"));
		apis.put("attachment/attachVideo", call -> upload(call, "videoid"));
	}

	/** user/login {phone, password}: checks them and issues a new token. */
	private static void login(Call call) {
		JsonObject user = StandInServer.store().find("users", "telphone", call.param("phone"));
		if (user == null || !call.param("password").equals(Store.str(user, "password"))) {
			call.fail("1002", "手机号或密码错误");
			return;
		}
		user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		call.ok(publicUser(user));
	}

	/** A user as other screens may see it: everything but the password. */
	static JsonObject publicUser(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		return copy;
	}

	/**
	 * Posts a comment (login required) on target; with to_commid it is a reply to that comment.
	 * Shared by news/comment and comment paths of other areas.
	 */
	static void comment(Call call, String target) {
		JsonObject user = call.loginUser();
		if (user == null) {
			return;
		}
		if (call.param("content").trim().isEmpty()) {
			call.fail("1003", "评论内容不能为空");
			return;
		}
		JsonObject row = new JsonObject();
		row.addProperty("target", target);
		row.addProperty("uid", Store.str(user, "uid"));
		row.addProperty("username", Store.str(user, "username"));
		row.addProperty("headimg", user.has("avatar") ? Store.str(user.getAsJsonObject("avatar"), "img") : "");
		row.addProperty("content", call.param("content"));
		row.addProperty("dateline", Call.now());
		row.addProperty("to_commid", call.param("to_commid"));
		StandInServer.store().add("comments", row);
		call.ok(null);
	}

	/** The comments on target, newest first, each with its replies; comtotal counts all of them. */
	static void commentList(Call call, String target) {
		JsonArray all = StandInServer.store().filter("comments", "target", target);
		JsonArray top = new JsonArray();
		for (JsonElement e : all) {
			JsonObject c = e.getAsJsonObject();
			if (Store.str(c, "to_commid").isEmpty()) {
				JsonObject shown = c.deepCopy();
				JsonArray replies = new JsonArray();
				for (JsonElement r : all) {
					if (Store.str(c, "id").equals(Store.str(r.getAsJsonObject(), "to_commid"))) {
						replies.add(r);
					}
				}
				shown.add("replies", replies);
				top.add(shown);
			}
		}
		if (top.size() == 0 && call.intParam("page", 1) == 1) {
			call.ok(top);
		} else {
			call.page(top, null, "1024", "没有更多评论了");
		}
		call.put("comtotal", String.valueOf(all.size()));
	}

	/** Keeps each uploaded file and answers the id and addresses of the first (the app sends one). */
	private static void upload(Call call, String idField) {
		if (call.files.isEmpty()) {
			call.fail("1004", "没有上传文件");
			return;
		}
		JsonObject item = new JsonObject();
		for (Map.Entry<String, byte[]> file : call.files.entrySet()) {
			String url = StandInServer.store().putFile(call.fileNames.get(file.getKey()), file.getValue());
			JsonObject row = new JsonObject();
			row.addProperty("url", url);
			String id = StandInServer.store().add("uploads", row);
			if (item.size() == 0) {
				item.addProperty(idField, id);
				for (String size : new String[] {"img", "img_large", "img_middle", "img_small"}) {
					item.addProperty(size, url);
				}
			}
		}
		call.ok(item);
	}
}
