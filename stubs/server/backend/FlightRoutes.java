/* Stand-in backend: domestic flights (cities, airports, daily flights with cabins, seats left and prices by date), fare quotes,
 * ticket orders through their states (to pay, ticketed, cancelled), changes (endorses) and refunds, and the user's passengers. */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("unchecked")
class FlightRoutes {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String[] TYPES = {"", "成人", "儿童", "婴儿"};
	static final String[] PRICE_KEYS = {"", "aduPriceInfo", "chdPriceInfo", "infPriceInfo"};
	static final String[] CARDS = {"", "身份证", "护照", "其他"};
	/** Order, endorse and refund states, and the states of a passenger's ticket that differ from its order's. */
	static final Map<Object, String> STATUS = new LinkedHashMap<>();
	static final Map<String, String> REASONS = new LinkedHashMap<>();

	static {
		STATUS.put("topay", "待支付");
		STATUS.put("ticketed", "已出票");
		STATUS.put("cancelled", "已取消");
		STATUS.put("done", "已改签");
		STATUS.put("checking", "退票审核中");
		STATUS.put("changing", "改签中");
		STATUS.put("changed", "已改签");
		STATUS.put("refunding", "退票中");
		REASONS.put("refundOnPassengerDemand", "自愿退票");
		REASONS.put("refundBecauseOfAirPlainProblem", "航班延误或取消");
		REASONS.put("changeTicket", "改签");
		REASONS.put("fullRefundBecauseOfDisease", "因病退票（全退）");
		REASONS.put("onlyRefundTaxPayment", "只退税费");
		REASONS.put("other", "其他");
	}

	static void register(Map<String, Backend.Route> r) {
		// the flight page's banners; the other pages' go to the route registered before
		Backend.Route other = r.get("headerimage/list");
		r.put("headerimage/list", c -> {
			if ("flight".equals(c.param("pageType", ""))) return Backend.table("flightBanners");
			if (other == null) throw new Backend.Fail("未知的请求headerimage/list");
			return other.handle(c);
		});
		r.put("ticketOrder/defaultCity", c -> {
			Map<String, Object> s = Backend.table("flightSettings").get(0);
			return map("departureTime", LocalDate.now().plusDays(1).atStartOfDay().format(TIME), "fromCity", city(s.get("defaultFromCity")), "toCity", city(s.get("defaultToCity")));
		});
		// cities by type (and hot ones by hotType); lastUpdateTime is when the city table last changed
		r.put("flightCityCode/list", c -> {
			String last = "";
			List<Object> res = new ArrayList<>();
			for (Map<String, Object> city : Backend.table("flightCities")) {
				if (str(city.get("createTime")).compareTo(last) > 0) last = str(city.get("createTime"));
				if (c.param("cityType", str(city.get("cityType"))).equals(str(city.get("cityType"))) && c.param("hotType", str(city.get("hotType"))).equals(str(city.get("hotType"))))
					res.add(city);
			}
			c.extraInfo.put("lastUpdateTime", last);
			// the full list by index letter, as the app's own city table returns it
			if (c.param("isSize", null) != null) res.sort(Comparator.comparing(city -> str(((Map<?, ?>) city).get("englishName")).substring(0, 1).toUpperCase()));
			return res;
		});
		// the day's flights between two cities that have not left yet, with their cabins that still have seats
		r.put("flightDomestic/ticketList", c -> {
			LocalDate date = LocalDate.parse(c.param("fromDate"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> f : Backend.table("flights")) {
				LocalDateTime dep = date.atTime(LocalTime.parse(str(f.get("departure"))));
				if (!cityOf(f.get("fromAirport")).equals(c.param("fromCity")) || !cityOf(f.get("toAirport")).equals(c.param("toCity"))
						|| !str(f.get("flightNo")).startsWith(c.param("airCompany", "")) || dep.isBefore(LocalDateTime.now())) continue;
				Map<String, Object> v = flightView(f, dep), best = null;
				List<Object> cabins = new ArrayList<>();
				for (Map<String, Object> cab : (List<Map<String, Object>>) f.get("cabins")) {
					int rest = rest(f, cab, dep);
					if (rest <= 0) continue;
					Map<String, Object> ci = map("cabinCode", cab.get("cabinCode"), "cabinCodeLabel", cab.get("cabinRankDetail") + "(" + cab.get("cabinCode") + ")", "cabinRank", cab.get("cabinRank"),
							"cabinRankDetail", cab.get("cabinRankDetail"), "facePrice", face(cab, date), "restSeatNumber", rest);
					cabins.add(ci);
					if (best == null || (int) ci.get("facePrice") < (int) best.get("facePrice")) best = ci;
				}
				if (best == null) continue;
				v.put("recommendedPrice", best.get("facePrice"));
				v.put("recommendedCabinRankDetail", best.get("cabinRankDetail"));
				v.put("restSeatNumberLabel", best.get("restSeatNumber"));
				v.put("cabinInfo", cabins);
				list.add(v);
			}
			list.sort((a, b) -> str(a.get("fromDateFormat")).compareTo(str(b.get("fromDateFormat"))));
			return map("flightObject", list);
		});
		// one quote per fare policy that applies to the flight's airline, with the adult, child and infant prices
		r.put("flightDomestic/ticketFlightPrice", c -> {
			JSONObject trip = json(c.param("singleTrip"));
			Map<String, Object> f = flight(trip.optString("flightNo")), cab = cabin(f, trip.optString("cabinCode"));
			LocalDateTime dep = depart(f, trip.optString("departureDateTime"));
			List<Object> res = new ArrayList<>();
			for (Map<String, Object> p : Backend.table("farePolicies")) {
				if (!str(f.get("flightNo")).startsWith(str(p.get("airCompany")))) continue;
				Map<String, Object> q = map("endorseSingleTripLabel", rules(cab));
				for (int t = 1; t <= 3; t++) {
					Map<String, Object> info = price(p, f, cab, dep.toLocalDate(), t);
					info.put("policyId", p.get("id") + "-" + t);
					info.put("returnPoint", (t == 1 ? p.get("returnPoint") : 0) + "%");
					for (String k : new String[] {"remarkOut", "ticketTime", "issueSpeed", "refundTime", "ticketType"}) info.put(k, p.get(k));
					q.put(PRICE_KEYS[t], info);
				}
				res.add(q);
			}
			return res;
		});
		r.put("ticketOrder/create", c -> {
			Map<String, Object> u = Backend.user(c);
			JSONObject trip = json(c.param("departureFlight"));
			Map<String, Object> f = flight(trip.optString("flightNo")), cab = cabin(f, trip.optString("cabinCode"));
			LocalDateTime dep = depart(f, trip.optString("departureDateTime"));
			Map<String, Object> policy = Backend.find("farePolicies", json(c.param("departurePolicyIds")).optString("aduPricePolicyId").split("-")[0]);
			if (policy == null) throw new Backend.Fail("请选择报价");
			List<Object> ps = new ArrayList<>();
			Map<String, Object> prices = new LinkedHashMap<>();
			double total = 0;
			for (String id : c.param("passengersIDs").split(",")) {
				Map<String, Object> p = Backend.find("passengers", id);
				if (p == null || !str(p.get("userID")).equals(str(u.get("id")))) throw new Backend.Fail("乘机人不存在");
				int t = toInt(p.get("passengerType"));
				Map<String, Object> price = price(policy, f, cab, dep.toLocalDate(), t);
				prices.put("" + t, price);
				total += num(price.get("ticketPrice")) + num(price.get("departureTax")) + num(price.get("fuelTax")) + num(price.get("extraFee"));
				ps.add(map("id", p.get("id"), "name", p.get("name"), "passengerType", t, "certificatesType", p.get("certificatesType"), "certificatesID", p.get("certificatesID"), "ticketNo", "", "status", ""));
			}
			if (rest(f, cab, dep) < ps.size()) throw new Backend.Fail("余票不足");
			if (Math.abs(total - num(c.param("ticketTotalPrice"))) > 0.001) throw new Backend.Fail("票价已变动，请重新选择报价");
			int id = Backend.nextId("ticketOrders");
			Map<String, Object> o = map("id", id, "orderNo", "JP" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%05d", id), "userID", u.get("id"),
					"status", "topay", "createTime", now(), "contactPerson", c.param("contactPerson"), "contactPhone", c.param("contactPhone"), "notes", c.param("notes", ""),
					"flight", map("id", id, "flightNo", f.get("flightNo"), "cabinCode", cab.get("cabinCode"), "departureDateTime", dep.format(TIME), "arrivalDateTime", arrive(f, dep).format(TIME)),
					"policyId", policy.get("id"), "prices", prices, "passengers", ps, "ticketTotalPrice", total, "logs", new ArrayList<>());
			log(o, "订单已提交，等待支付");
			Backend.table("ticketOrders").add(o);
			return map("id", id);
		});
		r.put("ticketOrder/orderList", c -> {
			List<Object> res = new ArrayList<>();
			for (Map<String, Object> o : page(mine(c, "ticketOrders"), c))
				res.add(map("id", o.get("id"), "amountLabel", money(o.get("ticketTotalPrice")), "passengersLabel", names(passengers(o)), "passengersCount", passengers(o).size(),
						"statusLabel", STATUS.get(o.get("status")), "departureFlight", flightInfo((Map<String, Object>) o.get("flight"))));
			return res;
		});
		r.put("ticketOrder/orderDetail", c -> orderView(order(c, c.param("id"))));
		r.put("ticketOrderLog/allList", c -> {
			List<Object> res = new ArrayList<>();
			for (Map<String, Object> l : (List<Map<String, Object>>) order(c, c.param("ticketOrderID")).get("logs"))
				res.add(0, map("title", l.get("title"), "createTimeValue", l.get("createTime")));
			return res;
		});
		// 3 cancels an order to pay; 701 applies to change, 601 to refund the chosen passengers' tickets
		r.put("ticketOrder/updateStatus", c -> {
			Map<String, Object> o = order(c, c.param("id"));
			int a = toInt(c.param("actionStatus"));
			if (a == 3) {
				if (!"topay".equals(o.get("status"))) throw new Backend.Fail("订单当前状态不能取消");
				o.put("status", "cancelled");
				log(o, "订单已取消");
				return null;
			}
			if (a != 701 && a != 601) throw new Backend.Fail("不支持的订单操作");
			if (!"ticketed".equals(o.get("status"))) throw new Backend.Fail("订单尚未出票");
			Map<String, Object> fl = (Map<String, Object>) o.get("flight"), oldCab = cabin(flight(str(fl.get("flightNo"))), str(fl.get("cabinCode")));
			if (!c.param("ticketFlightID").equals(str(fl.get("id")))) throw new Backend.Fail("机票不存在");
			if (a == 701 && oldCab.get("changeFeeRate") == null) throw new Backend.Fail("该舱位不得改签");
			List<Map<String, Object>> chosen = new ArrayList<>();
			List<Object> ids = new ArrayList<>();
			for (String id : c.param("passengersIDs").split(",")) {
				Map<String, Object> p = null;
				for (Map<String, Object> q : passengers(o)) if (str(q.get("id")).equals(id)) p = q;
				if (p == null || !str(p.get("status")).isEmpty()) throw new Backend.Fail("所选乘机人不能" + (a == 701 ? "改签" : "退票"));
				chosen.add(p);
				ids.add(p.get("id"));
			}
			Map<String, Object> row = map("ticketOrderID", o.get("id"), "userID", o.get("userID"), "passengersIDs", ids, "createTime", now(), "remarks", c.param("remarks", ""));
			double amount = 0;
			String table = a == 701 ? "ticketEndorses" : "ticketRefunds";
			for (Map<String, Object> p : chosen) {
				Map<String, Object> pr = ((Map<String, Map<String, Object>>) o.get("prices")).get(str(p.get("passengerType")));
				double ticket = num(pr.get("ticketPrice"));
				amount += a == 701 ? Math.round(ticket * num(oldCab.get("changeFeeRate")) / 100)
						: ticket + num(pr.get("departureTax")) + num(pr.get("fuelTax")) - Math.round(ticket * num(oldCab.get("refundFeeRate")) / 100);
			}
			if (a == 701) {
				Map<String, Object> f = flight(c.param("flightNo")), cab = cabin(f, c.param("cabinCode"));
				LocalDateTime dep = depart(f, c.param("departureDateTime"));
				if (rest(f, cab, dep) < chosen.size()) throw new Backend.Fail("余票不足");
				for (Map<String, Object> p : chosen) {
					double old = num(((Map<String, Map<String, Object>>) o.get("prices")).get(str(p.get("passengerType"))).get("ticketPrice"));
					amount += Math.max(0, typePrice(face(cab, dep.toLocalDate()), toInt(p.get("passengerType"))) - old);
				}
				row.putAll(map("flight", map("flightNo", f.get("flightNo"), "cabinCode", cab.get("cabinCode"), "departureDateTime", dep.format(TIME), "arrivalDateTime", arrive(f, dep).format(TIME)),
						"endorseType", c.param("endorseType"), "endorsePrice", amount, "status", "topay", "newTicketNos", new LinkedHashMap<>()));
			} else {
				if (!REASONS.containsKey(c.param("refundReason"))) throw new Backend.Fail("请选择退票原因");
				row.putAll(map("refundReason", c.param("refundReason"), "refundPrice", amount, "status", "checking"));
			}
			int id = Backend.nextId(table);
			row.put("id", id);
			Backend.table(table).add(row);
			for (Map<String, Object> p : chosen) p.putAll(map("status", a == 701 ? "changing" : "refunding", "targetPage", a == 701 ? "ticketEndorse" : "ticketRefund", "targetPageID", id));
			log(o, a == 701 ? "已申请改签" : "已申请退票");
			if (a == 701 && amount == 0) endorsed(row);
			return null;
		});
		r.put("ticketOrder/getPayment", c -> payment(c, order(c, c.param("id")), 31, 36, num(order(c, c.param("id")).get("ticketTotalPrice"))));
		// the app reports a payment the SDK answered as made: the order is paid and its tickets issued
		r.put("ticketOrder/updatePaymentIng", c -> {
			Map<String, Object> o = order(c, c.param("id"));
			paid(c, o);
			o.put("status", "ticketed");
			int i = 0;
			for (Map<String, Object> p : passengers(o)) p.put("ticketNo", "999-" + (2100000000L + toInt(o.get("id")) * 100 + ++i));
			log(o, "支付成功，已出票");
			return null;
		});
		r.put("ticketEndorse/list", c -> {
			List<Object> res = new ArrayList<>();
			for (Map<String, Object> e : page(mine(c, "ticketEndorses"), c)) res.add(applyView(e, "endorsePrice"));
			return res;
		});
		r.put("ticketEndorse/detail", c -> {
			Map<String, Object> e = endorse(c), o = Backend.find("ticketOrders", e.get("ticketOrderID")), v = applyView(e, "endorsePrice");
			double price = num(e.get("endorsePrice"));
			v.putAll(map("orderIDLabel", o.get("orderNo"), "orderID", o.get("orderNo"), "confirmTitle", "改签需支付" + money(price) + "，确定支付吗？", "reason", "", "remarks", e.get("remarks"),
					"regionTypeLabel", "国内机票", "endorsePrice", price));
			fees(v, price);
			Map<String, Object> ef = flightInfo((Map<String, Object>) e.get("flight"));
			v.put("endorseFlightInfo", ef);
			List<Object> actions = new ArrayList<>();
			if ("topay".equals(e.get("status"))) for (int a : new int[] {731, 736, 705}) actions.add(map("actionStatus", a));
			v.put("actionStatusLabel", actions);
			return v;
		});
		r.put("ticketEndorse/getPayment", c -> payment(c, endorse(c), 731, 736, num(endorse(c).get("endorsePrice"))));
		r.put("ticketEndorse/updatePaymentIng", c -> {
			Map<String, Object> e = endorse(c);
			paid(c, e);
			endorsed(e);
			return null;
		});
		r.put("ticketEndorse/updateStatus", c -> {
			Map<String, Object> e = endorse(c);
			if (toInt(c.param("actionStatus")) != 705 || !"topay".equals(e.get("status"))) throw new Backend.Fail("改签单当前状态不能取消");
			e.put("status", "cancelled");
			Map<String, Object> o = Backend.find("ticketOrders", e.get("ticketOrderID"));
			for (Map<String, Object> p : applied(e)) p.put("status", "");
			log(o, "改签已取消");
			return null;
		});
		r.put("ticketRefund/list", c -> {
			List<Object> res = new ArrayList<>();
			for (Map<String, Object> e : page(mine(c, "ticketRefunds"), c)) res.add(applyView(e, "refundPrice"));
			return res;
		});
		r.put("ticketRefund/detail", c -> {
			Map<String, Object> e = mineById(c, "ticketRefunds", c.param("id"), "退票单不存在"), v = applyView(e, "refundPrice");
			v.putAll(map("orderIDLabel", Backend.find("ticketOrders", e.get("ticketOrderID")).get("orderNo"), "reason", "", "refundReasonLabel", REASONS.get(e.get("refundReason")), "remarks", e.get("remarks")));
			return v;
		});
		r.put("passengers/list", c -> {
			List<Object> res = new ArrayList<>();
			for (Map<String, Object> p : mine(c, "passengers")) {
				Map<String, Object> v = new LinkedHashMap<>(p);
				v.put("passengerTypeLabel", TYPES[toInt(p.get("passengerType"))]);
				v.put("certificatesTypeLabel", CARDS[toInt(p.get("certificatesType"))]);
				res.add(v);
			}
			return res;
		});
	}

	static Map<String, Object> orderView(Map<String, Object> o) throws Backend.Fail {
		Map<String, Object> fl = (Map<String, Object>) o.get("flight"), cab = cabin(flight(str(fl.get("flightNo"))), str(fl.get("cabinCode")));
		List<Map<String, Object>> logs = (List<Map<String, Object>>) o.get("logs");
		Map<String, Object> last = logs.get(logs.size() - 1);
		boolean ticketed = "ticketed".equals(o.get("status")), optional = false;
		int[] count = new int[4];
		List<Object> ps = new ArrayList<>();
		for (Map<String, Object> p : passengers(o)) {
			count[toInt(p.get("passengerType"))]++;
			boolean opt = ticketed && str(p.get("status")).isEmpty();
			optional |= opt;
			Map<String, Object> v = passengerView(p);
			v.putAll(map("id", p.get("id"), "passengerType", p.get("passengerType"), "statusLabel", STATUS.getOrDefault(p.get("status"), STATUS.get(o.get("status"))),
					"isOptional", opt ? 1 : 0, "targetPage", str(p.get("targetPage")), "targetPageID", str(p.get("targetPageID"))));
			ps.add(v);
		}
		double ticket = 0, extra = 0, airport = 0, total = num(o.get("ticketTotalPrice"));
		List<Object> priceList = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> e : ((Map<String, Map<String, Object>>) o.get("prices")).entrySet()) {
			int n = count[toInt(e.getKey())];
			Map<String, Object> pr = e.getValue();
			ticket += n * num(pr.get("ticketPrice"));
			extra += n * num(pr.get("extraFee"));
			airport += n * (num(pr.get("departureTax")) + num(pr.get("fuelTax")));
			Map<String, Object> v = new LinkedHashMap<>(pr);
			v.put("passengerTypeLabel", TYPES[toInt(e.getKey())]);
			priceList.add(v);
		}
		List<Object> actions = new ArrayList<>();
		Map<String, Object> v = map("orderIDLabel", o.get("orderNo"), "confirmTitle", "退票将收取票价" + cab.get("refundFeeRate") + "%的退票费，确定要退票吗？",
				"ticketOrderLog", map("title", last.get("title"), "createTimeValue", last.get("createTime")), "departureFlight", flightInfo(fl), "passengersList", ps,
				"ticketFlightPriceInfo", map("totalOrderPrice", ticket, "extraFeeTotalPrice", extra, "airportFeeTotalPrice", airport), "passengersPriceList", priceList,
				"amountLabel", money(total), "countPassengerLabel", "成人" + count[1] + " 儿童" + count[2] + " 婴儿" + count[3], "actionStatusLabel", actions,
				"regionTypeLabel", "国内机票", "ticketTotalPrice", total);
		if ("topay".equals(o.get("status"))) {
			actions.add(map("actionStatus", 31));
			actions.add(map("actionStatus", 36));
			v.put("cancelStatusLabel", map("btn", "取消订单", "actionStatus", 3));
		}
		if (optional) {
			// a cabin with no change fee rate can't be changed, only refunded
			if (cab.get("changeFeeRate") != null) actions.add(map("actionStatus", 701));
			actions.add(map("actionStatus", 601));
		}
		fees(v, total);
		return v;
	}

	/** An endorse's or refund's list row, with its passengers and the order's flight. */
	static Map<String, Object> applyView(Map<String, Object> e, String priceKey) throws Backend.Fail {
		List<Object> ps = new ArrayList<>();
		for (Map<String, Object> p : applied(e)) {
			Map<String, Object> v = passengerView(p);
			v.put("newTicketNo", str(((Map<String, Object>) e.getOrDefault("newTicketNos", new LinkedHashMap<>())).get(str(p.get("id")))));
			ps.add(v);
		}
		return map("id", e.get("id"), "amountLabel", money(e.get(priceKey)), "passengersLabel", names(applied(e)), "passengersCount", ps.size(), "statusLabel", STATUS.get(e.get("status")),
				"passengersList", ps, "ticketFlightIDInfo", flightInfo((Map<String, Object>) Backend.find("ticketOrders", e.get("ticketOrderID")).get("flight")));
	}

	/** The endorse is paid (or free): its passengers hold new tickets on the new flight. */
	static void endorsed(Map<String, Object> e) {
		e.put("status", "done");
		int i = 0;
		for (Map<String, Object> p : applied(e)) {
			p.put("status", "changed");
			((Map<String, Object>) e.get("newTicketNos")).put(str(p.get("id")), "999-" + (2200000000L + toInt(e.get("id")) * 100 + ++i));
		}
		log(Backend.find("ticketOrders", e.get("ticketOrderID")), "改签成功，已出新票");
	}

	/** The order's passengers an endorse or refund is for. */
	static List<Map<String, Object>> applied(Map<String, Object> e) {
		List<Map<String, Object>> res = new ArrayList<>();
		for (Map<String, Object> p : passengers(Backend.find("ticketOrders", e.get("ticketOrderID"))))
			if (((List<Object>) e.get("passengersIDs")).stream().anyMatch(id -> str(id).equals(str(p.get("id"))))) res.add(p);
		return res;
	}

	/** Starts a payment by WeChat or Alipay for a row to pay: the channel's fee is added to the amount. */
	static Object payment(Backend.Call c, Map<String, Object> row, int wechat, int alipay, double amount) throws Backend.Fail {
		int a = toInt(c.param("actionStatus"));
		if (!"topay".equals(row.get("status"))) throw new Backend.Fail("当前状态不能支付");
		if (a != wechat && a != alipay) throw new Backend.Fail("请选择付款方式");
		Map<String, Object> s = Backend.table("flightSettings").get(0);
		String total = String.format("%.2f", amount * (1 + num(s.get(a == wechat ? "wechatRate" : "alipayRate")))), no = "JP" + a + "-" + row.get("id");
		row.put("payment", map("actionStatus", a, "amount", total));
		if (a == alipay) return map("payInfoUrl", "partner=\"lvpai\"&out_trade_no=\"" + no + "\"&subject=\"国内机票\"&total_fee=\"" + total + "\"");
		String nonce = UUID.randomUUID().toString().replace("-", ""), ts = "" + System.currentTimeMillis() / 1000, prepay = "wx" + ts + row.get("id");
		return map("partnerid", "lvpai", "prepayid", prepay, "noncestr", nonce, "timestamp", ts, "package", "Sign=WXPay", "sign", md5(prepay + nonce + ts + total));
	}

	static void paid(Backend.Call c, Map<String, Object> row) throws Backend.Fail {
		Map<String, Object> p = (Map<String, Object>) row.get("payment");
		if (!"topay".equals(row.get("status")) || p == null || toInt(p.get("actionStatus")) != toInt(c.param("actionStatus"))) throw new Backend.Fail("未找到该订单的支付");
	}

	static void fees(Map<String, Object> v, double total) {
		Map<String, Object> s = Backend.table("flightSettings").get(0);
		double w = total * num(s.get("wechatRate")), a = total * num(s.get("alipayRate"));
		v.putAll(map("wechatPoundagePrice", String.format("%.2f", w), "wechatTotalPrice", String.format("%.2f", total + w), "alipayPoundagePrice", String.format("%.2f", a),
				"alipayTotalPrice", String.format("%.2f", total + a)));
	}

	/** A passenger type's prices under a fare policy: adults pay the face price less the policy's rebate plus the airport tax, children half and infants a tenth of it. */
	static Map<String, Object> price(Map<String, Object> p, Map<String, Object> f, Map<String, Object> cab, LocalDate date, int type) {
		int face = face(cab, date), fuel = toInt(f.get("fuelTax"));
		Map<String, Object> s = Backend.table("flightSettings").get(0);
		if (type == 1) return map("ticketPrice", (int) Math.round(face * (100 - num(p.get("returnPoint"))) / 100), "departureTax", s.get("adultAirportTax"), "fuelTax", fuel, "extraFee", p.get("extraFee"));
		return map("ticketPrice", typePrice(face, type), "departureTax", 0, "fuelTax", type == 2 ? fuel / 2 : 0, "extraFee", type == 2 ? p.get("extraFee") : 0);
	}

	static int typePrice(int face, int type) {
		return type == 1 ? face : (int) Math.round(face / (type == 2 ? 20.0 : 100.0)) * 10;
	}

	/** The cabin's face price on that date: its weekday price where it has one. */
	static int face(Map<String, Object> cab, LocalDate date) {
		Map<String, Object> w = (Map<String, Object>) cab.get("weekdayPrices");
		return toInt(w != null && w.containsKey("" + date.getDayOfWeek().getValue()) ? w.get("" + date.getDayOfWeek().getValue()) : cab.get("facePrice"));
	}

	/** Seats left in a cabin of a flight: those not held by orders that stand or by changes to it. */
	static int rest(Map<String, Object> f, Map<String, Object> cab, LocalDateTime dep) {
		int held = 0;
		String when = dep.format(TIME);
		for (Map<String, Object> o : Backend.table("ticketOrders"))
			if (!"cancelled".equals(o.get("status")) && same((Map<String, Object>) o.get("flight"), f, cab, when))
				for (Map<String, Object> p : passengers(o)) if (!"changed".equals(p.get("status"))) held++;
		for (Map<String, Object> e : Backend.table("ticketEndorses"))
			if (!"cancelled".equals(e.get("status")) && same((Map<String, Object>) e.get("flight"), f, cab, when)) held += ((List<Object>) e.get("passengersIDs")).size();
		return toInt(cab.get("seats")) - held;
	}

	static boolean same(Map<String, Object> fl, Map<String, Object> f, Map<String, Object> cab, String when) {
		return fl.get("flightNo").equals(f.get("flightNo")) && fl.get("cabinCode").equals(cab.get("cabinCode")) && when.equals(fl.get("departureDateTime"));
	}

	static Map<String, Object> flightView(Map<String, Object> f, LocalDateTime dep) {
		return map("flightNo", f.get("flightNo"), "planeModel", f.get("planeModel"), "fromAirport", f.get("fromAirport"), "toAirport", f.get("toAirport"),
				"fromAirporttLabel", airport(f.get("fromAirport")).get("airportName"), "toAirporttLabel", airport(f.get("toAirport")).get("airportName"),
				"fromDateFormat", dep.format(TIME), "toDateFormat", arrive(f, dep).format(TIME), "airCompanyNameLabel", airline(f));
	}

	/** A booked flight ({flightNo, cabinCode, departureDateTime, arrivalDateTime} and the order's flight id) with its cities, airports and rules. */
	static Map<String, Object> flightInfo(Map<String, Object> fl) throws Backend.Fail {
		Map<String, Object> f = flight(str(fl.get("flightNo"))), cab = cabin(f, str(fl.get("cabinCode")));
		Map<String, Object> from = city(cityOf(f.get("fromAirport"))), to = city(cityOf(f.get("toAirport")));
		return map("id", fl.get("id"), "fromCity", from.get("code"), "toCity", to.get("code"), "fromCityCN", from.get("shortName"), "toCityCN", to.get("shortName"),
				"departureDateTime", fl.get("departureDateTime"), "arrivalDateTime", fl.get("arrivalDateTime"), "airCompanyNameLabel", airline(f), "flightNo", f.get("flightNo"),
				"cabinCode", cab.get("cabinCode"), "planeModel", f.get("planeModel"), "fromAirporttLabel", airport(f.get("fromAirport")).get("airportName"),
				"toAirporttLabel", airport(f.get("toAirport")).get("airportName"), "endorseSingleTripLabel", rules(cab));
	}

	static String rules(Map<String, Object> cab) {
		return cab.get("cabinRankDetail") + "(" + cab.get("cabinCode") + "舱)：改签收取票价" + cab.get("changeFeeRate") + "%的改签费，另补差价；退票收取票价" + cab.get("refundFeeRate") + "%的退票费；不得签转。";
	}

	static Map<String, Object> passengerView(Map<String, Object> p) {
		return map("name", p.get("name"), "passengerTypeLabel", TYPES[toInt(p.get("passengerType"))], "certificatesTypeLabel", CARDS[toInt(p.get("certificatesType"))],
				"certificatesID", p.get("certificatesID"), "ticketNo", p.get("ticketNo"));
	}

	static Map<String, Object> flight(String no) throws Backend.Fail {
		for (Map<String, Object> f : Backend.table("flights")) if (f.get("flightNo").equals(no)) return f;
		throw new Backend.Fail("航班不存在");
	}

	static Map<String, Object> cabin(Map<String, Object> f, String code) throws Backend.Fail {
		for (Map<String, Object> cab : (List<Map<String, Object>>) f.get("cabins")) if (cab.get("cabinCode").equals(code)) return cab;
		throw new Backend.Fail("舱位不存在");
	}

	/** The departure the flight has at that date and time ("yyyy-MM-dd HH:mm:ss"). */
	static LocalDateTime depart(Map<String, Object> f, String when) throws Backend.Fail {
		try {
			LocalDateTime dep = LocalDateTime.parse(when, TIME);
			if (dep.toLocalTime().equals(LocalTime.parse(str(f.get("departure"))))) return dep;
		} catch (RuntimeException ignored) {
		}
		throw new Backend.Fail("航班不存在");
	}

	static LocalDateTime arrive(Map<String, Object> f, LocalDateTime dep) {
		LocalDateTime arr = dep.toLocalDate().atTime(LocalTime.parse(str(f.get("arrival"))));
		return arr.isBefore(dep) ? arr.plusDays(1) : arr;
	}

	static Map<String, Object> airport(Object code) {
		for (Map<String, Object> a : Backend.table("airports")) if (a.get("code").equals(code)) return a;
		return map("airportName", code, "cityCode", "");
	}

	static String cityOf(Object airportCode) {
		return str(airport(airportCode).get("cityCode"));
	}

	static Map<String, Object> city(Object code) {
		for (Map<String, Object> c : Backend.table("flightCities")) if (c.get("code").equals(code)) return c;
		return map("code", code, "shortName", code);
	}

	static String airline(Map<String, Object> f) {
		for (Map<String, Object> a : Backend.table("airlines")) if (str(f.get("flightNo")).startsWith(str(a.get("code")))) return str(a.get("name"));
		return str(f.get("flightNo")).substring(0, 2);
	}

	static List<Map<String, Object>> passengers(Map<String, Object> o) {
		return (List<Map<String, Object>>) o.get("passengers");
	}

	static String names(List<Map<String, Object>> ps) {
		List<String> n = new ArrayList<>();
		for (Map<String, Object> p : ps) n.add(str(p.get("name")));
		return String.join("、", n);
	}

	static Map<String, Object> order(Backend.Call c, String id) throws Backend.Fail {
		return mineById(c, "ticketOrders", id, "订单不存在");
	}

	static Map<String, Object> endorse(Backend.Call c) throws Backend.Fail {
		return mineById(c, "ticketEndorses", c.param("id"), "改签单不存在");
	}

	static Map<String, Object> mineById(Backend.Call c, String table, String id, String missing) throws Backend.Fail {
		Map<String, Object> u = Backend.user(c), row = Backend.find(table, id);
		if (row == null || !str(row.get("userID")).equals(str(u.get("id")))) throw new Backend.Fail(missing);
		return row;
	}

	/** The logged-in user's rows of a table, newest first. */
	static List<Map<String, Object>> mine(Backend.Call c, String table) throws Backend.Fail {
		Map<String, Object> u = Backend.user(c);
		List<Map<String, Object>> res = new ArrayList<>();
		for (Map<String, Object> row : Backend.table(table)) if (str(row.get("userID")).equals(str(u.get("id")))) res.add(row);
		Collections.reverse(res);
		return res;
	}

	static List<Map<String, Object>> page(List<Map<String, Object>> rows, Backend.Call c) {
		int size = c.intParam("size", 20), from = (c.intParam("page", 1) - 1) * size;
		return from >= rows.size() || from < 0 ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	static void log(Map<String, Object> o, String title) {
		((List<Object>) o.get("logs")).add(map("title", title, "createTime", now()));
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String money(Object v) {
		return "￥" + String.format("%.2f", num(v));
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject json(String s) throws Backend.Fail {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			throw new Backend.Fail("参数格式错误");
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	static int toInt(Object o) {
		return (int) num(o);
	}

	static double num(Object o) {
		return o == null || str(o).isEmpty() ? 0 : Double.parseDouble(str(o));
	}
}
