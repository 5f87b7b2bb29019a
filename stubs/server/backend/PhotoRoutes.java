/* Stand-in backend: an order's photos after the shoot — negatives picked for retouching, the photos of its albums and products, the retouched photos
 * accepted (101) or sent back (93), the evaluations, the comment, the shipment's tracking and the order's action log. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PhotoRoutes {
	static void register(Map<String, Backend.Route> r) {
		OrderRoutes.STATUS.put(82, new String[] {"补选底片", "请挑选要精修的底片"});
		OrderRoutes.STATUS.put(91, new String[] {"精修中", "您挑选的底片正在精修，请耐心等待"});
		OrderRoutes.STATUS.put(96, new String[] {"精修完成", "请查看各相册的精修照片并确认"});
		OrderRoutes.STATUS.put(97, new String[] {"精修完成", "请查看精修照片并确认"});
		OrderRoutes.STATUS.put(121, new String[] {"产品制作配送", "相册和产品已发出，可查看物流"});
		OrderRoutes.STATUS.put(131, new String[] {"待评论", "请为本次服务打分并评论"});
		OrderRoutes.STATUS.put(141, new String[] {"已完成", "感谢您的评论"});
		// the order's negatives (photoalbumid 0), or the picked ones with the album's choice (photoalbumid, isepic=1)
		r.put("photo/list", c -> {
			Map<String, Object> o = OrderRoutes.order(c, c.param("orderdetailid"));
			String album = c.param("photoalbumid", "0");
			List<Map<String, Object>> res = new ArrayList<>();
			if (album.equals("0")) {
				for (Map<String, Object> p : photos(o)) res.add(view(p));
				counts(c, o);
				return page(res, c);
			}
			Map<String, Object> a = album(o, album);
			List<String> chosen = ids(a);
			for (Map<String, Object> p : photos(o))
				if (!c.param("isepic", "").equals("1") || OrderRoutes.toInt(p.get("isEpic")) == 1) {
					Map<String, Object> v = view(p);
					v.put("isSelect", chosen.contains(String.valueOf(p.get("id"))) ? 1 : 0);
					res.add(v);
				}
			int n = OrderRoutes.toInt(a.get("photosCount"));
			c.extraInfo.put("photoAlbum", OrderRoutes.map("selectedCount", chosen.size(), "photosCount", n, "selectedCountLocal", "（" + chosen.size() + " / " + n + "）"));
			return page(res, c);
		});
		r.put("photo/epicit", c -> {
			Map<String, Object> p = Backend.find("orderPhotos", c.param("id"));
			if (p == null) throw new Backend.Fail("底片不存在");
			Map<String, Object> o = picking(c, String.valueOf(p.get("orderDetailID")));
			boolean on = OrderRoutes.toInt(p.get("isEpic")) == 0;
			if (on && epic(o) >= max(o)) throw new Backend.Fail("最多只能挑选" + max(o) + "张底片");
			p.put("isEpic", on ? 1 : 0);
			if (!on) for (Map<String, Object> a : albums(o)) {
				List<String> l = ids(a);
				l.remove(String.valueOf(p.get("id")));
				a.put("photoIDs", String.join(",", l));
			}
			counts(c, o);
			return view(p);
		});
		r.put("orderFactoryGoods/list", c -> {
			Map<String, Object> o = OrderRoutes.order(c, c.param("orderDetailID"));
			List<Map<String, Object>> res = new ArrayList<>();
			for (Map<String, Object> a : albums(o)) {
				Map<String, Object> v = new LinkedHashMap<>(a);
				v.put("selectedCount", ids(a).size());
				res.add(v);
			}
			c.extraInfo.put("isSelectedAll", String.valueOf(full(o)));
			return page(res, c);
		});
		r.put("orderFactoryGoods/update", c -> {
			Map<String, Object> a = Backend.find("orderFactoryGoods", c.param("id"));
			if (a == null) throw new Backend.Fail("相册不存在");
			Map<String, Object> o = picking(c, String.valueOf(a.get("orderDetailID")));
			List<String> l = new ArrayList<>(Arrays.asList(c.param("photoIDs").split(",")));
			l.removeIf(String::isEmpty);
			for (String id : l) {
				Map<String, Object> p = Backend.find("orderPhotos", id);
				if (p == null || !p.get("orderDetailID").equals(o.get("id")) || OrderRoutes.toInt(p.get("isEpic")) != 1) throw new Backend.Fail("只能选择已挑选的精修底片");
			}
			if (l.size() > OrderRoutes.toInt(a.get("photosCount"))) throw new Backend.Fail("该相册最多选择" + a.get("photosCount") + "张相片");
			a.put("photoIDs", String.join(",", l));
			return new LinkedHashMap<>();
		});
		r.put("photoRetouching/list", c -> {
			Object goods = c.params.get("orderFactoryGoodsID");
			Map<String, Object> o = OrderRoutes.order(c, goods != null ? String.valueOf(row("orderFactoryGoods", goods).get("orderDetailID")) : c.param("orderDetailID"));
			List<Map<String, Object>> res = new ArrayList<>();
			for (Map<String, Object> p : Backend.table("photoRetouchings"))
				if (p.get("orderDetailID").equals(o.get("id")) && (goods == null || String.valueOf(p.get("orderFactoryGoodsID")).equals(goods))) res.add(p);
			return page(res, c);
		});
		// the order actions of this part (91 submit the picks, 93/101 reject/accept the retouched photos, 131 confirm the receipt, 141 comment); others go to the route registered before
		Backend.Route other = r.get("orderdetail/update");
		r.put("orderdetail/update", c -> {
			String a = c.param("orderaction");
			if (!Arrays.asList("91", "93", "101", "131", "141").contains(a)) {
				if (other == null) throw new Backend.Fail("不支持的订单操作");
				return other.handle(c);
			}
			Map<String, Object> o = OrderRoutes.order(c, c.param("id"));
			int st = OrderRoutes.toInt(o.get("orderStatus"));
			if (a.equals("91")) {
				if (st != 81 && st != 82) throw new Backend.Fail("订单当前不能提交选片");
				if (epic(o) < max(o)) throw new Backend.Fail("您还可以挑选" + (max(o) - epic(o)) + "张底片！");
				if (st == 81 && !full(o)) throw new Backend.Fail("请先为每个相册选好相片");
				log(o, "提交选片", "您已挑选" + epic(o) + "张底片精修");
				o.put("orderStatus", 91);
			} else if (a.equals("131")) {
				if (st != 121) throw new Backend.Fail("订单当前不能确认收货");
				log(o, "确认收货", "您已收到相册和产品");
				o.put("orderStatus", 131);
			} else if (a.equals("141")) {
				if (st != 131) throw new Backend.Fail("订单当前不能评论");
				int rate = c.intParam("commentrate", 0);
				if (rate < 1 || rate > 5) throw new Backend.Fail("请轻按或滑动星形来评分！");
				o.put("comment", OrderRoutes.map("rate", rate, "content", c.param("commentcontent"), "photos", c.param("photos", "")));
				log(o, "评论订单", c.param("commentcontent")).put("totalRating", rate);
				o.put("orderStatus", 141);
			} else {
				if (st != 96 && st != 97) throw new Backend.Fail("订单当前不能确认精修照片");
				if (a.equals("93")) {
					String why = c.param("usermessage", "");
					if (why.isEmpty()) throw new Backend.Fail("请输入您不满意的理由");
					log(o, "精修不满意", why);
					o.put("orderStatus", 91);
				} else {
					log(o, "精修完成", "您已确认精修照片").put("evaluationType", 31);
					o.put("orderStatus", 121);
				}
			}
			return new LinkedHashMap<>();
		});
		r.put("orderDetailEvaluation/detail", c -> evaluation(OrderRoutes.order(c, c.param("orderDetailID")), c.param("evaluationType")));
		r.put("orderDetailEvaluation/update", c -> {
			Map<String, Object> e = Backend.find("orderEvaluations", c.param("id"));
			if (e == null) throw new Backend.Fail("评价不存在");
			OrderRoutes.order(c, String.valueOf(e.get("orderDetailID")));
			if (c.param("content", "").trim().isEmpty()) throw new Backend.Fail(String.valueOf(e.get("placeholder")));
			int total = c.intParam("totalRating", 0);
			if (total < 1 || total > 5) throw new Backend.Fail("请为每一项打分");
			List<Object> types = new ArrayList<>();
			try {
				JSONArray l = new JSONArray(c.param("evaluationTypeList"));
				for (int i = 0; i < l.length(); i++) {
					JSONObject t = l.getJSONObject(i);
					types.add(OrderRoutes.map("type", t.opt("type"), "label", t.opt("label"), "rating", t.optInt("rating")));
				}
			} catch (org.json.JSONException x) {
				throw new Backend.Fail("评分有误");
			}
			e.put("evaluationTypeList", types);
			e.put("totalRating", total);
			e.put("content", c.param("content"));
			e.put("anonymousType", c.intParam("anonymousType", 2));
			e.put("images", c.param("images", ""));
			return new LinkedHashMap<>();
		});
		r.put("orderdetail/QueryKuaidi", c -> {
			Map<String, Object> o = OrderRoutes.order(c, c.param("orderdetailid"));
			for (Map<String, Object> s : Backend.table("shipments"))
				if (s.get("orderDetailID").equals(o.get("id"))) return s;
			throw new Backend.Fail("暂无物流信息");
		});
		// the log, newest step highlighted; a step to rate offers its evaluation, or shows it once given
		r.put("orderActionLog/process", c -> {
			Map<String, Object> o = OrderRoutes.order(c, c.param("orderDetailID"));
			List<Map<String, Object>> res = new ArrayList<>();
			for (Map<String, Object> l : Backend.table("orderActionLogs")) {
				if (!l.get("orderDetailID").equals(o.get("id"))) continue;
				Map<String, Object> v = new LinkedHashMap<>(l);
				Object type = l.get("evaluationType");
				Map<String, Object> e = type == null ? null : evaluation(o, String.valueOf(type));
				if (e != null && OrderRoutes.toInt(e.get("totalRating")) > 0) {
					v.put("totalRating", e.get("totalRating"));
					v.put("images", e.get("images"));
				} else if (e != null) v.put("evaluationActions", OrderRoutes.map("actionType", String.valueOf(type), "actionLabel", "评价"));
				res.add(0, v);
			}
			if (!res.isEmpty()) res.get(0).put("highlight", 1);
			Map<String, Object> s = OrderRoutes.snapshot(o);
			c.extraInfo.put("itemInfo", OrderRoutes.map("photos", s.get("photosLocalFirst"), "itemName", s.get("itemName"), "price", "￥" + o.get("price"), "info", s.get("info")));
			return res;
		});
	}

	static List<Map<String, Object>> photos(Map<String, Object> o) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> p : Backend.table("orderPhotos")) if (p.get("orderDetailID").equals(o.get("id"))) l.add(p);
		return l;
	}

	static List<Map<String, Object>> albums(Map<String, Object> o) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> a : Backend.table("orderFactoryGoods")) if (a.get("orderDetailID").equals(o.get("id"))) l.add(a);
		return l;
	}

	static Map<String, Object> album(Map<String, Object> o, String id) throws Backend.Fail {
		Map<String, Object> a = Backend.find("orderFactoryGoods", id);
		if (a == null || !a.get("orderDetailID").equals(o.get("id"))) throw new Backend.Fail("相册不存在");
		return a;
	}

	static Map<String, Object> row(String table, Object id) throws Backend.Fail {
		Map<String, Object> m = Backend.find(table, id);
		if (m == null) throw new Backend.Fail("相册不存在");
		return m;
	}

	static List<String> ids(Map<String, Object> a) {
		List<String> l = new ArrayList<>(Arrays.asList(String.valueOf(a.get("photoIDs")).split(",")));
		l.removeIf(String::isEmpty);
		return l;
	}

	/** Every album of the order holds as many photos as it takes. */
	static boolean full(Map<String, Object> o) {
		for (Map<String, Object> a : albums(o)) if (ids(a).size() < OrderRoutes.toInt(a.get("photosCount"))) return false;
		return true;
	}

	static Map<String, Object> view(Map<String, Object> p) {
		Map<String, Object> v = new LinkedHashMap<>(p);
		v.put("photoThumbNail", "http://api.example/img/neg" + p.get("id") + ".png");
		v.put("photoFullNail", "http://api.example/img/neg" + p.get("id") + "_full.png");
		return v;
	}

	/** The caller's order, while its negatives can be picked. */
	static Map<String, Object> picking(Backend.Call c, String id) throws Backend.Fail {
		Map<String, Object> o = OrderRoutes.order(c, id);
		int st = OrderRoutes.toInt(o.get("orderStatus"));
		if (st != 81 && st != 82) throw new Backend.Fail("订单当前不能挑选底片");
		return o;
	}

	static int epic(Map<String, Object> o) {
		int n = 0;
		for (Map<String, Object> p : photos(o)) n += OrderRoutes.toInt(p.get("isEpic"));
		return n;
	}

	/** The negatives the series retouches, plus those bought as add-ons (itemOrders of valueType 3, paid). */
	static int max(Map<String, Object> o) {
		int n = OrderRoutes.toInt(o.get("epicMax"));
		for (Map<String, Object> io : Backend.table("itemOrders"))
			if (io.get("orderDetailID").equals(o.get("id")) && OrderRoutes.toInt(io.get("valueType")) == 3 && Boolean.TRUE.equals(io.get("paid"))) n += OrderRoutes.toInt(io.get("valueCount"));
		return n;
	}

	static void counts(Backend.Call c, Map<String, Object> o) {
		c.extraInfo.put("countEpic", epic(o));
		c.extraInfo.put("countEpicMax", max(o));
	}

	/** The order's evaluation of this type, made empty from its template when first asked for. */
	static Map<String, Object> evaluation(Map<String, Object> o, String type) throws Backend.Fail {
		for (Map<String, Object> e : Backend.table("orderEvaluations"))
			if (e.get("orderDetailID").equals(o.get("id")) && String.valueOf(e.get("evaluationType")).equals(type)) return e;
		for (Map<String, Object> t : Backend.table("evaluationTemplates")) {
			if (!String.valueOf(t.get("evaluationType")).equals(type)) continue;
			List<Object> types = new ArrayList<>();
			for (Map<String, Object> x : OrderRoutes.list(t.get("types"))) types.add(OrderRoutes.map("type", x.get("type"), "label", x.get("label"), "rating", 0));
			Map<String, Object> e = OrderRoutes.map("id", Backend.nextId("orderEvaluations"), "orderDetailID", o.get("id"), "evaluationType", t.get("evaluationType"),
					"placeholder", t.get("placeholder"), "evaluationTypeList", types, "content", "", "totalRating", 0, "imagesMaxCount", t.get("imagesMaxCount"), "anonymousType", 2, "images", "");
			Backend.table("orderEvaluations").add(e);
			return e;
		}
		throw new Backend.Fail("该项不能评价");
	}

	static Map<String, Object> log(Map<String, Object> o, String title, String description) {
		Map<String, Object> l = OrderRoutes.map("id", Backend.nextId("orderActionLogs"), "orderDetailID", o.get("id"), "title", title, "description", description,
				"icon", "http://api.example/img/log_" + o.get("orderStatus") + ".png", "createTimeValue", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
		Backend.table("orderActionLogs").add(l);
		return l;
	}

	static List<Map<String, Object>> page(List<Map<String, Object>> l, Backend.Call c) {
		return OrderRoutes.page(l, c);
	}
}
