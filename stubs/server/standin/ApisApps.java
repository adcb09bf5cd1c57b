/*
 * Part of the app server's stand-in (see StandInServer): recommended apps (app/list, paged, and the page
 * each row's detailAppUrl opens) and the reports of apps a user adds to "my apps" (app/report). The
 * download files (app_url, and the third-party apps of res/raw/system's yshpb_app_download_url) are the
 * generated .apk files under /files/. Seeded from stubs/server/data/apps.json: apps.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Map;

final class ApisApps {

	/** The code AppRecommendActivity treats as "already the last page". */
	static final String LAST_PAGE = "6018";

	private ApisApps() {
	}

	static void register(Map<String, StandInServer.Api> apis) {
		apis.put("app/list", call -> call.page(StandInServer.store().list("apps"), null, LAST_PAGE, "已经是最后一页了"));
		apis.put("app/report", ApisApps::report);
		apis.put("app/detail", ApisApps::detail);
	}

	/** app/report {name, version, pname, client_type}: keeps the report of an app a user added. */
	private static void report(Call call) {
		JsonObject row = new JsonObject();
		for (String key : new String[] {"name", "version", "pname", "client_type"}) {
			row.addProperty(key, call.param(key));
		}
		row.addProperty("dateline", Call.now());
		StandInServer.store().add("appreports", row);
		call.ok(null);
	}

	/** app/detail {id}: the page a recommended app's row opens in the browser. */
	private static void detail(Call call) {
		JsonObject app = StandInServer.store().find("apps", "app_id", call.param("id"));
		if (app == null) {
			call.raw("text/html; charset=utf-8", "<html><body><p>应用不存在</p></body></html>");
			return;
		}
		call.raw("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body><h3>"
				+ Store.str(app, "app_name") + "</h3><p>版本：" + Store.str(app, "app_version") + "　大小："
				+ Store.str(app, "appSize") + "</p><p>" + Store.str(app, "app_intro") + "</p><p><a href=\""
				+ Store.str(app, "app_url") + "\">下载</a></p></body></html>");
	}
}
