/*
 * Part of the app server's stand-in (see StandInServer): coupons, the points mall and the user's
 * points (score, income and payments, exchanges). Seeded from stubs/server/data/credit.json: mycoupons,
 * mallgoods, scores (uid -> score), credits (income and pay rows), exchanges, credithelp.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

final class ApisCredit {

	/** The code the coupon list (and the other lists here) answers past the end. */
	static final String NO_MORE = "5081";

	private ApisCredit() {
	}

	static void register(Map<String, StandInServer.Api> apis) {
		apis.put("coupons/mycoupons", call -> mine(call, "mycoupons", null));
		apis.put("credit/myexchanges", call -> mine(call, "exchanges", null));
		apis.put("credit/income", call -> mine(call, "credits", "income"));
		apis.put("credit/pay", call -> mine(call, "credits", "pay"));
		apis.put("mall/list", ApisCredit::mallList);
		apis.put("mall/detail", ApisCredit::mallDetail);
		apis.put("credit/mine", ApisCredit::score);
		apis.put("credit/exchange", ApisCredit::exchange);
		apis.put("credit/howToGetScore", call -> call.ok(new JsonPrimitive(
				Store.str(StandInServer.store().list("credithelp").get(0).getAsJsonObject(), "content"))));
	}

	/** A page of the login user's rows of a collection (of one type when type is not null). */
	private static void mine(Call call, String collection, String type) {
		JsonObject user = call.loginUser();
		if (user == null) {
			return;
		}
		JsonArray rows = new JsonArray();
		for (JsonElement e : StandInServer.store().filter(collection, "uid", Store.str(user, "uid"))) {
			if (type == null || type.equals(Store.str(e.getAsJsonObject(), "type"))) {
				rows.add(e);
			}
		}
		page(call, rows, null);
	}

	/** Page 1 of an empty list is an empty list; past the end answers NO_MORE. */
	private static void page(Call call, JsonArray rows, JsonObject other) {
		if (rows.size() == 0 && call.intParam("page", 1) <= 1) {
			call.ok(rows, other);
		} else {
			call.page(rows, other, NO_MORE, "没有更多数据了");
		}
	}

	/** mall/list +pg: the goods, with other["creditgood"+id] = {status, exnum} for each. */
	private static void mallList(Call call) {
		JsonArray goods = StandInServer.store().list("mallgoods");
		JsonObject user = call.optionalUser();
		JsonObject other = new JsonObject();
		for (JsonElement e : goods) {
			JsonObject g = e.getAsJsonObject();
			other.add("creditgood" + Store.str(g, "id"), state(g, user));
		}
		page(call, goods, other);
	}

	/** mall/detail {id, login optional}: one goods and its state for that user. */
	private static void mallDetail(Call call) {
		JsonObject g = StandInServer.store().byId("mallgoods", call.param("id"));
		if (g == null) {
			call.fail("5007", "商品不存在");
			return;
		}
		JsonObject other = new JsonObject();
		other.add("creditgood" + Store.str(g, "id"), state(g, call.optionalUser()));
		call.ok(g, other);
	}

	/** 1 can be exchanged, 2 all exchanged, 3 already exchanged by this user, 4 expired. */
	private static int status(JsonObject g, JsonObject user) {
		if (Long.parseLong(Store.str(g, "etime")) < Long.parseLong(Call.now())) {
			return 4;
		}
		if (user != null) {
			for (JsonElement e : StandInServer.store().filter("exchanges", "uid", Store.str(user, "uid"))) {
				if (Store.str(g, "id").equals(Store.str(e.getAsJsonObject(), "goodsid"))) {
					return 3;
				}
			}
		}
		int limit = Store.num(g, "limitnum");
		return limit > 0 && Store.num(g, "exnum") >= limit ? 2 : 1;
	}

	private static JsonObject state(JsonObject g, JsonObject user) {
		JsonObject state = new JsonObject();
		state.addProperty("status", status(g, user));
		state.addProperty("exnum", Store.num(g, "exnum"));
		return state;
	}

	/** credit/mine (login): the user's score; a user who has none gets no data. */
	private static void score(Call call) {
		JsonObject user = call.loginUser();
		if (user == null) {
			return;
		}
		JsonObject row = StandInServer.store().find("scores", "uid", Store.str(user, "uid"));
		JsonObject data = null;
		if (row != null) {
			data = new JsonObject();
			data.addProperty("score", Store.num(row, "score"));
		}
		call.ok(data);
	}

	/**
	 * credit/exchange {login, extype credit_mall, phone, resourceid, score}: checks the goods' state
	 * and the user's score, then lowers the score, adds a payment row and an exchange and counts the
	 * exchange on the goods (which lowers what is left of it).
	 */
	private static void exchange(Call call) {
		JsonObject user = call.loginUser();
		if (user == null) {
			return;
		}
		Store store = StandInServer.store();
		JsonObject g = store.byId("mallgoods", call.param("resourceid"));
		if (g == null || !"credit_mall".equals(call.param("extype"))) {
			call.fail("5007", "商品不存在");
			return;
		}
		if (call.param("phone").isEmpty()) {
			call.fail("6001", "请先绑定手机");
			return;
		}
		int status = status(g, user);
		if (status != 1) {
			call.fail("600" + status, status == 2 ? "该商品已经全部兑换完了"
					: status == 3 ? "您已经兑换过该商品，不能重复兑换" : "该商品已经过期，不能兑换");
			return;
		}
		String uid = Store.str(user, "uid");
		JsonObject score = store.find("scores", "uid", uid);
		int price = Store.num(g, "score");
		if (Store.num(score, "score") < price) {
			call.fail("6005", "您的积分不足，无法兑换该商品");
			return;
		}
		Store.bump(score, "score", -price);
		Store.bump(g, "exnum", 1);

		JsonObject pay = new JsonObject();
		pay.addProperty("uid", uid);
		pay.addProperty("type", "pay");
		pay.addProperty("credit", "-" + price);
		pay.addProperty("score_name", "兑换" + Store.str(g, "name"));
		pay.addProperty("ctime", Call.now());
		store.add("credits", pay);

		JsonObject detail = new JsonObject();
		detail.addProperty("id", Store.str(g, "id"));
		detail.addProperty("shop_name", Store.str(g, "name"));
		detail.addProperty("shop_url", Store.str(g, "img"));
		for (String field : new String[] {"score", "stime", "etime", "desc", "tips"}) {
			detail.addProperty(field, Store.str(g, field));
		}
		JsonObject exchange = new JsonObject();
		exchange.addProperty("uid", uid);
		exchange.addProperty("goodsid", Store.str(g, "id"));
		exchange.addProperty("mount", Store.str(g, "mount"));
		exchange.addProperty("use_score", String.valueOf(price));
		exchange.addProperty("username", Store.str(user, "username"));
		exchange.addProperty("ctime", Call.now());
		exchange.add("detail", detail);
		exchange.addProperty("exid", store.add("exchanges", exchange));
		call.ok(null);
	}
}
