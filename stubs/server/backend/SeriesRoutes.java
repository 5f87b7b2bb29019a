/*
 * Stand-in backend: series (items) with their categories, filters and payment types, the shoot slots of each photo base
 * (photobaseDailyCounts, made for a month from the base's shootSlots row when first asked), the DIY goods of each factory,
 * the cart (cartItems) and new orders (orderDetails, status 21 to pay). Prices of carts and orders are counted here.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Series routes build their answers from a few shared helpers. item/list merges the targetParams
 * JSON and the non-blank request parameters into one filter map with lower-cased keys, where
 * request values win. It keeps the items that matches accepts, and an areaid filter passes when it
 * names the item's region or any region above it. subs reuses matches to walk the region tree from
 * the top, dropping regions that have no matching item. Purchase checks the series, the payment
 * type, an optional shoot slot and the DIY goods (counted only for payment type 3) for both
 * shoppingcart/add and orderdetail/add, but only orderdetail/add raises the slot's bookedCount.
 * dailyCount stores a slot row for a base and day the first time one is asked for, so listing a
 * month also stores a row for each day from today to the month's end.
 */
class SeriesRoutes {
	static final String[] GOODS_TYPES = {null, "相册", "相框", "摆台"};

	static void register(Map<String, Backend.Route> r) {
		// the filter map, the list's targetParams (JSON) and the screen's own keys; order=sellcount sorts by sales
		r.put("item/list", c -> {
			Map<String, String> f = new HashMap<>();
			String tp = c.param("targetParams", "{}");
			try {
				JSONObject o = new JSONObject(tp);
				for (java.util.Iterator<String> k = o.keys(); k.hasNext(); ) {
					String key = k.next();
					f.put(key.toLowerCase(), String.valueOf(o.get(key)));
				}
			} catch (JSONException e) {
				// no targetParams, or not an object: no filter from it
			}
			for (Map.Entry<String, String> e : c.params.entrySet())
				if (!e.getValue().trim().isEmpty()) f.put(e.getKey().toLowerCase(), e.getValue().trim());
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> it : Backend.table("items"))
				if (matches(it, f)) found.add(it);
			if ("sellcount".equals(f.get("order"))) found.sort((a, b) -> num(b.get("sellCount")) - num(a.get("sellCount")));
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> it : found) {
				Map<String, Object> o = new LinkedHashMap<>();
				for (String k : new String[] {"id", "itemName", "price", "sellCount", "photoCategory", "photoStyles", "commentRate", "pageType"})
					o.put(k, it.get(k));
				o.put("photosLocalFirst", ((List<?>) it.get("photosLocal")).get(0));
				o.put("promotionEndTimestamp", secondsLeft(it));
				out.add(o);
			}
			Map<String, Object> category = new LinkedHashMap<>();
			category.put("option", Backend.table("categories"));
			c.extraInfo.put("photoCategory", category);
			return page(c, out);
		});
		// the region tree of the areas that have series: province, city, district, each list led by its 全部 entry
		r.put("area/LoadAreaIdsInItem", c -> subs(0, true));
		r.put("item/detail", c -> {
			Map<String, Object> it = Backend.find("items", c.param("id"));
			if (it == null) throw new Backend.Fail("该套系不存在");
			Map<String, Object> o = new LinkedHashMap<>(it);
			o.remove("goodsIDs");
			o.put("promotionEndTimestamp", secondsLeft(it));
			List<?> photos = (List<?>) it.get("photosLocal");
			Map<String, Object> share = new LinkedHashMap<>();
			share.put("title", it.get("itemName"));
			share.put("content", it.get("info"));
			share.put("url", "http://api.example/share/item/" + it.get("id"));
			share.put("img", photos.get(0));
			o.put("shareInfo", share);
			Map<String, Object> base = new LinkedHashMap<>();
			Map<String, Object> pb = Backend.find("photobases", it.get("photobaseID"));
			if (pb != null) base.putAll(pb);
			base.put("id", it.get("photobaseID"));
			base.put("flightAirportCount", TripFlightRoutes.departures(it.get("photobaseID")).size());
			Map<String, Object> district = region(it.get("areaID")), city = region(district.get("parentID"));
			base.put("areaMainLocal", region(city.get("parentID")).get("areaName"));
			base.put("areaSecondLocal", city.get("areaName"));
			o.put("photobaseIDLocal", base);
			List<Object> goods = new ArrayList<>();
			for (Object id : (List<?>) it.get("goodsIDs")) goods.add(Backend.find("factoryGoods", id));
			o.put("itemFactoryGoodsList", goods);
			o.put("isCollect", SocialRoutes.on(c, 2, 5, it.get("id")));
			return o;
		});
		// the days of a month (photomonth "yyyy-M") from today on, with the shoots each has left
		r.put("photobasedailycount/list", c -> {
			Object baseID = c.param("photobaseid", null);
			if (baseID == null && c.param("photographerID", null) != null) {
				Map<String, Object> p = Backend.find("photographers", c.param("photographerID"));
				if (p != null) baseID = p.get("photobaseID");
			}
			if (baseID == null) {
				Map<String, Object> it = Backend.find("items", c.param("itemID"));
				if (it == null) throw new Backend.Fail("该套系不存在");
				baseID = it.get("photobaseID");
			}
			Map<String, Object> slot = null;
			for (Map<String, Object> s : Backend.table("shootSlots"))
				if (String.valueOf(s.get("photobaseID")).equals(String.valueOf(baseID))) slot = s;
			List<Object> out = new ArrayList<>();
			if (slot == null) return out;
			if (!String.valueOf(slot.get("tips")).isEmpty()) c.extraInfo.put("photoTips", slot.get("tips"));
			String[] ym = c.param("photomonth").split("-");
			Calendar day = Calendar.getInstance();
			day.clear();
			day.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
			String today = DAY.format(new Date());
			for (int month = day.get(Calendar.MONTH); day.get(Calendar.MONTH) == month; day.add(Calendar.DATE, 1)) {
				String d = DAY.format(day.getTime());
				if (d.compareTo(today) < 0) continue;
				Map<String, Object> row = dailyCount(baseID, d, slot);
				Map<String, Object> o = new LinkedHashMap<>(row);
				Map<String, Object> local = new LinkedHashMap<>();
				local.put("year", day.get(Calendar.YEAR));
				local.put("month", month + 1);
				local.put("day", day.get(Calendar.DATE));
				o.put("photoDayLocal", local);
				o.put("surplusCount", num(row.get("count")) - num(row.get("bookedCount")));
				out.add(o);
			}
			return out;
		});
		r.put("factoryGoods/groupTypelist", c -> {
			String factory = c.param("factoryID");
			List<Object> out = new ArrayList<>();
			for (int type = 1; type < GOODS_TYPES.length; type++) {
				List<Object> list = new ArrayList<>();
				for (Map<String, Object> g : Backend.table("factoryGoods"))
					if (String.valueOf(g.get("factoryID")).equals(factory) && num(g.get("type")) == type) list.add(g);
				if (list.isEmpty()) continue;
				Map<String, Object> group = new LinkedHashMap<>();
				group.put("type", type);
				group.put("typeLabel", GOODS_TYPES[type]);
				group.put("list", list);
				out.add(group);
			}
			return out;
		});
		r.put("shoppingcart/add", c -> {
			Map<String, Object> u = Backend.user(c);
			Purchase p = new Purchase(c, c.param("itemID", null), c.param("photoDate", ""));
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("id", Backend.nextId("cartItems"));
			row.put("userID", u.get("id"));
			row.put("itemID", p.item.get("id"));
			row.put("photoDate", p.date);
			row.put("photobaseDailyCountID", p.slot == null ? 0 : p.slot.get("id"));
			row.put("paymentType", p.type);
			row.put("factoryGoodsIDs", p.goodsIDs);
			row.put("totalPrice", number(p.price + p.goodsPrice));
			row.put("failureType", 0);
			row.put("createTime", TIME.format(new Date()));
			Backend.table("cartItems").add(row);
			return row;
		});
		// a new order to pay (status 21); its shoot slot is booked
		r.put("orderdetail/add", c -> {
			Map<String, Object> u = Backend.user(c);
			Purchase p = new Purchase(c, c.param("itemid", null), c.param("photodate", ""));
			if (p.slot != null) p.slot.put("bookedCount", num(p.slot.get("bookedCount")) + 1);
			Map<String, Object> o = order(u, p);
			o.put("userTripID", c.param("userTripID", "0"));
			o.put("orderDetailFlightID", c.param("orderDetailFlightID", "0"));
			Backend.table("orderDetails").add(o);
			c.extraInfo.put("addTips", "订单提交成功，请在30分钟内完成付款");
			Map<String, Object> res = new LinkedHashMap<>();
			res.put("id", o.get("id"));
			return res;
		});
	}

	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd"), TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** What a cart item or an order buys: the series, its payment type and price, the shoot slot and the DIY goods (payment type 3). */
	static class Purchase {
		Map<String, Object> item, slot;
		int type;
		double price, goodsPrice;
		String date, payName, goodsIDs = "";

		@SuppressWarnings("unchecked")
		Purchase(Backend.Call c, String itemID, String photoDate) throws Backend.Fail {
			item = Backend.find("items", itemID);
			if (item == null) throw new Backend.Fail("该套系不存在");
			type = c.intParam("paymentType", 0);
			Map<String, Object> pay = null;
			for (Object p : (List<?>) item.get("paymentInfo"))
				if (num(((Map<?, ?>) p).get("paymentType")) == type) pay = (Map<String, Object>) p;
			if (pay == null) throw new Backend.Fail("请选择付款类型");
			price = Double.parseDouble(String.valueOf(pay.get("price")));
			payName = String.valueOf(pay.get("payName"));
			date = photoDate;
			String slotID = c.param("photobaseDailyCountID", "0");
			if (!slotID.equals("0")) {
				slot = Backend.find("photobaseDailyCounts", slotID);
				if (slot == null || !String.valueOf(slot.get("photobaseID")).equals(String.valueOf(item.get("photobaseID"))))
					throw new Backend.Fail("该档期不存在");
				if (num(slot.get("bookedCount")) >= num(slot.get("count"))) throw new Backend.Fail("该档期已约满，请重新选择");
				date = String.valueOf(slot.get("photoDay"));
			}
			String ids = c.param("factoryGoodsIDs", "");
			if (!ids.isEmpty() && type == 3) {
				for (String id : ids.split(",")) {
					Map<String, Object> g = Backend.find("factoryGoods", id.trim());
					if (g == null || !String.valueOf(g.get("factoryID")).equals(String.valueOf(item.get("factoryID"))))
						throw new Backend.Fail("定制产品不存在");
					goodsPrice += Double.parseDouble(String.valueOf(g.get("price")));
				}
				goodsIDs = ids;
			}
		}
	}

	/** The new order's row, in the shape of orderDetails (orderdetail/detail adds the state's labels, actions and deadlines). */
	static Map<String, Object> order(Map<String, Object> u, Purchase p) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("id", Backend.nextId("orderDetails"));
		o.put("userID", u.get("id"));
		o.put("itemID", p.item.get("id"));
		Map<String, Object> snap = new LinkedHashMap<>();
		snap.put("itemName", p.item.get("itemName"));
		snap.put("photosLocalFirst", ((List<?>) p.item.get("photosLocal")).get(0));
		snap.put("info", p.item.get("info"));
		o.put("itemSnapshotIDLocal", snap);
		o.put("photoDate", p.date);
		o.put("photobaseDailyCountID", p.slot == null ? 0 : p.slot.get("id"));
		o.put("paymentType", p.type);
		o.put("paymentTypeLabel", p.payName);
		o.put("price", String.format("%.2f", p.price));
		o.put("sumPrice", String.format("%.2f", p.price + p.goodsPrice));
		o.put("factoryGoodsIDs", p.goodsIDs);
		Map<String, Object> goods = new LinkedHashMap<>();
		goods.put("countTotal", p.goodsIDs.isEmpty() ? 0 : p.goodsIDs.split(",").length);
		goods.put("totalPrice", String.format("%.2f", p.goodsPrice));
		o.put("orderFactoryGoodsInfo", goods);
		Map<String, Object> base = new LinkedHashMap<>(), pb = Backend.find("photobases", p.item.get("photobaseID"));
		base.put("storename", pb == null ? "" : pb.get("storename"));
		o.put("photobaseIDLocal", base);
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("telephoneLocal", pb == null ? "" : pb.get("contactCell")); // the service number: the photo base's
		o.put("userIDLocal", user);
		o.put("orderStatus", 21);
		o.put("createTime", TIME.format(new Date()));
		o.put("receivingAddressID", 0);
		o.put("checkCode", "");
		o.put("effectiveTimestamp", 1800);
		return o;
	}

	/** The base's slot row of a day, made with the base's daily count when first asked for. */
	static Map<String, Object> dailyCount(Object baseID, String day, Map<String, Object> slot) {
		for (Map<String, Object> row : Backend.table("photobaseDailyCounts"))
			if (String.valueOf(row.get("photobaseID")).equals(String.valueOf(baseID)) && day.equals(row.get("photoDay"))) return row;
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", Backend.nextId("photobaseDailyCounts"));
		row.put("photobaseID", slot.get("photobaseID"));
		row.put("photoDay", day);
		row.put("count", slot.get("perDay"));
		row.put("bookedCount", 0);
		Backend.table("photobaseDailyCounts").add(row);
		return row;
	}

	static boolean matches(Map<String, Object> it, Map<String, String> f) {
		String v;
		if ((v = f.get("photocategory")) != null && !v.equals("-1") && !v.equals(it.get("photoCategory"))) return false;
		if ((v = f.get("photostyle")) != null && !("," + it.get("photoStyles") + ",").contains("," + v + ",")) return false;
		if ((v = f.get("phototype")) != null && !v.equals(it.get("photoType"))) return false;
		double price = Double.parseDouble(String.valueOf(it.get("price")));
		if ((v = f.get("pricemin")) != null && price < Double.parseDouble(v)) return false;
		if ((v = f.get("pricemax")) != null && price > Double.parseDouble(v)) return false;
		if ((v = f.get("photobaseid")) != null && !v.equals(String.valueOf(it.get("photobaseID")))) return false;
		if ((v = f.get("cityid")) != null && !v.equals(String.valueOf(it.get("cityID")))) return false;
		if ((v = f.get("pagetype")) != null && !v.equals(String.valueOf(it.get("pageType")))) return false;
		if ((v = f.get("keyword")) != null && !(String.valueOf(it.get("itemName")) + it.get("info")).contains(v)) return false;
		if ((v = f.get("areaid")) != null) {
			Map<String, Object> a = region(it.get("areaID"));
			while (!a.isEmpty() && !v.equals(String.valueOf(a.get("areaID")))) a = region(a.get("parentID"));
			if (a.isEmpty()) return false;
		}
		return true;
	}

	/** The regions under a parent that have series, each with its own subs; the list starts with the parent's 全部 entry. */
	static List<Object> subs(Object parent, boolean top) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> a : Backend.table("regions")) {
			if (!String.valueOf(a.get("parentID")).equals(String.valueOf(parent))) continue;
			Map<String, String> f = new HashMap<>();
			f.put("areaid", String.valueOf(a.get("areaID")));
			boolean used = false;
			for (Map<String, Object> it : Backend.table("items")) used |= matches(it, f);
			if (!used) continue;
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("areaID", a.get("areaID"));
			o.put("areaName", a.get("areaName"));
			o.put("areaNameLocal", a.get("areaName"));
			o.put("subs", subs(a.get("areaID"), false));
			out.add(o);
		}
		if (!top && !out.isEmpty()) {
			Map<String, Object> all = new LinkedHashMap<>();
			all.put("areaID", parent);
			all.put("areaName", "全部");
			all.put("areaNameLocal", "全部");
			all.put("subs", new ArrayList<>());
			out.add(0, all);
		}
		return out;
	}

	static Map<String, Object> region(Object id) {
		for (Map<String, Object> a : Backend.table("regions"))
			if (String.valueOf(a.get("areaID")).equals(String.valueOf(id))) return a;
		return new HashMap<>();
	}

	/** Seconds until the flash sale ends (0 when it has ended or the series has none). */
	static long secondsLeft(Map<String, Object> it) {
		try {
			return Math.max(0, (TIME.parse(String.valueOf(it.get("promotionEnd"))).getTime() - System.currentTimeMillis()) / 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	static List<Object> page(Backend.Call c, List<Object> all) {
		int size = c.intParam("size", 10), from = (c.intParam("page", 1) - 1) * size;
		return from < 0 || from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static int num(Object o) {
		return (int) Double.parseDouble(String.valueOf(o));
	}

	/** A price as the app reads it: an integer when whole. */
	static Object number(double d) {
		return d == Math.rint(d) ? (Object) (long) d : (Object) d;
	}
}
