/* Stand-in backend: photo-shoot orders (orderDetails) through their states, their payment channels, add-on orders and service-step confirms. */
package backend;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class OrderRoutes {
	/** Status code -> {statusStr, statusDescription}. */
	static final Map<Integer, String[]> STATUS = new LinkedHashMap<>();
	static final Map<String, String> ACTION = new LinkedHashMap<>();
	/** The actions this class carries out; the photo steps' actions (131, 141, ...) go to the route registered before it. */
	static final List<String> PAY_AND_CANCEL = Arrays.asList("26", "27", "28", "25", "21", "11", "12");

	static {
		STATUS.put(11, new String[] {"已取消", "订单已取消"});
		STATUS.put(12, new String[] {"已退款", "已付款项已退回您的钱包"});
		STATUS.put(21, new String[] {"待付款", "请选择收货地址，并在剩余时间内完成付款"});
		STATUS.put(26, new String[] {"支付宝付款中", "请在支付宝完成付款"});
		STATUS.put(27, new String[] {"微信付款中", "请在微信完成付款"});
		STATUS.put(28, new String[] {"线下付款中", "请到门店出示确认码付款"});
		STATUS.put(29, new String[] {"待付尾款", "定金已付，请在拍摄前付清尾款"});
		STATUS.put(41, new String[] {"待拍摄", "已付款，请按拍摄日期到影像基地拍摄"});
		STATUS.put(81, new String[] {"查看底片", "底片已上传，请挑选要精修的底片"});
		ACTION.put("26", "支付宝支付");
		ACTION.put("27", "微信支付");
		ACTION.put("28", "线下付款");
		ACTION.put("25", "钱包支付");
		ACTION.put("21", "更换付款方式");
		ACTION.put("11", "取消订单");
		ACTION.put("12", "申请退款");
		ACTION.put("131", "确认收货");
		ACTION.put("141", "评价");
	}

	static void register(Map<String, Backend.Route> r) {
		r.put("orderdetail/list", c -> {
			Map<String, Object> u = Backend.user(c);
			List<Object> res = new ArrayList<>();
			for (Map<String, Object> o : page(mine(u, "orderDetails", "userID"), c)) res.add(view(o, true));
			return res;
		});
		r.put("orderdetail/detail", c -> {
			Map<String, Object> o = order(c, c.param("id"));
			Map<String, Object> v = view(o, false);
			if (toInt(o.get("orderStatus")) == 29 && toInt(o.get("paymentType")) == 2) c.extraInfo.put("depositTips", "定金已付，尾款 " + balance(o) + " 元请在剩余时间内付清");
			return v;
		});
		// Payment-channel choices and wallet payment, the change of channel, cancel and refund; other actions go to the route registered before.
		Backend.Route other = r.get("orderdetail/update");
		r.put("orderdetail/update", c -> {
			String a = c.param("orderaction");
			if (!PAY_AND_CANCEL.contains(a)) {
				if (other == null) throw new Backend.Fail("不支持的订单操作");
				return other.handle(c);
			}
			Map<String, Object> o = order(c, c.param("id"));
			if (!actions(o, "nextActions").contains(a) && !actions(o, "cancelActions").contains(a)) throw new Backend.Fail("订单当前状态不能" + ACTION.get(a));
			int st = toInt(o.get("orderStatus"));
			if (st == 21 && !a.equals("11")) {
				if (remaining(o, "deadline", "effectiveTimestamp") <= 0) throw new Backend.Fail("订单已过期");
				Map<String, Object> addr = Backend.find("addresses", c.param("receivingAddressID", "0"));
				if (addr == null || !String.valueOf(addr.get("userID")).equals(String.valueOf(o.get("userID")))) throw new Backend.Fail("请选择收货地址");
				o.put("receivingAddressID", addr.get("id"));
			}
			if (a.equals("25")) {
				BigDecimal due = due(o);
				pay(Backend.user(c), due.negate(), "订单" + o.get("id") + (paid(o).signum() > 0 ? "尾款" : "付款"));
				settle(o, due);
			} else if (a.equals("12")) {
				pay(Backend.user(c), paid(o), "订单" + o.get("id") + "退款");
				o.put("orderStatus", 12);
			} else if (a.equals("21")) o.put("orderStatus", paid(o).signum() > 0 ? 29 : 21);
			else {
				o.put("orderStatus", Integer.parseInt(a));
				if (a.equals("28")) o.put("checkCode", String.format("%06d", new Random().nextInt(1000000)));
			}
			return new LinkedHashMap<>();
		});
		r.put("orderdetail/GetPayInfo", c -> {
			Map<String, Object> o = paying(c, c.param("orderdetailid"), 26);
			Map<String, Object> log = payLog(o, "alipay");
			return "partner=\"2088000000000000\"&out_trade_no=\"" + log.get("id") + "\"&subject=\"" + snapshot(o).get("itemName") + "\"&total_fee=\"" + log.get("amount")
					+ "\"&notify_url=\"http://api.example/index.php?r=alipay/notify\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
		});
		r.put("orderdetail/getWxPayInfo", c -> {
			Map<String, Object> o = paying(c, c.param("orderDetailID"), 27);
			Map<String, Object> log = payLog(o, "wechat");
			Map<String, Object> res = new LinkedHashMap<>();
			res.put("partnerid", "1900000109");
			// The prepayid is made here from the pay log's id, and the sign below is an MD5 of the
			// map's own text form. With WeChat Pay, the prepay ID comes back from its
			// unified-order request, and the sign is computed over the sorted key=value pairs
			// together with the merchant's API key.
			res.put("prepayid", "wx" + log.get("id"));
			res.put("noncestr", Long.toHexString(new Random().nextLong()));
			res.put("timestamp", String.valueOf(now()));
			res.put("package", "Sign=WXPay");
			res.put("sign", md5(res.toString()));
			return res;
		});
		r.put("weChatPayLog/detailInfo", c -> {
			Map<String, Object> o = order(c, c.param("orderDetailID")), last = null;
			for (Map<String, Object> l : Backend.table("payLogs"))
				if (l.get("orderDetailID").equals(o.get("id")) && "wechat".equals(l.get("channel"))) last = l;
			if (last == null) throw new Backend.Fail("没有微信付款记录");
			return last;
		});
		r.put("itemOrder/add", c -> {
			Map<String, Object> o = order(c, c.param("orderDetailID"));
			int type = Integer.parseInt(c.param("valueType")), payType = Integer.parseInt(c.param("payType"));
			Map<String, Object> addOn = addOns(o).get(type);
			if (addOn == null) throw new Backend.Fail("该订单不能加购");
			List<Map<String, Object>> info = new ArrayList<>();
			BigDecimal price = BigDecimal.ZERO;
			int count = 0;
			if (type == 3) {
				count = Integer.parseInt(c.param("value"));
				price = new BigDecimal(String.valueOf(addOn.get("price"))).multiply(BigDecimal.valueOf(count));
				info.add(line("精修底片", count, price));
			} else {
				Map<String, Integer> chosen = new LinkedHashMap<>();
				String v = c.param("value").replaceAll("[{}\"\\s]", "");
				for (String p : v.split(",")) chosen.put(p.split(":")[0], type == 1 ? 1 : Integer.parseInt(p.split(":")[1]));
				for (Map.Entry<String, Integer> e : chosen.entrySet()) {
					if (e.getValue() == 0) continue;
					Map<String, Object> row = null;
					for (Map<String, Object> x : list(addOn.get("list"))) if (String.valueOf(x.get("id")).equals(e.getKey())) row = x;
					if (row == null || e.getValue() < 0 || (toLong(row.get("maxCount")) > 0 && e.getValue() > toLong(row.get("maxCount")))) throw new Backend.Fail("加购内容有误");
					BigDecimal p = new BigDecimal(String.valueOf(row.get("price"))).multiply(BigDecimal.valueOf(e.getValue()));
					info.add(line(String.valueOf(row.get("name")), e.getValue(), p));
					price = price.add(p);
					count += e.getValue();
				}
			}
			if (count <= 0 || count > toInt(addOn.get("max"))) throw new Backend.Fail("超过可加购的数量");
			if (price.subtract(new BigDecimal(c.param("price"))).abs().compareTo(new BigDecimal("0.01")) > 0) throw new Backend.Fail("价格有误，请刷新后重试");
			Map<String, Object> io = new LinkedHashMap<>();
			io.put("id", Backend.nextId("itemOrders"));
			io.put("orderDetailID", o.get("id"));
			io.put("userID", o.get("userID"));
			io.put("valueType", type);
			io.put("value", c.param("value"));
			io.put("itemOrderInfoValue", info);
			io.put("valueCount", count);
			io.put("price", price.toPlainString());
			io.put("payType", payType);
			io.put("paid", payType == 35);
			if (payType == 35) pay(Backend.user(c), price.negate(), "订单" + o.get("id") + "加购");
			else if (payType != 32) throw new Backend.Fail("不支持的付款方式");
			Backend.table("itemOrders").add(io);
			Map<String, Object> res = new LinkedHashMap<>();
			if (payType == 32) res.put("payInfoUrl", "partner=\"2088000000000000\"&out_trade_no=\"item" + io.get("id") + "\"&subject=\"加购\"&total_fee=\"" + io.get("price")
					+ "\"&notify_url=\"http://api.example/index.php?r=alipay/notify\"");
			return res;
		});
		// Alipay's server telling of a payment (trade number and amount): the pay log is paid and its order moves on, or the add-on is paid
		r.put("alipay/notify", c -> {
			String no = c.param("out_trade_no");
			BigDecimal fee = new BigDecimal(c.param("total_fee"));
			// Alipay's notice also carries a signature that the receiver checks. This stub checks
			// only that the trade number exists and the amount matches.
			Map<String, Object> io = no.startsWith("item") ? Backend.find("itemOrders", no.substring(4)) : null, log = Backend.find("payLogs", no);
			if (io != null && new BigDecimal(String.valueOf(io.get("price"))).compareTo(fee) == 0) io.put("paid", true);
			else if (log != null && new BigDecimal(String.valueOf(log.get("amount"))).compareTo(fee) == 0) {
				if (toInt(log.get("payStatus")) == 1) settle(Backend.find("orderDetails", log.get("orderDetailID")), fee);
				log.put("payStatus", 2);
				log.put("payStatusLabel", "已支付");
			} else throw new Backend.Fail("交易不存在");
			return null;
		});
		r.put("itemOrder/list", c -> {
			List<Object> res = new ArrayList<>();
			for (Map<String, Object> io : page(mine(Backend.user(c), "itemOrders", "userID"), c)) {
				Map<String, Object> v = new LinkedHashMap<>(io);
				v.put("itemNameValue", snapshot(Backend.find("orderDetails", io.get("orderDetailID"))).get("itemName"));
				v.put("orderStatusValue", Boolean.TRUE.equals(io.get("paid")) ? "已付款" : "待付款");
				res.add(v);
			}
			return res;
		});
		r.put("orderDetailConfirm/update", c -> {
			Map<String, Object> o = order(c, c.param("orderDetailID")), cf = Backend.find("orderDetailConfirms", c.param("id"));
			if (cf == null || !cf.get("orderDetailID").equals(o.get("id")) || toInt(cf.get("confirmStatus")) != 1) throw new Backend.Fail("该项已确认");
			int st = Integer.parseInt(c.param("confirmStatus"));
			if (st == 3 && c.param("content", "").trim().isEmpty()) throw new Backend.Fail("请填写不满意的理由");
			if (st != 2 && st != 3) throw new Backend.Fail("确认结果有误");
			cf.put("confirmStatus", st);
			cf.put("content", c.param("content", ""));
			return new LinkedHashMap<>();
		});
	}

	/** The caller's order with this id. */
	static Map<String, Object> order(Backend.Call c, String id) throws Backend.Fail {
		Map<String, Object> o = Backend.find("orderDetails", id);
		if (o == null || !String.valueOf(o.get("userID")).equals(String.valueOf(Backend.user(c).get("id")))) throw new Backend.Fail("订单不存在");
		return o;
	}

	static Map<String, Object> paying(Backend.Call c, String id, int status) throws Backend.Fail {
		Map<String, Object> o = order(c, id);
		if (toInt(o.get("orderStatus")) != status) throw new Backend.Fail("订单当前不在该付款方式中");
		return o;
	}

	static Map<String, Object> payLog(Map<String, Object> o, String channel) {
		Map<String, Object> log = new LinkedHashMap<>();
		log.put("id", Backend.nextId("payLogs"));
		log.put("orderDetailID", o.get("id"));
		log.put("channel", channel);
		log.put("amount", due(o).toPlainString());
		log.put("payStatus", 1);
		log.put("payStatusLabel", "未支付");
		Backend.table("payLogs").add(log);
		return log;
	}

	/** Changes the user's wallet by the amount (negative: a payment, refused beyond the balance) and logs it. */
	static void pay(Map<String, Object> u, BigDecimal amount, String label) throws Backend.Fail {
		BigDecimal money = new BigDecimal(String.valueOf(u.get("money"))).add(amount);
		if (money.signum() < 0) throw new Backend.Fail("钱包余额不足");
		u.put("money", money.setScale(2).toPlainString());
		Map<String, Object> log = new LinkedHashMap<>();
		log.put("id", Backend.nextId("moneyLogs"));
		log.put("userID", u.get("id"));
		log.put("amount", amount.setScale(2).toPlainString());
		log.put("label", label);
		log.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		Backend.table("moneyLogs").add(log);
	}

	/** Records a payment of the order: the first one of a deposit order (paymentType 2) leaves the balance to pay, else the order is paid. */
	static void settle(Map<String, Object> o, BigDecimal amount) {
		boolean deposit = paid(o).signum() == 0 && toInt(o.get("paymentType")) == 2;
		o.put("paid", paid(o).add(amount).toPlainString());
		if (deposit) {
			o.put("orderStatus", 29);
			o.put("photoDeadline", now() + 7 * 86400);
		} else o.put("orderStatus", 41);
	}

	/** What the order's next payment is: the balance once something is paid, else the price (with the DIY products under paymentType 3). */
	static BigDecimal due(Map<String, Object> o) {
		if (paid(o).signum() > 0) return balance(o);
		return new BigDecimal(String.valueOf(o.get(toInt(o.get("paymentType")) == 3 ? "sumPrice" : "price")));
	}

	static BigDecimal balance(Map<String, Object> o) {
		if (o.get("balancePrice") != null) return new BigDecimal(String.valueOf(o.get("balancePrice")));
		Map<String, Object> item = Backend.find("items", o.get("itemID"));
		return item == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(item.get("price"))).subtract(new BigDecimal(String.valueOf(o.get("price"))));
	}

	static BigDecimal paid(Map<String, Object> o) {
		return new BigDecimal(String.valueOf(o.getOrDefault("paid", "0")));
	}

	/** The order as the app reads it: its fields, with the state's labels, actions, deadlines, address, confirms (and, in the list, its add-ons). */
	static Map<String, Object> view(Map<String, Object> o, boolean list) {
		Map<String, Object> v = new LinkedHashMap<>(o);
		int st = toInt(o.get("orderStatus"));
		String[] s = STATUS.getOrDefault(st, new String[] {"处理中", ""});
		v.put("orderStatusLocal", map("statusStr", s[0], "statusDescription", s[1]));
		Map<String, Object> acts = new LinkedHashMap<>();
		for (String k : new String[] {"nextActions", "cancelActions"}) {
			List<Object> l = new ArrayList<>();
			for (String a : actions(o, k)) l.add(map("orderaction", a, "btnStr", ACTION.get(a)));
			acts.put(k, l);
		}
		v.put("localNextOrderAction", acts);
		v.put("effectiveTimeType", st == 29 ? 2 : 1);
		v.put("effectiveTimestamp", remaining(o, "deadline", "effectiveTimestamp"));
		v.put("effectivePhotoTimestamp", remaining(o, "photoDeadline", "effectivePhotoTimestamp"));
		Map<String, Object> addr = Backend.find("addresses", o.get("receivingAddressID"));
		v.put("receivingAddressIDInfo", addr == null ? new LinkedHashMap<>() : addr);
		List<Object> confirms = new ArrayList<>();
		for (Map<String, Object> cf : Backend.table("orderDetailConfirms"))
			if (cf.get("orderDetailID").equals(o.get("id")) && toInt(cf.get("confirmStatus")) == 1) confirms.add(cf);
		v.put("orderDetailConfirm", confirms);
		if (list) {
			Map<Integer, Map<String, Object>> add = addOns(o);
			String[][] keys = {{"itemSceneButton", "itemSceneList", "itemSceneMaxCount"}, {"itemClothingButton", "itemClothingList", "itemClothingMaxCount"}, {"itemPhotoButton", null, "itemPhotoMaxCount"}};
			for (int t = 1; t <= 3; t++) {
				Map<String, Object> a = add.get(t);
				v.put(keys[t - 1][0], a == null ? new LinkedHashMap<>() : map("btnStr", t == 1 ? "加选场景" : t == 2 ? "加拍服装" : "加选底片"));
				if (keys[t - 1][1] != null) v.put(keys[t - 1][1], a == null ? new ArrayList<>() : a.get("list"));
				v.put(keys[t - 1][2], a == null ? 0 : a.get("max"));
			}
			v.put("itemPhotoEpicPrice", add.containsKey(3) ? add.get(3).get("price") : "0");
		}
		return v;
	}

	/** Actions of the order's state: nextActions in the order of the app's pay popup (Alipay, WeChat, offline, wallet). */
	static List<String> actions(Map<String, Object> o, String kind) {
		int st = toInt(o.get("orderStatus"));
		boolean next = kind.equals("nextActions");
		if (st == 21 || st == 29) return next ? Arrays.asList("26", "27", "28", "25") : Arrays.asList(st == 21 ? "11" : "12");
		if (st >= 26 && st <= 28) return next ? Arrays.asList("21") : Arrays.asList("11");
		if (st == 41) return next ? new ArrayList<>() : Arrays.asList("12");
		if (st == 121 || st == 131) return next ? Arrays.asList(st == 121 ? "131" : "141") : new ArrayList<>();
		return new ArrayList<>();
	}

	/** Add-ons an order still allows (paid, before the negatives): type -> {list, max (less what was bought), price}, from the order's series. */
	static Map<Integer, Map<String, Object>> addOns(Map<String, Object> o) {
		Map<Integer, Map<String, Object>> res = new LinkedHashMap<>();
		int st = toInt(o.get("orderStatus"));
		if (st != 29 && st != 41) return res;
		Map<String, Object> item = Backend.find("items", o.get("itemID"));
		String[][] keys = {{"sceneList", "sceneMax"}, {"clothingList", "clothingMax"}, {null, "photoMax", "photoEpicPrice"}};
		for (int t = 1; t <= 3; t++) {
			int max = (int) toLong(field(o, item, keys[t - 1][1]));
			for (Map<String, Object> io : Backend.table("itemOrders"))
				if (io.get("orderDetailID").equals(o.get("id")) && toInt(io.get("valueType")) == t && Boolean.TRUE.equals(io.get("paid"))) max -= toInt(io.get("valueCount"));
			Object l = keys[t - 1][0] == null ? null : field(o, item, keys[t - 1][0]);
			if (max <= 0 || (t < 3 && list(l).isEmpty())) continue;
			res.put(t, map("list", l, "max", max, "price", t == 3 ? String.valueOf(field(o, item, keys[2][2])) : null));
		}
		return res;
	}

	static Object field(Map<String, Object> o, Map<String, Object> item, String key) {
		return o.containsKey(key) || item == null ? o.get(key) : item.get(key);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> snapshot(Map<String, Object> o) {
		Object s = o == null ? null : o.get("itemSnapshotIDLocal");
		return s instanceof Map ? (Map<String, Object>) s : new LinkedHashMap<>();
	}

	/** Seconds left before the order's deadline (set from the seconds its row was made with, when first read). */
	static long remaining(Map<String, Object> o, String key, String from) {
		if (!o.containsKey(key) && toLong(o.get(from)) > 0) o.put(key, now() + toLong(o.get(from)));
		return o.containsKey(key) ? Math.max(0, Long.parseLong(String.valueOf(o.get(key))) - now()) : 0;
	}

	static List<Map<String, Object>> mine(Map<String, Object> u, String table, String key) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> row : Backend.table(table)) if (String.valueOf(row.get(key)).equals(String.valueOf(u.get("id")))) l.add(0, row);
		return l;
	}

	static List<Map<String, Object>> page(List<Map<String, Object>> l, Backend.Call c) {
		int size = c.intParam("size", 10), from = (c.intParam("page", 1) - 1) * size;
		return from >= l.size() || from < 0 ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
	}

	static Map<String, Object> line(String name, int count, BigDecimal price) {
		return map("name", name, "count", count, "price", price.toPlainString());
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Object o) {
		return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
	}

	static int toInt(Object o) {
		return (int) toLong(o);
	}

	static long toLong(Object o) {
		try {
			return new BigDecimal(String.valueOf(o)).longValue();
		} catch (Exception e) {
			return 0;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte d : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02X", d));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
