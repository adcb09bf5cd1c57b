/*
 * Part of the app server's stand-in (see StandInServer): the city's activities (together/*: list by
 * current or past, detail with joined and follow counts, join, quit, follow toggle) and the public
 * bicycle stations (bicycle/list: stations within a distance of the phone's position, nearest
 * first; bicycle/usenotice: the usage notes as HTML). Comments on activities are tcomment/* of
 * ApisCore with ctype "event".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ApisActivities {

	/** The code the bicycle list answers when there are no (more) stations; the screen toasts its msg. */
	static final String NO_MORE_STATIONS = "1121";

	private ApisActivities() {
	}

	static void register(Map<String, StandInServer.Api> apis) {
		apis.put("together/list", ApisActivities::list);
		apis.put("together/detail", ApisActivities::detail);
		apis.put("together/join", ApisActivities::join);
		apis.put("zhaoji/quit", ApisActivities::quit);
		apis.put("together/attention", ApisActivities::attention);
		apis.put("bicycle/list", ApisActivities::stations);
		apis.put("bicycle/usenotice", ApisActivities::useNotice);
	}

	private static Store store() {
		return StandInServer.store();
	}

	/** Still running: its end time (PHP seconds) is not past yet. */
	private static boolean current(JsonObject activity) {
		try {
			return Long.parseLong(Store.str(activity, "end_time")) > Long.parseLong(Call.now());
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** An activity as the app reads it: type "1" while it runs, "0" once ended, "2" for news; its comment count. */
	private static JsonObject shown(JsonObject activity) {
		JsonObject copy = activity.deepCopy();
		if (!"2".equals(Store.str(activity, "type"))) {
			copy.addProperty("type", current(activity) ? "1" : "0");
		}
		copy.addProperty("comment_count",
				String.valueOf(store().filter("comments", "target", "event:" + Store.str(activity, "id")).size()));
		copy.remove("total");
		copy.remove("attention_count");
		return copy;
	}

	/** together/list {atype 0 all, 1 current, 2 past} + page/ppp: newest first; past the end "1024". */
	private static void list(Call call) {
		int atype = call.intParam("atype", 1);
		JsonArray out = new JsonArray();
		for (JsonElement e : store().list("activities")) {
			JsonObject activity = e.getAsJsonObject();
			if (atype == 0 || (atype == 1) == current(activity)) {
				out.add(shown(activity));
			}
		}
		call.page(out, null, "1024", "没有更多活动了");
	}

	private static JsonObject activity(Call call) {
		JsonObject activity = store().byId("activities", call.param("event_id"));
		if (activity == null) {
			call.fail("1005", "活动不存在");
		}
		return activity;
	}

	/** The join or follow row of this user on this activity, else null. */
	private static JsonObject row(String collection, String eventId, JsonObject user) {
		for (JsonElement e : store().filter(collection, "event_id", eventId)) {
			if (Store.str(user, "uid").equals(Store.str(e.getAsJsonObject(), "uid"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * together/detail {event_id, uid and token when logged in}: the activity; "other" holds under
	 * "event"+id the joined count (total), the follow count, and whether this user joined or follows.
	 */
	private static void detail(Call call) {
		JsonObject activity = activity(call);
		if (activity == null) {
			return;
		}
		JsonObject user = call.optionalUser();
		String id = Store.str(activity, "id");
		JsonObject counts = new JsonObject();
		counts.addProperty("total", String.valueOf(Store.num(activity, "total")));
		counts.addProperty("attention_count", String.valueOf(Store.num(activity, "attention_count")));
		counts.addProperty("hasjoin", user != null && row("activity_joins", id, user) != null ? "1" : "0");
		counts.addProperty("hasattention", user != null && row("activity_follows", id, user) != null ? "1" : "0");
		JsonObject other = new JsonObject();
		other.add("event" + id, counts);
		call.ok(shown(activity), other);
	}

	/** together/join {login, event_id, username, phone}: only running activities, once per user. */
	private static void join(Call call) {
		JsonObject user = call.loginUser();
		JsonObject activity = user == null ? null : activity(call);
		if (activity == null) {
			return;
		}
		if ("2".equals(Store.str(activity, "type")) || !current(activity)) {
			call.fail("5011", "活动已结束，不能参与");
			return;
		}
		if (row("activity_joins", Store.str(activity, "id"), user) != null) {
			call.fail("5007", "您已参与该活动");
			return;
		}
		JsonObject join = new JsonObject();
		join.addProperty("event_id", Store.str(activity, "id"));
		join.addProperty("uid", Store.str(user, "uid"));
		join.addProperty("username", call.param("username"));
		join.addProperty("phone", call.param("phone"));
		join.addProperty("dateline", Call.now());
		store().add("activity_joins", join);
		Store.bump(activity, "total", 1);
		call.ok(null);
	}

	/** zhaoji/quit {login, event_id}: leaves an activity this user joined. */
	private static void quit(Call call) {
		JsonObject user = call.loginUser();
		JsonObject activity = user == null ? null : activity(call);
		if (activity == null) {
			return;
		}
		JsonObject join = row("activity_joins", Store.str(activity, "id"), user);
		if (join == null) {
			call.fail("5008", "您还没有参与该活动");
			return;
		}
		store().list("activity_joins").remove(join);
		Store.bump(activity, "total", -1);
		call.ok(null);
	}

	/** together/attention {login, event_id}: follows the activity, or unfollows it when followed. */
	private static void attention(Call call) {
		JsonObject user = call.loginUser();
		JsonObject activity = user == null ? null : activity(call);
		if (activity == null) {
			return;
		}
		JsonObject follow = row("activity_follows", Store.str(activity, "id"), user);
		if (follow != null) {
			store().list("activity_follows").remove(follow);
			Store.bump(activity, "attention_count", -1);
		} else {
			follow = new JsonObject();
			follow.addProperty("event_id", Store.str(activity, "id"));
			follow.addProperty("uid", Store.str(user, "uid"));
			store().add("activity_follows", follow);
			Store.bump(activity, "attention_count", 1);
		}
		call.ok(null);
	}

	/** Metres between two points given in degrees (haversine on a 6371 km sphere). */
	static long metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/**
	 * bicycle/list {longitude, latitude, meter ("" = any distance)} + page/ppp: the stations within
	 * meter of the position, nearest first, each with its distance in "meter"; none (or past the
	 * end) answers "1121" with a message.
	 */
	private static void stations(Call call) {
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(call.param("latitude"));
			lng = Double.parseDouble(call.param("longitude"));
		} catch (NumberFormatException e) {
			call.fail(NO_MORE_STATIONS, "没有您的位置，无法查找附近的站点");
			return;
		}
		long within = call.intParam("meter", 0);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : store().list("bicycles")) {
			JsonObject station = e.getAsJsonObject().deepCopy();
			long distance = metres(lat, lng, station.get("latitude").getAsDouble(),
					station.get("longitude").getAsDouble());
			if (within <= 0 || distance <= within) {
				station.addProperty("meter", String.valueOf(distance));
				found.add(station);
			}
		}
		found.sort(Comparator.comparingLong(s -> Long.parseLong(Store.str(s, "meter"))));
		if (found.isEmpty()) {
			call.fail(NO_MORE_STATIONS, within > 0 ? within + "米内没有公共自行车站点" : "附近没有公共自行车站点");
			return;
		}
		JsonArray out = new JsonArray();
		for (JsonObject station : found) {
			out.add(station);
		}
		call.page(out, null, NO_MORE_STATIONS, "没有更多站点了");
	}

	/** bicycle/usenotice: the usage notes, an HTML text. */
	private static void useNotice(Call call) {
		JsonObject notice = store().byId("bicycle_notices", "1");
		call.ok(new JsonPrimitive(notice == null ? "" : Store.str(notice, "content")));
	}
}
