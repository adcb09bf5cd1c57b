/*
 * Part of the app server's stand-in (see StandInServer): news categories, lists, recommended news
 * (the banner), details with their first comments, comments on news, and the weibo circle list.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class ApisNews {

	private ApisNews() {
	}

	static void register(Map<String, StandInServer.Api> apis) {
		apis.put("news/types", call -> call.ok(StandInServer.store().list("news_types")));
		apis.put("news/recommendlist", call -> call.ok(news(call, true)));
		apis.put("news/list", ApisNews::list);
		apis.put("news/detail", ApisNews::detail);
		apis.put("news/comment", call -> ApisCore.comment(call, "news:" + call.param("news_id")));
		apis.put("news/commentlist", call -> ApisCore.commentList(call, "news:" + call.param("news_id")));
		apis.put("weibo/list", call -> call.page(StandInServer.store().list("weibo"), null, "1024", "没有更多了"));
	}

	/**
	 * The news of cat_id in area_id ("-1" or none: every area; news of area "0" is city-wide and
	 * shows in every area), only the recommended ones when asked.
	 */
	private static JsonArray news(Call call, boolean recommended) {
		String area = call.param("area_id");
		JsonArray out = new JsonArray();
		for (JsonElement e : StandInServer.store().filter("news", "cat_id", call.param("cat_id"))) {
			JsonObject row = e.getAsJsonObject();
			String rowArea = Store.str(row, "area_id");
			boolean inArea = area.isEmpty() || "-1".equals(area) || area.equals(rowArea) || "0".equals(rowArea);
			if (inArea && (!recommended || "1".equals(Store.str(row, "recommend")))) {
				out.add(row);
			}
		}
		return out;
	}

	/** news/list {cat_id, area_id}+pg: a page of news; "other" holds each one's view and comment counts. */
	private static void list(Call call) {
		JsonArray news = news(call, false);
		JsonObject other = new JsonObject();
		for (JsonElement e : news) {
			other.add("news" + Store.str(e.getAsJsonObject(), "id"), counts(e.getAsJsonObject()));
		}
		call.page(news, other, "1024", "没有更多新闻了");
	}

	/** news/detail {news_id, news_type}: the news with its first three comments; each read counts a view. */
	private static void detail(Call call) {
		JsonObject row = StandInServer.store().byId("news", call.param("news_id"));
		if (row == null) {
			call.fail("1001", "新闻不存在");
			return;
		}
		Store.bump(row, "view_count", 1);
		JsonObject item = row.deepCopy();
		item.add("comments", firstComments("news:" + Store.str(row, "id"), 3));
		JsonObject other = new JsonObject();
		other.add("news" + Store.str(row, "id"), counts(row));
		call.ok(item, other);
	}

	private static JsonObject counts(JsonObject news) {
		JsonObject counts = new JsonObject();
		counts.addProperty("view_count", String.valueOf(Store.num(news, "view_count")));
		counts.addProperty("comment_count", String.valueOf(
				StandInServer.store().filter("comments", "target", "news:" + Store.str(news, "id")).size()));
		return counts;
	}

	/** The newest top-level comments on target, each with its replies (as news/commentlist shows them). */
	private static JsonArray firstComments(String target, int max) {
		JsonArray all = StandInServer.store().filter("comments", "target", target);
		JsonArray top = new JsonArray();
		for (JsonElement e : all) {
			JsonObject c = e.getAsJsonObject();
			if (top.size() < max && Store.str(c, "to_commid").isEmpty()) {
				JsonObject shown = c.deepCopy();
				shown.add("replies", StandInServer.store().filter("comments", "to_commid", Store.str(c, "id")));
				top.add(shown);
			}
		}
		return top;
	}
}
