// Stands in for the Spotter app server's mall and payment paths: goods, orders (a party's sign-up fee too), payments, over the records that Api holds.
// Goods and freight are set by the organizer's back office, which the app has no screen for: here a test's own
// call (StubServer.addGoods, setFreight). No payment provider calls back: an order stays unpaid until a test's own
// call (StubServer.markPaid) marks it paid, as the provider's notice would. Prices are in fen, freight in yuan.
package com.lorvara.stubserver;

import com.lorvara.stubserver.StubServer.Call;
import com.lorvara.stubserver.StubServer.Fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lorvara.stubserver.StubServer.map;

class MallApi {
	final Api api;
	final List<Map<String, Object>> orders = new ArrayList<>();
	final Map<String, String> freight = new HashMap<>(); // district id -> yuan

	MallApi(Api api) {
		this.api = api;
	}

	static void register(Api api, Map<String, StubServer.Route> r) {
		MallApi m = api.mall = new MallApi(api);
		r.put("/function/delivery", c -> {
			api.me(c);
			return map("fee", m.fee(c.get("diid")));
		});
		r.put("/goods/buy", m::buy);
		r.put("/goods/pay", m::pay);
		r.put("/party/pay", m::pay);
		StubServer.Route check = c -> map("state", m.order(c).get("orderstate"), "ordercode", c.get("ordercode"));
		r.put("/goods/checkorder", check);
		r.put("/party/checkorder", check);
		r.put("/goods/orderlist", c -> {
			Map<String, Object> me = api.me(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> o : m.orders)
				if (me.get("urid").equals(o.get("_urid")) && (c.num("type", 0) == 0 || c.get("type").equals(o.get("orderstate")))) {
					Map<String, Object> v = Api.view(o);
					v.put("partyinfo", api.party(party(o), me));
					out.add(0, v);
				}
			return Api.page(c, "list", out);
		});
		r.put("/goods/orderop", c -> {
			Map<String, Object> o = m.order(c);
			String state = "" + o.get("orderstate"), op = c.get("op");
			if (op.equals("1") && "1".equals(o.get("cancelable")) && (state.equals("1") || state.equals("2"))) {
				for (Map<String, Object> line : lines(o)) sku(party(o), line).put("stock", "" + (stock(sku(party(o), line)) + num(line)));
				o.put("orderstate", "10");
				o.put("cancelable", "0");
			} else if (op.equals("2") && state.equals("3")) o.put("orderstate", "4");
			else throw new Fail(1, "订单当前状态不能这样操作");
			return map("state", o.get("orderstate"));
		});
	}

	/** The freight to the district, in yuan ("0" where none is set). */
	String fee(String diid) {
		return freight.containsKey(diid) ? freight.get(diid) : "0";
	}

	/** A party's goods as the organizer set them: one sku more for the goods of that name. */
	String addGoods(String pid, String name, int type, int maxbuy, String sku, int price, int stock, int deliveryType, int deliveryFee) {
		Map<String, Object> p = Api.find(api.parties, "PID", pid, null);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> goods = (List<Map<String, Object>>) p.computeIfAbsent("goods", k -> new ArrayList<>());
		Map<String, Object> g = null;
		for (Map<String, Object> x : goods) if (name.equals(x.get("name"))) g = x;
		if (g == null) goods.add(g = map("GID", "" + ++api.seq, "type", "" + type, "name", name, "maxbuy", maxbuy,
				"deliver", deliveryType == 1 ? "现场取票" : "快递", "skus", new ArrayList<>()));
		String skid = "" + ++api.seq;
		skus(g).add(map("SKID", skid, "name", sku, "price", "" + price, "stock", "" + stock,
				"deliverytype", deliveryType, "deliveryfee", "" + deliveryFee));
		return skid;
	}

	Map<String, Object> buy(Call c) {
		Map<String, Object> me = api.me(c), p = Api.find(api.parties, "PID", c.get("pid"), me);
		List<Map<String, Object>> lines = new ArrayList<>();
		long amount = 0;
		boolean ship = false;
		Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(c.get("goods"));
		while (m.find()) {
			Map<String, String> f = new HashMap<>();
			new StubServer.Json(m.group()).object(f);
			Map<String, Object> line = map("GID", f.get("GID"), "SKID", f.get("SKID"), "num", f.get("num"));
			Map<String, Object> sku = sku(p, line), g = goods(p, line);
			int n = num(line), max = (Integer) g.get("maxbuy");
			if (n <= 0) continue;
			line.putAll(map("name", g.get("name"), "type", g.get("type"), "price", sku.get("price"), "sku", sku.get("name")));
			if (max == -1 || max > 0 && n > max) throw new Fail(1, g.get("name") + " 超过限购数量");
			if (n > stock(sku)) throw new Fail(1, g.get("name") + " " + sku.get("name") + " 库存不足");
			amount += (long) n * Integer.parseInt("" + sku.get("price")) + Integer.parseInt("" + sku.get("deliveryfee"));
			ship |= (Integer) sku.get("deliverytype") != 1;
			lines.add(line);
		}
		if (lines.isEmpty()) throw new Fail(1, "请选择购买数量");
		String address = c.get("deliveryinfo");
		Map<String, String> to = new HashMap<>();
		if (ship) {
			if (address.isEmpty()) throw new Fail(1, "请填写收货地址");
			new StubServer.Json(address).object(to);
			amount += Math.round(Double.parseDouble(fee(to.get("diid"))) * 100);
		}
		for (Map<String, Object> line : lines) sku(p, line).put("stock", "" + (stock(sku(p, line)) - num(line)));
		Map<String, Object> o = api.add(orders, me, "_id", map("ordercode", "" + ++api.seq,
				"ordertime", System.currentTimeMillis() / 1000, "orderstate", "1", "cancelable", "1", "amount", "" + amount,
				"goods", lines, "deliveryinfo", ship ? new StubServer.Raw(address) : null, "message", c.get("message"),
				"contactphone", api.users.get(p.get("_urid")).get("phone"), "_party", p));
		if (amount == 0) paid(o);
		return map("state", o.get("orderstate"), "ticketstr", "1".equals(o.get("orderstate")) ? null : "订单号 " + o.get("ordercode"),
				"orderinfo", map("ordercode", o.get("ordercode"), "amount", "" + amount, "paytype", c.num("paytype", 1)));
	}

	/** A sign-up to a party with a fee (in fen): an unpaid order, whose payment signs the user up. */
	Map<String, Object> fee(Map<String, Object> me, Map<String, Object> p, String amount, Object form) {
		Map<String, Object> o = api.add(orders, me, "_id", map("ordercode", "" + ++api.seq, "ordertime", System.currentTimeMillis() / 1000,
				"orderstate", "1", "cancelable", "1", "amount", amount, "goods", new ArrayList<>(), "_party", p, "_form", form));
		PartyApi.get(p, "_unpaid", new HashMap<String, Object>()).put("" + me.get("urid"), o);
		return map("state", 1, "orderinfo", map("ordercode", o.get("ordercode"), "amount", amount));
	}

	Map<String, Object> pay(Call c) {
		Map<String, Object> o = order(c);
		if (!"1".equals(o.get("orderstate"))) throw new Fail(1, "订单不是待付款状态");
		String code = "" + o.get("ordercode"), yuan = String.format("%.2f", Long.parseLong("" + o.get("amount")) / 100.0);
		Map<String, Object> out = map("ordercode", code, "amount", o.get("amount"), "paytype", c.num("paytype", 1));
		if (c.num("paytype", 1) == 2) {
			String nonce = Api.hex(api.random.nextLong()), time = "" + System.currentTimeMillis() / 1000;
			out.put("wxpay", map("appid", "spotter", "partnerid", "spotter", "prepayid", "wx" + code, "noncestr", nonce,
					"timestamp", time, "package", "Sign=WXPay", "sign", Api.md5(code + nonce + time).toUpperCase()));
		} else
			out.put("alipay", map("payurl", "out_trade_no=" + code + "&total_amount=" + yuan + "&subject=" + party(o).get("title")));
		return out;
	}

	/** The caller's order named by the ordercode param. */
	Map<String, Object> order(Call c) {
		Map<String, Object> me = api.me(c);
		for (Map<String, Object> o : orders)
			if (c.get("ordercode").equals(o.get("ordercode")) && me.get("urid").equals(o.get("_urid"))) return o;
		throw new Fail(1, "没有这个订单");
	}

	/** What the provider's notice of payment does: goods to ship wait for delivery, tickets are issued at once. */
	void paid(Map<String, Object> o) {
		boolean ship = false;
		if (o.containsKey("_form")) PartyApi.join(api, party(o), "" + o.get("_urid"), o.get("_form"));
		for (Map<String, Object> line : lines(o)) {
			Map<String, Object> g = goods(party(o), line), sku = sku(party(o), line);
			ship |= (Integer) sku.get("deliverytype") != 1;
			if (!"1".equals(g.get("type")) && !"3".equals(g.get("type"))) continue;
			List<Object> tickets = new ArrayList<>();
			for (int i = 0; i < num(line); i++) {
				String code = o.get("ordercode") + "-" + line.get("SKID") + "-" + (i + 1);
				tickets.add(map("code", code, "qrstr", code, "title", party(o).get("title"), "ticketname", sku.get("name"),
						"validstr", party(o).get("endtime") == null ? "活动期间有效" : "有效期至 " + party(o).get("endtime")));
			}
			line.put("ticketlist", tickets);
		}
		o.put("orderstate", ship ? "2" : "4");
		if (!ship) o.put("cancelable", "0");
	}

	void markPaid(String code) {
		for (Map<String, Object> o : orders) if (code.equals(o.get("ordercode")) && "1".equals(o.get("orderstate"))) paid(o);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> lines(Map<String, Object> o) {
		return (List<Map<String, Object>>) o.get("goods");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> party(Map<String, Object> o) {
		return (Map<String, Object>) o.get("_party");
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> skus(Map<String, Object> g) {
		return (List<Map<String, Object>>) g.get("skus");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> goods(Map<String, Object> p, Map<String, Object> line) {
		if (p.get("goods") instanceof List)
			for (Map<String, Object> g : (List<Map<String, Object>>) p.get("goods")) if (("" + g.get("GID")).equals(line.get("GID"))) return g;
		throw new Fail(1, "没有这个商品");
	}

	static Map<String, Object> sku(Map<String, Object> p, Map<String, Object> line) {
		for (Map<String, Object> s : skus(goods(p, line))) if (s.get("SKID").equals(line.get("SKID"))) return s;
		throw new Fail(1, "没有这个规格");
	}

	static int stock(Map<String, Object> sku) {
		return Integer.parseInt("" + sku.get("stock"));
	}

	static int num(Map<String, Object> line) {
		try {
			return Integer.parseInt(("" + line.get("num")).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
