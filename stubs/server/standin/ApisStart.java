/*
 * Part of the app server's stand-in (see StandInServer): the paths of the start screens: ads per
 * position (splash, home banner) and the page an ad links to, notices, module use counts, the client
 * version check (its APK is served under /files/), the push device record, the three lists the
 * application caches at start (areas, meal attributes; the kinds are ApisMerchant's) and the settings screen's about text
 * and feedback.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

final class ApisStart {

	private ApisStart() {
	}

	static void register(Map<String, StandInServer.Api> apis) {
		apis.put("adv/getadv", ApisStart::ads);
		apis.put("adv/page", ApisStart::adPage);
		apis.put("notice/list", call -> call.page(StandInServer.store().list("notices"), null, "5011", "暂无公告"));
		apis.put("modules/reportdata", ApisStart::reportModule);
		apis.put("clientupdate/clientupdate", ApisStart::clientUpdate);
		apis.put("updata/device", ApisStart::device);
		apis.put("news/region", call -> call.ok(StandInServer.store().list("areas")));
		apis.put("category/attrs", call -> call.ok(StandInServer.store().list("meal_attrs")));
		apis.put("contact/about", call -> call.ok(StandInServer.store().list("about").get(0)));
		apis.put("question/submit", ApisStart::feedback);
	}

	/** adv/getadv {position}: the ads of that position; "5011" when it has none. */
	private static void ads(Call call) {
		JsonArray ads = StandInServer.store().filter("ads", "position", call.param("position"));
		if (ads.size() == 0) {
			call.fail("5011", "暂无广告");
			return;
		}
		call.ok(ads);
	}

	/** adv/page {id}: the web page an ad links to. */
	private static void adPage(Call call) {
		JsonObject ad = StandInServer.store().byId("ads", call.param("id"));
		String title = ad == null ? "广告已下线" : Store.str(ad, "title");
		call.raw("text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h2>" + title
				+ "</h2></body></html>");
	}

	/** modules/reportdata {mod_name}: counts one use of the module; data is the new count. */
	private static void reportModule(Call call) {
		String name = call.param("mod_name");
		if (name.isEmpty()) {
			call.fail("1003", "模块名不能为空");
			return;
		}
		JsonObject row = StandInServer.store().find("module_reports", "mod_name", name);
		if (row == null) {
			row = new JsonObject();
			row.addProperty("mod_name", name);
			StandInServer.store().add("module_reports", row);
		}
		call.ok(new JsonPrimitive(String.valueOf(Store.bump(row, "count", 1))));
	}

	/** clientupdate/clientupdate {device_type}: the newest version row of that device type. */
	private static void clientUpdate(Call call) {
		JsonObject newest = null;
		for (JsonElement e : StandInServer.store().filter("versions", "device_type", call.param("device_type"))) {
			if (newest == null || Store.num(e.getAsJsonObject(), "version_code") > Store.num(newest, "version_code")) {
				newest = e.getAsJsonObject();
			}
		}
		if (newest == null) {
			call.fail("5011", "暂无版本信息");
			return;
		}
		call.ok(newest);
	}

	/** updata/device {device_type, devicetoken}: keeps the device that push messages go to. */
	private static void device(Call call) {
		String token = call.param("devicetoken");
		if (token.isEmpty()) {
			call.fail("1003", "设备号不能为空");
			return;
		}
		JsonObject row = StandInServer.store().find("devices", "devicetoken", token);
		if (row == null) {
			row = new JsonObject();
			row.addProperty("devicetoken", token);
			StandInServer.store().add("devices", row);
		}
		row.addProperty("device_type", call.param("device_type"));
		row.addProperty("dateline", Call.now());
		call.ok(null);
	}

	/** question/submit {content[, uid, token]}: keeps the feedback, with its user when logged in. */
	private static void feedback(Call call) {
		if (call.param("content").trim().isEmpty()) {
			call.fail("1003", "反馈内容不能为空");
			return;
		}
		JsonObject user = call.optionalUser();
		JsonObject row = new JsonObject();
		row.addProperty("content", call.param("content"));
		row.addProperty("uid", user == null ? "" : Store.str(user, "uid"));
		row.addProperty("dateline", Call.now());
		StandInServer.store().add("feedback", row);
		call.ok(null);
	}
}
