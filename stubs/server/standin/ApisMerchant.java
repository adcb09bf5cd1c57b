/*
 * Part of the app server's stand-in (see StandInServer): the merchant paths: merchant kinds
 * (category/list), hot and recommended shops, the shop search with its filters (distance from the
 * given position, kind, auth, keyword), shop details (each read counts a visit), shop comments (a
 * comment's rating joins the shop's score), a shop's coupons and the dial count.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ApisMerchant {

	private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	private ApisMerchant() {
	}

	static void register(Map<String, StandInServer.Api> apis) {
		apis.put("category/list", ApisMerchant::kinds);
		apis.put("shop/hot", call -> call.ok(shops(StandInServer.store().filter("shops", "hot", "1"))));
		apis.put("shop/recommendShop", call -> {
			JsonArray list = shops(StandInServer.store().filter("shops", "recommend", "1"));
			call.ok(list, counts(list));
		});
		apis.put("search/business", ApisMerchant::search);
		apis.put("shop/shopInfo", ApisMerchant::shopInfo);
		apis.put("comment/commentlist", ApisMerchant::commentList);
		apis.put("comment/addcomment", ApisMerchant::addComment);
		apis.put("coupons/list", ApisMerchant::coupons);
		apis.put("user/dial", ApisMerchant::dial);
	}

	/** category/list: all the kinds with their sub-kinds ("children"), whatever page and ppp are sent. */
	private static void kinds(Call call) {
		call.ok(StandInServer.store().list("kinds"));
	}

	/**
	 * search/business {page, ppp, scope, catid, auth, longitude, latitude} or {page, ppp, keyword}:
	 * shops within scope metres of the position (0: any distance), of kind catid or one of its
	 * sub-kinds (0: all), with that auth ("-1": all), whose name, business or address holds the
	 * keyword (sent as \\uXXXX escapes); nearest first when a position is given.
	 */
	private static void search(Call call) {
		double lng = number(call.param("longitude"));
		double lat = number(call.param("latitude"));
		boolean located = lng != 0 || lat != 0;
		int scope = call.intParam("scope", 0);
		String catid = String.valueOf(call.intParam("catid", 0));
		String auth = call.param("auth");
		String keyword = unescape(call.param("keyword")).trim();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : shops(StandInServer.store().list("shops"))) {
			JsonObject shop = e.getAsJsonObject();
			if (!"0".equals(catid) && !catid.equals(Store.str(shop, "catid")) && !catid.equals(parentKind(shop))) {
				continue;
			}
			if (("0".equals(auth) || "1".equals(auth)) && !auth.equals(Store.str(shop, "auth"))) {
				continue;
			}
			if (!keyword.isEmpty() && !(Store.str(shop, "name") + " " + Store.str(shop, "keyword") + " "
					+ Store.str(shop, "address")).contains(keyword)) {
				continue;
			}
			if (located) {
				long metres = Math.round(distance(lat, lng, number(Store.str(shop, "latitude")),
						number(Store.str(shop, "longitude"))));
				if (scope > 0 && metres > scope) {
					continue;
				}
				shop.addProperty("distance", String.valueOf(metres));
			}
			found.add(shop);
		}
		if (located) {
			found.sort(Comparator.comparingLong(shop -> Long.parseLong(Store.str(shop, "distance"))));
		}
		JsonArray list = new JsonArray();
		found.forEach(list::add);
		call.page(list, counts(list), "5007", "没有找到相关商家");
	}

	/** shop/shopInfo {[uid, token,] bid}: the shop, its score and counts; each read counts a visit. */
	private static void shopInfo(Call call) {
		JsonObject shop = StandInServer.store().byId("shops", call.param("bid"));
		if (shop == null) {
			call.fail("1010", "商家不存在");
			return;
		}
		Store.bump(shop, "viewnum", 1);
		JsonObject item = shop(shop);
		JsonArray comments = StandInServer.store().filter("shopcomments", "bid", Store.str(shop, "id"));
		double sum = 0;
		for (JsonElement c : comments) {
			sum += Store.num(c.getAsJsonObject(), "score");
		}
		item.addProperty("level", comments.size() == 0 ? 0 : Math.round(sum * 10 / comments.size()) / 10.0);
		JsonArray one = new JsonArray();
		one.add(item);
		call.ok(item, counts(one));
	}

	/** comment/commentlist {bid, page, ppp}: the shop's comments, newest first, with the counts by rating. */
	private static void commentList(Call call) {
		JsonArray all = StandInServer.store().filter("shopcomments", "bid", call.param("bid"));
		int page = Math.max(1, call.intParam("page", 1));
		int ppp = Math.max(1, call.intParam("ppp", 10));
		JsonArray slice = new JsonArray();
		int good = 0;
		int middle = 0;
		for (int i = 0; i < all.size(); i++) {
			int score = Store.num(all.get(i).getAsJsonObject(), "score");
			good += score >= 4 ? 1 : 0;
			middle += score == 2 || score == 3 ? 1 : 0;
			if (i >= (page - 1) * ppp && i < page * ppp) {
				slice.add(all.get(i));
			}
		}
		if (slice.size() == 0 && page > 1) {
			call.fail("1024", "没有更多评论了");
			return;
		}
		JsonObject data = new JsonObject();
		data.addProperty("commentcount", all.size());
		data.addProperty("goodcomment", good);
		data.addProperty("middlecomment", middle);
		data.addProperty("badcomment", all.size() - good - middle);
		data.add("list", slice);
		call.ok(data);
	}

	/** comment/addcomment {uid, token, bid, score, content[, to_commid]}: stores the comment and its rating. */
	private static void addComment(Call call) {
		JsonObject user = call.loginUser();
		if (user == null) {
			return;
		}
		if (StandInServer.store().byId("shops", call.param("bid")) == null) {
			call.fail("1010", "商家不存在");
			return;
		}
		if (call.param("content").trim().isEmpty()) {
			call.fail("1003", "评论内容不能为空");
			return;
		}
		String name = Store.str(user, "username");
		JsonObject row = new JsonObject();
		row.addProperty("bid", call.param("bid"));
		row.addProperty("uid", Store.str(user, "uid"));
		row.addProperty("username", name.isEmpty() ? Store.str(user, "telphone") : name);
		row.addProperty("headimg", user.has("avatar") ? Store.str(user.getAsJsonObject("avatar"), "img") : "");
		row.addProperty("score", String.valueOf(Math.max(0, Math.min(5, call.intParam("score", 0)))));
		row.addProperty("content", call.param("content"));
		row.addProperty("dateline", Call.now());
		row.addProperty("to_commid", call.param("to_commid"));
		StandInServer.store().add("shopcomments", row);
		call.ok(null);
	}

	/** coupons/list {uid, token, bid, page, ppp}: the shop's coupons (login required). */
	private static void coupons(Call call) {
		if (call.loginUser() == null) {
			return;
		}
		JsonArray list = StandInServer.store().filter("shopcoupons", "bid", call.param("bid"));
		if (list.size() == 0 && call.intParam("page", 1) == 1) {
			call.ok(list);
		} else {
			call.page(list, null, "1024", "没有更多优惠券了");
		}
	}

	/** user/dial {phone, bid}: counts a call to the shop (phone is the caller's, empty when not logged in). */
	private static void dial(Call call) {
		JsonObject shop = StandInServer.store().byId("shops", call.param("bid"));
		if (shop == null) {
			call.fail("1010", "商家不存在");
			return;
		}
		Store.bump(shop, "phonenum", 1);
		call.ok(null);
	}

	/** Copies of the shops as the app reads them. */
	private static JsonArray shops(JsonArray rows) {
		JsonArray list = new JsonArray();
		for (JsonElement e : rows) {
			list.add(shop(e.getAsJsonObject()));
		}
		return list;
	}

	/** A copy of the shop with its comment count and whether it has coupons. */
	private static JsonObject shop(JsonObject row) {
		JsonObject shop = row.deepCopy();
		String id = Store.str(row, "id");
		int comments = StandInServer.store().filter("shopcomments", "bid", id).size();
		shop.addProperty("comnum", comments);
		shop.addProperty("commentcount", comments);
		shop.addProperty("has_coupons", StandInServer.store().filter("shopcoupons", "bid", id).size() > 0 ? 1 : 0);
		return shop;
	}

	/** "other" of a shop list: per shop ("business" + id) its visit, comment and dial counts. */
	private static JsonObject counts(JsonArray shops) {
		JsonObject other = new JsonObject();
		for (JsonElement e : shops) {
			JsonObject shop = e.getAsJsonObject();
			JsonObject count = new JsonObject();
			count.addProperty("viewnum", Store.num(shop, "viewnum"));
			count.addProperty("comnum", Store.num(shop, "comnum"));
			count.addProperty("phonenum", Store.num(shop, "phonenum"));
			other.add("business" + Store.str(shop, "id"), count);
		}
		return other;
	}

	/** The id of the kind whose sub-kind the shop belongs to ("" when none). */
	private static String parentKind(JsonObject shop) {
		for (JsonElement k : StandInServer.store().list("kinds")) {
			JsonObject kind = k.getAsJsonObject();
			if (kind.has("children")) {
				for (JsonElement child : kind.getAsJsonArray("children")) {
					if (Store.str(shop, "catid").equals(Store.str(child.getAsJsonObject(), "id"))) {
						return Store.str(kind, "id");
					}
				}
			}
		}
		return "";
	}

	/** Text whose non-ASCII characters came as \\uXXXX escapes (the app's Util.chinaToUnicode). */
	static String unescape(String text) {
		Matcher m = UNICODE_ESCAPE.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Metres between two positions (haversine). */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
