/*
 * Stand-in backend: the user's cart (cartItems, filled by shoppingcart/add in SeriesRoutes). A cart item is valid while
 * its series, payment type, shoot slot and DIY goods can still be bought and its shoot date has not passed; buying
 * makes an order to pay of each valid item (as orderdetail/add does) and takes those items out of the cart.
 */
package backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CartRoutes {
	static void register(Map<String, Backend.Route> r) {
		// the user's items, newest first, with their prices counted now and failureType 1 (with its reason) when no longer valid
		r.put("shoppingcart/list", c -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> row : OrderRoutes.mine(Backend.user(c), "cartItems", "userID")) {
				Map<String, Object> it = Backend.find("items", row.get("itemID")), v = new LinkedHashMap<>(row);
				v.put("failureTypeLabel", "");
				try {
					SeriesRoutes.Purchase p = purchase(row);
					v.put("failureType", 0);
					v.put("paymentTypeLabel", p.payName);
					v.put("paymentTypePrice", SeriesRoutes.number(p.price));
					v.put("selectedCount", p.goodsIDs.isEmpty() ? 0 : p.goodsIDs.split(",").length);
					v.put("factoryGoodsPrice", SeriesRoutes.number(p.goodsPrice));
					v.put("totalPrice", SeriesRoutes.number(p.price + p.goodsPrice));
				} catch (Backend.Fail e) {
					v.put("failureType", 1);
					v.put("failureTypeLabel", e.getMessage());
				}
				v.put("itemIDLocal", it == null ? new LinkedHashMap<>()
						: OrderRoutes.map("id", it.get("id"), "itemName", it.get("itemName"), "photosLocalFirst", ((List<?>) it.get("photosLocal")).get(0)));
				out.add(v);
			}
			return SeriesRoutes.page(c, out);
		});
		r.put("shoppingcart/delete", c -> {
			Backend.table("cartItems").removeAll(rows(c));
			return new LinkedHashMap<>();
		});
		// one {results{id}} a bought item, like orderdetail/add's reply; items no longer valid stay in the cart
		r.put("shoppingcart/buyItem", c -> {
			Map<String, Object> u = Backend.user(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> row : rows(c)) {
				SeriesRoutes.Purchase p;
				try {
					p = purchase(row);
				} catch (Backend.Fail e) {
					continue;
				}
				if (p.slot != null) p.slot.put("bookedCount", SeriesRoutes.num(p.slot.get("bookedCount")) + 1);
				Map<String, Object> o = SeriesRoutes.order(u, p);
				Backend.table("orderDetails").add(o);
				Backend.table("cartItems").remove(row);
				out.add(OrderRoutes.map("results", OrderRoutes.map("id", o.get("id"))));
			}
			if (out.isEmpty()) throw new Backend.Fail("所选套系已失效，请重新选择");
			return out;
		});
	}

	/** The caller's cart items named by the ids param (comma-separated). */
	static List<Map<String, Object>> rows(Backend.Call c) throws Backend.Fail {
		Map<String, Object> u = Backend.user(c);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String id : c.param("ids").split(",")) {
			Map<String, Object> row = Backend.find("cartItems", id.trim());
			if (row == null || !String.valueOf(row.get("userID")).equals(String.valueOf(u.get("id")))) throw new Backend.Fail("购物车中没有该套系");
			rows.add(row);
		}
		return rows;
	}

	/** What the cart item buys, as orderdetail/add would count it now; fails when it can no longer be bought. */
	static SeriesRoutes.Purchase purchase(Map<String, Object> row) throws Backend.Fail {
		Backend.Call c = new Backend.Call();
		for (String k : new String[] {"paymentType", "photobaseDailyCountID", "factoryGoodsIDs"}) c.params.put(k, String.valueOf(row.get(k)));
		SeriesRoutes.Purchase p = new SeriesRoutes.Purchase(c, String.valueOf(row.get("itemID")), String.valueOf(row.get("photoDate")));
		if (!p.date.isEmpty() && p.date.compareTo(SeriesRoutes.DAY.format(new Date())) < 0) throw new Backend.Fail("档期已过期");
		return p;
	}
}
