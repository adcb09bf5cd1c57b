/*
 * Part of the app server's stand-in (see StandInServer): the personal centre's social paths: push and
 * site messages, friends (list, search, requests, agree or refuse, delete, another user's info), the
 * dynamics ("feeds": one's own, a user's public ones, posting, deleting) and the friends' events
 * ("zhaoji": one's own, the friends', new, close, join, quit and their detail).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class ApisSocial {

	/** The code every list here answers past its end. */
	private static final String NO_MORE = "1024";

	private ApisSocial() {
	}

	static void register(Map<String, StandInServer.Api> apis) {
		apis.put("push/push", call -> page(call, store().list("pushmsgs"), "没有更多消息了"));
		apis.put("msg/sitemsgs", ApisSocial::siteMessages);
		apis.put("friends/list", ApisSocial::friendList);
		apis.put("friends/userlist", ApisSocial::userList);
		apis.put("friends/apply", ApisSocial::apply);
		apis.put("friends/requestlist", ApisSocial::requestList);
		apis.put("friends/beMyFriends", ApisSocial::answer);
		apis.put("friends/delete", ApisSocial::deleteFriend);
		apis.put("user/info", ApisSocial::userInfo);
		apis.put("feed/list", ApisSocial::myFeeds);
		apis.put("feed/feedslist", ApisSocial::userFeeds);
		apis.put("feed/newfeeds", ApisSocial::newFeed);
		apis.put("feed/deltefeed", ApisSocial::deleteFeed);
		apis.put("zhaoji/mine", ApisSocial::myEvents);
		apis.put("zhaoji/list", ApisSocial::friendEvents);
		apis.put("zhaoji/new", ApisSocial::newEvent);
		apis.put("zhaoji/close", ApisSocial::closeEvent);
		apis.put("zhaoji/join", ApisSocial::join);
		eventsOrElse(apis, "zhaoji/quit", ApisSocial::quit);
		eventsOrElse(apis, "together/detail", ApisSocial::eventDetail);
	}

	/**
	 * Activities share these paths and their parameters with the events: an event_id of an event
	 * ("zhaoji", ids 601 and up) is served here, any other id by the handler registered before.
	 */
	private static void eventsOrElse(Map<String, StandInServer.Api> apis, String path, StandInServer.Api events) {
		StandInServer.Api other = apis.get(path);
		apis.put(path, call -> {
			if (other == null || store().byId("zhaoji", call.param("event_id")) != null) {
				events.handle(call);
			} else {
				other.handle(call);
			}
		});
	}

	private static Store store() {
		return StandInServer.store();
	}

	/** The page of list that page/ppp ask for; an empty first page is an empty list, past the end 1024. */
	private static void page(Call call, JsonArray list, String endMsg) {
		if (list.size() == 0 && call.intParam("page", 1) <= 1) {
			call.ok(list);
		} else {
			call.page(list, null, NO_MORE, endMsg);
		}
	}

	/** Another user as lists show them: no password, no token. */
	private static JsonObject shown(JsonObject user) {
		JsonObject copy = ApisCore.publicUser(user);
		copy.remove("token");
		return copy;
	}

	private static String headimg(JsonObject user) {
		return user.has("avatar") ? Store.str(user.getAsJsonObject("avatar"), "img") : "";
	}

	// ---- messages ----

	/** msg/sitemsgs {login}+pg: the messages sent to this user. */
	private static void siteMessages(Call call) {
		JsonObject me = call.loginUser();
		if (me != null) {
			page(call, store().filter("sitemsgs", "uid", Store.str(me, "uid")), "没有更多消息了");
		}
	}

	// ---- friends ----

	/** The request or friendship row between two users (either side asked), else null. */
	private static JsonObject relation(String a, String b) {
		for (JsonElement e : store().list("friends")) {
			JsonObject row = e.getAsJsonObject();
			String from = Store.str(row, "uid");
			String to = Store.str(row, "friendid");
			if (from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a)) {
				return row;
			}
		}
		return null;
	}

	private static String otherSide(JsonObject row, String me) {
		return me.equals(Store.str(row, "uid")) ? Store.str(row, "friendid") : Store.str(row, "uid");
	}

	/** The friends of uid (agreed requests either way), newest first. */
	private static JsonArray friendsOf(String uid) {
		JsonArray out = new JsonArray();
		for (JsonElement e : store().list("friends")) {
			JsonObject row = e.getAsJsonObject();
			if ("20".equals(Store.str(row, "status"))
					&& (uid.equals(Store.str(row, "uid")) || uid.equals(Store.str(row, "friendid")))) {
				JsonObject friend = store().byId("users", otherSide(row, uid));
				if (friend != null) {
					out.add(friend);
				}
			}
		}
		return out;
	}

	/** friends/list {login, username?}+pg: num (all friends), newfriend (a request waits), friends. */
	private static void friendList(Call call) {
		JsonObject me = call.loginUser();
		if (me == null) {
			return;
		}
		String uid = Store.str(me, "uid");
		JsonArray all = friendsOf(uid);
		JsonArray found = new JsonArray();
		for (JsonElement e : all) {
			if (Store.str(e.getAsJsonObject(), "username").contains(call.param("username"))) {
				found.add(shown(e.getAsJsonObject()));
			}
		}
		int page = Math.max(1, call.intParam("page", 1));
		int ppp = Math.max(1, call.intParam("ppp", 10));
		JsonArray slice = new JsonArray();
		for (int i = (page - 1) * ppp; i < found.size() && i < page * ppp; i++) {
			slice.add(found.get(i));
		}
		if (slice.size() == 0 && page > 1) {
			call.fail(NO_MORE, "没有更多好友了");
			return;
		}
		boolean waiting = false;
		for (JsonElement e : store().filter("friends", "friendid", uid)) {
			waiting |= "10".equals(Store.str(e.getAsJsonObject(), "status"));
		}
		JsonObject data = new JsonObject();
		data.addProperty("num", all.size());
		data.addProperty("newfriend", waiting ? 1 : 0);
		data.add("friends", slice);
		call.ok(data);
	}

	/** friends/userlist {username?}+pg: every user whose name holds the text. */
	private static void userList(Call call) {
		JsonArray found = new JsonArray();
		for (JsonElement e : store().list("users")) {
			if (Store.str(e.getAsJsonObject(), "username").contains(call.param("username"))) {
				found.add(shown(e.getAsJsonObject()));
			}
		}
		page(call, found, "没有更多用户了");
	}

	/** friends/apply {login, friendid}: a request (status 10) the other user sees in his request list. */
	private static void apply(Call call) {
		JsonObject me = call.loginUser();
		if (me == null) {
			return;
		}
		String uid = Store.str(me, "uid");
		String friendid = call.param("friendid");
		JsonObject row = relation(uid, friendid);
		if (store().byId("users", friendid) == null) {
			call.fail("1006", "用户不存在");
		} else if (uid.equals(friendid)) {
			call.fail("1007", "不能添加自己为好友");
		} else if (row != null && "20".equals(Store.str(row, "status"))) {
			call.fail("1008", "你们已经是好友了");
		} else if (row != null && "10".equals(Store.str(row, "status"))) {
			call.fail("1009", uid.equals(Store.str(row, "uid")) ? "已发送过好友请求，请等待对方验证"
					: "对方已请求加你为好友，请在好友请求中处理");
		} else {
			if (row != null) {
				// 被拒绝过的请求可以重新发送
				store().list("friends").remove(row);
			}
			JsonObject request = new JsonObject();
			request.addProperty("uid", uid);
			request.addProperty("friendid", friendid);
			request.addProperty("status", "10");
			request.addProperty("dateline", Call.now());
			store().add("friends", request);
			call.reply("200", "好友请求已发送", null, null);
		}
	}

	/** friends/requestlist {login}+pg: requests sent and received, each as the other user with its status. */
	private static void requestList(Call call) {
		JsonObject me = call.loginUser();
		if (me == null) {
			return;
		}
		String uid = Store.str(me, "uid");
		JsonArray rows = new JsonArray();
		for (JsonElement e : store().list("friends")) {
			JsonObject row = e.getAsJsonObject();
			JsonObject other = store().byId("users", otherSide(row, uid));
			if ((uid.equals(Store.str(row, "uid")) || uid.equals(Store.str(row, "friendid"))) && other != null) {
				JsonObject shown = shown(other);
				shown.addProperty("friend_status", Store.str(row, "status"));
				shown.addProperty("friendid", Store.str(row, "friendid"));
				rows.add(shown);
			}
		}
		page(call, rows, "没有更多好友请求了");
	}

	/** friends/beMyFriends {login, friendid, status 20 agree / 30 refuse}: answers friendid's request. */
	private static void answer(Call call) {
		JsonObject me = call.loginUser();
		if (me == null) {
			return;
		}
		JsonObject row = relation(Store.str(me, "uid"), call.param("friendid"));
		String status = call.param("status");
		if (row == null || !"10".equals(Store.str(row, "status")) || !Store.str(me, "uid").equals(Store.str(row, "friendid"))) {
			call.fail("1010", "没有该好友请求");
		} else if (!"20".equals(status) && !"30".equals(status)) {
			call.fail("1011", "参数错误");
		} else {
			row.addProperty("status", status);
			call.reply("200", "20".equals(status) ? "已同意好友请求" : "已拒绝好友请求", null, null);
		}
	}

	/** friends/delete {login, friendid}: ends the friendship on both sides. */
	private static void deleteFriend(Call call) {
		JsonObject me = call.loginUser();
		if (me == null) {
			return;
		}
		JsonObject row = relation(Store.str(me, "uid"), call.param("friendid"));
		if (row == null || !"20".equals(Store.str(row, "status"))) {
			call.fail("1012", "你们还不是好友");
			return;
		}
		store().list("friends").remove(row);
		call.reply("200", "删除成功", null, null);
	}

	/** user/info {login, friendid}: the user with isfriend 0 stranger, 1 friend, 2 asked me, 3 I asked. */
	private static void userInfo(Call call) {
		JsonObject me = call.loginUser();
		if (me == null) {
			return;
		}
		JsonObject user = store().byId("users", call.param("friendid"));
		if (user == null) {
			call.fail("1006", "用户不存在");
			return;
		}
		JsonObject row = relation(Store.str(me, "uid"), Store.str(user, "uid"));
		String status = Store.str(row, "status");
		int isfriend = 0;
		if ("20".equals(status)) {
			isfriend = 1;
		} else if ("10".equals(status)) {
			isfriend = Store.str(user, "uid").equals(Store.str(row, "uid")) ? 2 : 3;
		}
		JsonObject shown = shown(user);
		shown.addProperty("isfriend", isfriend);
		call.ok(shown);
	}

	// ---- dynamics ----

	/** A feed as lists show it, with its comments (newest first). */
	private static JsonObject feedRow(JsonObject feed) {
		JsonObject row = feed.deepCopy();
		JsonArray comments = new JsonArray();
		for (JsonElement e : store().filter("comments", "target", "feed:" + Store.str(feed, "id"))) {
			if (Store.str(e.getAsJsonObject(), "to_commid").isEmpty()) {
				comments.add(e);
			}
		}
		row.add("comments", comments);
		return row;
	}

	/** feed/list {login}+pg: all of one's own feeds, whatever their visibility. */
	private static void myFeeds(Call call) {
		JsonObject me = call.loginUser();
		if (me == null) {
			return;
		}
		JsonArray rows = new JsonArray();
		for (JsonElement e : store().filter("feeds", "uid", Store.str(me, "uid"))) {
			rows.add(feedRow(e.getAsJsonObject()));
		}
		page(call, rows, "没有更多动态了");
	}

	/** feed/feedslist {uid}+pg: a user's feeds that everyone may see (display 10). */
	private static void userFeeds(Call call) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : store().filter("feeds", "uid", call.param("uid"))) {
			String display = Store.str(e.getAsJsonObject(), "display");
			if (display.isEmpty() || "10".equals(display)) {
				rows.add(feedRow(e.getAsJsonObject()));
			}
		}
		page(call, rows, "没有更多动态了");
	}

	/** The addresses of the uploaded pictures "a,b" names. */
	private static JsonArray pictures(String imgid) {
		JsonArray urls = new JsonArray();
		for (String id : imgid.split(",")) {
			JsonObject upload = store().byId("uploads", id.trim());
			if (upload != null) {
				urls.add(Store.str(upload, "url"));
			}
		}
		return urls;
	}

	/** feed/newfeeds {login, content, display, address?, imgid "a,b"}: posts a feed. */
	private static void newFeed(Call call) {
		JsonObject me = call.loginUser();
		if (me == null) {
			return;
		}
		if (call.param("content").trim().isEmpty()) {
			call.fail("1003", "动态内容不能为空");
			return;
		}
		JsonObject feed = new JsonObject();
		feed.addProperty("uid", Store.str(me, "uid"));
		feed.addProperty("username", Store.str(me, "username"));
		feed.addProperty("headimg", headimg(me));
		feed.addProperty("content", call.param("content"));
		feed.addProperty("address", call.param("address"));
		feed.add("imgs", pictures(call.param("imgid")));
		feed.addProperty("dateline", Call.now());
		feed.addProperty("display", call.param("display").isEmpty() ? "10" : call.param("display"));
		store().add("feeds", feed);
		call.ok(null);
	}

	/** feed/deltefeed {login, feed_id}: deletes one's own feed. */
	private static void deleteFeed(Call call) {
		JsonObject me = call.loginUser();
		if (me == null) {
			return;
		}
		JsonObject feed = store().byId("feeds", call.param("feed_id"));
		if (feed == null || !Store.str(me, "uid").equals(Store.str(feed, "uid"))) {
			call.fail("1013", "只能删除自己的动态");
			return;
		}
		store().list("feeds").remove(feed);
		call.ok(null);
	}

	// ---- events ----

	/** An event as the screens show it: its joined count (total) and the people who joined (friends). */
	private static JsonObject eventRow(JsonObject event) {
		JsonObject row = event.deepCopy();
		JsonArray joins = store().filter("zhaoji_joins", "event_id", Store.str(event, "id"));
		row.addProperty("total", String.valueOf(joins.size()));
		row.add("friends", joins);
		return row;
	}

	private static JsonArray openEvents(String ownerUid) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : store().filter("zhaoji", "uid", ownerUid)) {
			if (!"1".equals(Store.str(e.getAsJsonObject(), "closed"))) {
				rows.add(eventRow(e.getAsJsonObject()));
			}
		}
		return rows;
	}

	/** zhaoji/mine {login}+pg: one's own open events. */
	private static void myEvents(Call call) {
		JsonObject me = call.loginUser();
		if (me != null) {
			page(call, openEvents(Store.str(me, "uid")), "没有更多召集了");
		}
	}

	/** zhaoji/list {login}+pg: the friends' open events that are not only for themselves. */
	private static void friendEvents(Call call) {
		JsonObject me = call.loginUser();
		if (me == null) {
			return;
		}
		JsonArray rows = new JsonArray();
		for (JsonElement friend : friendsOf(Store.str(me, "uid"))) {
			for (JsonElement e : openEvents(Store.str(friend.getAsJsonObject(), "uid"))) {
				if (!"30".equals(Store.str(e.getAsJsonObject(), "display"))) {
					rows.add(e);
				}
			}
		}
		page(call, rows, "没有更多召集了");
	}

	/** zhaoji/new {login, title, content, limitnum, starttime, display, imgid}: posts an event. */
	private static void newEvent(Call call) {
		JsonObject me = call.loginUser();
		if (me == null) {
			return;
		}
		if (call.param("title").trim().isEmpty() || call.param("content").trim().isEmpty()
				|| call.param("starttime").trim().isEmpty()) {
			call.fail("1003", "召集标题、时间和内容不能为空");
			return;
		}
		if (!call.param("limitnum").matches("\\d{1,6}")) {
			call.fail("1014", "召集人数不正确");
			return;
		}
		JsonObject event = new JsonObject();
		event.addProperty("uid", Store.str(me, "uid"));
		event.addProperty("fullname", Store.str(me, "username"));
		event.addProperty("title", call.param("title"));
		event.addProperty("content", call.param("content"));
		event.addProperty("limitnum", String.valueOf(Integer.parseInt(call.param("limitnum"))));
		event.addProperty("start_time", call.param("starttime"));
		event.addProperty("publish_time", Call.now());
		event.add("imgs", pictures(call.param("imgid")));
		event.addProperty("display", call.param("display").isEmpty() ? "10" : call.param("display"));
		event.addProperty("closed", "0");
		store().add("zhaoji", event);
		call.ok(null);
	}

	/** The open event event_id names, else null after answering that it is gone. */
	private static JsonObject openEvent(Call call) {
		JsonObject event = store().byId("zhaoji", call.param("event_id"));
		if (event == null || "1".equals(Store.str(event, "closed"))) {
			call.fail("1015", "召集不存在或已关闭");
			return null;
		}
		return event;
	}

	private static JsonObject joinOf(JsonObject event, String uid) {
		for (JsonElement e : store().filter("zhaoji_joins", "event_id", Store.str(event, "id"))) {
			if (uid.equals(Store.str(e.getAsJsonObject(), "uid"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** zhaoji/close {login, event_id}: the owner closes the event; it leaves the lists. */
	private static void closeEvent(Call call) {
		JsonObject me = call.loginUser();
		JsonObject event = me == null ? null : openEvent(call);
		if (event == null) {
			return;
		}
		if (!Store.str(me, "uid").equals(Store.str(event, "uid"))) {
			call.fail("1016", "只能关闭自己的召集");
			return;
		}
		event.addProperty("closed", "1");
		call.ok(null);
	}

	/** zhaoji/join {login, username, phone, event_id}: joins once, while places are left. */
	private static void join(Call call) {
		JsonObject me = call.loginUser();
		JsonObject event = me == null ? null : openEvent(call);
		if (event == null) {
			return;
		}
		int limit = Store.num(event, "limitnum");
		if (joinOf(event, Store.str(me, "uid")) != null) {
			call.fail("1017", "你已经参加了本次召集");
		} else if (limit > 0 && store().filter("zhaoji_joins", "event_id", Store.str(event, "id")).size() >= limit) {
			call.fail("1018", "召集人数已满");
		} else {
			JsonObject join = new JsonObject();
			join.addProperty("event_id", Store.str(event, "id"));
			join.addProperty("uid", Store.str(me, "uid"));
			join.addProperty("username", call.param("username"));
			join.addProperty("telphone", call.param("phone"));
			join.addProperty("headimg", headimg(me));
			store().add("zhaoji_joins", join);
			call.ok(null);
		}
	}

	/** zhaoji/quit {login, event_id}: leaves an event one joined. */
	private static void quit(Call call) {
		JsonObject me = call.loginUser();
		JsonObject event = me == null ? null : openEvent(call);
		if (event == null) {
			return;
		}
		JsonObject join = joinOf(event, Store.str(me, "uid"));
		if (join == null) {
			call.fail("1019", "你还没有参加本次召集");
			return;
		}
		store().list("zhaoji_joins").remove(join);
		call.ok(null);
	}

	/** together/detail {login?, event_id}: the event; other "event<id>" has hasjoin, total, comment_count. */
	private static void eventDetail(Call call) {
		JsonObject event = store().byId("zhaoji", call.param("event_id"));
		if (event == null) {
			call.fail("1015", "召集不存在或已关闭");
			return;
		}
		JsonObject me = call.optionalUser();
		JsonObject row = eventRow(event);
		JsonObject counts = new JsonObject();
		counts.addProperty("hasjoin", me != null && joinOf(event, Store.str(me, "uid")) != null ? "1" : "0");
		counts.addProperty("total", Store.str(row, "total"));
		counts.addProperty("comment_count",
				String.valueOf(store().filter("comments", "target", "event:" + Store.str(event, "id")).size()));
		JsonObject other = new JsonObject();
		other.add("event" + Store.str(event, "id"), counts);
		call.ok(row, other);
	}
}
