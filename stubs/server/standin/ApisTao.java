/*
 * Part of the app server's stand-in (see StandInServer): second-hand posts (taobao/*: categories, the
 * banner, the list filtered by sale or wanted, the detail, publishing) and life shows (liveshow/*: the
 * public list, the user's own list with review status, the friends' list, the detail, publishing).
 * Comments on both go through ApisCore's tcomment/* (targets "taobao:ID" and "live_show:ID").
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class ApisTao {

	/** The answer past the last page of a list (the screens stop appending on any other code). */
	private static final String NO_MORE = "1024";

	private ApisTao() {
	}

	static void register(Map<String, StandInServer.Api> apis) {
		apis.put("taobao/types", call -> call.ok(StandInServer.store().list("taotypes")));
		apis.put("taobao/recommendlist", call -> call.ok(taoRows(call, "1")));
		apis.put("taobao/list", ApisTao::taoList);
		apis.put("taobao/detail", ApisTao::taoDetail);
		apis.put("taobao/newtaobao", ApisTao::newTao);
		apis.put("liveshow/list", call -> showList(call, null, false));
		apis.put("liveshow/mylist", call -> {
			JsonObject user = call.loginUser();
			if (user != null) {
				showList(call, user, true);
			}
		});
		apis.put("liveshow/flist", call -> {
			JsonObject user = call.loginUser();
			if (user != null) {
				showList(call, user, false);
			}
		});
		apis.put("liveshow/detail", ApisTao::showDetail);
		apis.put("liveshow/publish", ApisTao::publishShow);
	}

	/** The posts of cat_id, of type t_type (10 sale, 20 wanted, -1 both); recommended ones only if asked. */
	private static JsonArray taoRows(Call call, String recommend) {
		JsonArray out = new JsonArray();
		String type = call.param("t_type");
		for (JsonElement e : StandInServer.store().list("taobao")) {
			JsonObject row = e.getAsJsonObject();
			if (Store.str(row, "cat_id").equals(call.param("cat_id"))
					&& ("-1".equals(type) || type.isEmpty() || type.equals(Store.str(row, "t_type")))
					&& (recommend == null || recommend.equals(Store.str(row, "recommend")))) {
				out.add(row);
			}
		}
		return out;
	}

	/** taobao/list {cat_id, t_type, page, ppp}: views and comments of each row in "other". */
	private static void taoList(Call call) {
		JsonArray rows = taoRows(call, null);
		JsonObject other = new JsonObject();
		for (JsonElement e : rows) {
			JsonObject row = e.getAsJsonObject();
			JsonObject counts = new JsonObject();
			counts.addProperty("views", String.valueOf(Store.num(row, "views")));
			counts.addProperty("comments", String.valueOf(commentCount("taobao:" + Store.str(row, "id"))));
			other.add("taobao" + Store.str(row, "id"), counts);
		}
		call.page(rows, other, NO_MORE, "没有更多数据了");
	}

	/** taobao/detail {id, taobao_type}: the post, counting one more view. */
	private static void taoDetail(Call call) {
		JsonObject row = StandInServer.store().byId("taobao", call.param("id"));
		if (row == null) {
			call.fail("5007", "信息不存在");
			return;
		}
		Store.bump(row, "views", 1);
		call.ok(row);
	}

	/** taobao/newtaobao (login): stores the post with the pictures its imgid names. */
	private static void newTao(Call call) {
		JsonObject user = call.loginUser();
		if (user == null) {
			return;
		}
		if (StandInServer.store().find("taotypes", "cat_id", call.param("catid")) == null
				|| call.param("title").trim().isEmpty()) {
			call.fail("1003", "分类和标题不能为空");
			return;
		}
		JsonArray imgs = uploadUrls(call.param("imgid"));
		JsonObject row = new JsonObject();
		row.addProperty("uid", Store.str(user, "uid"));
		row.addProperty("cat_id", call.param("catid"));
		row.addProperty("t_type", call.param("type"));
		row.addProperty("type", imgs.size() > 0 ? "2" : "1");
		row.addProperty("title", call.param("title"));
		row.addProperty("content", call.param("subject"));
		row.addProperty("img", imgs.size() > 0 ? imgs.get(0).getAsString() : "");
		row.add("imgs", imgs);
		row.addProperty("price", call.param("price"));
		row.addProperty("address", call.param("address"));
		row.addProperty("contact", call.param("contact"));
		row.addProperty("phone", call.param("phone"));
		row.addProperty("is_private", call.param("isprivate"));
		row.addProperty("dateline", Call.now());
		row.addProperty("views", "0");
		row.addProperty("recommend", "0");
		StandInServer.store().add("taobao", row);
		call.ok(null);
	}

	/** The addresses of the uploads whose ids are listed ("a,b"). */
	private static JsonArray uploadUrls(String ids) {
		JsonArray urls = new JsonArray();
		for (String id : ids.split(",")) {
			JsonObject upload = StandInServer.store().byId("uploads", id.trim());
			if (upload != null) {
				urls.add(Store.str(upload, "url"));
			}
		}
		return urls;
	}

	private static int commentCount(String target) {
		return StandInServer.store().filter("comments", "target", target).size();
	}

	/**
	 * A page of life shows: the user's own with every review status (mine), the approved shows of the
	 * user's friends (user without mine), or every approved show (no user).
	 */
	private static void showList(Call call, JsonObject user, boolean mine) {
		JsonArray rows = new JsonArray();
		JsonObject other = new JsonObject();
		for (JsonElement e : StandInServer.store().list("liveshows")) {
			JsonObject row = e.getAsJsonObject();
			String uid = Store.str(row, "uid");
			boolean shown = mine ? uid.equals(Store.str(user, "uid"))
					: "20".equals(Store.str(row, "check_status"))
							&& (user == null || isFriend(Store.str(user, "uid"), uid));
			if (shown) {
				rows.add(shown(row));
				JsonObject counts = new JsonObject();
				counts.addProperty("view_count", String.valueOf(Store.num(row, "views")));
				counts.addProperty("comment_count", String.valueOf(commentCount("live_show:" + Store.str(row, "id"))));
				other.add("live_show" + Store.str(row, "id"), counts);
			}
		}
		call.page(rows, other, NO_MORE, "没有更多数据了");
	}

	/** Whether the two are friends: an agreed ("20") row of "friends" {uid, friendid} either way. */
	private static boolean isFriend(String uid, String other) {
		for (JsonElement e : StandInServer.store().filter("friends", "status", "20")) {
			String a = Store.str(e.getAsJsonObject(), "uid");
			String b = Store.str(e.getAsJsonObject(), "friendid");
			if (a.equals(uid) && b.equals(other) || a.equals(other) && b.equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/** A show as the app reads it: with its author's name (the phone when unnamed) and avatar. */
	private static JsonObject shown(JsonObject row) {
		JsonObject copy = row.deepCopy();
		JsonObject user = StandInServer.store().byId("users", Store.str(row, "uid"));
		String name = Store.str(user, "username");
		copy.addProperty("username", name.isEmpty() ? Store.str(user, "telphone") : name);
		copy.addProperty("headimg", user != null && user.has("avatar")
				? Store.str(user.getAsJsonObject("avatar"), "img") : "");
		return copy;
	}

	/** liveshow/detail {id, type}: the show with its three newest comments; one more view. */
	private static void showDetail(Call call) {
		JsonObject row = StandInServer.store().byId("liveshows", call.param("id"));
		if (row == null) {
			call.fail("5007", "信息不存在");
			return;
		}
		Store.bump(row, "views", 1);
		String target = "live_show:" + Store.str(row, "id");
		JsonObject item = shown(row);
		JsonArray comments = new JsonArray();
		for (JsonElement e : StandInServer.store().filter("comments", "target", target)) {
			if (comments.size() < 3 && Store.str(e.getAsJsonObject(), "to_commid").isEmpty()) {
				comments.add(e);
			}
		}
		item.add("comments", comments);
		JsonObject counts = new JsonObject();
		counts.addProperty("view_count", String.valueOf(Store.num(row, "views")));
		counts.addProperty("comment_count", String.valueOf(commentCount(target)));
		JsonObject other = new JsonObject();
		other.add("live_show" + Store.str(row, "id"), counts);
		call.ok(item, other);
	}

	/**
	 * liveshow/publish {type, message[, address], uid, token, target_id} (login): type 1 pictures
	 * (target_id the picture ids), 0 a video (its id), 2 text. A new show waits for review (status 10).
	 */
	private static void publishShow(Call call) {
		JsonObject user = call.loginUser();
		if (user == null) {
			return;
		}
		if (call.param("message").trim().isEmpty()) {
			call.fail("1003", "内容不能为空");
			return;
		}
		String type = call.param("type");
		JsonObject row = new JsonObject();
		row.addProperty("uid", Store.str(user, "uid"));
		row.addProperty("content", call.param("message"));
		row.addProperty("address", call.param("address"));
		row.addProperty("type", type);
		row.add("imgs", "1".equals(type) ? uploadUrls(call.param("target_id")) : new JsonArray());
		JsonArray video = "0".equals(type) ? uploadUrls(call.param("target_id")) : new JsonArray();
		if ("0".equals(type) && video.size() == 0) {
			call.fail("1003", "视频不存在");
			return;
		}
		row.addProperty("video_url", video.size() > 0 ? video.get(0).getAsString() : "");
		row.addProperty("thumb", video.size() > 0 ? StandInServer.store().base() + "/img/video_thumb.png" : "");
		row.addProperty("video_status", video.size() > 0 ? "10" : "");
		row.addProperty("check_status", "10");
		row.addProperty("dateline", Call.now());
		row.addProperty("views", "0");
		StandInServer.store().add("liveshows", row);
		call.ok(null);
	}
}
