/*
 * Stand-in backend: the home page (its layout per area, banners, country groups with their cities), the areas the
 * app locates in or picks (area/locationlist, system/geocode) and the app's version notice (system/versions).
 * A row with areaID 0 holds for every area; a row of the area the app sends in its areaID header comes first.
 * Countdowns are sent as the seconds left of a promotion that runs promotionEndIn seconds from its first showing.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeRoutes {
	static void register(Map<String, Backend.Route> r) {
		// the home page of the caller's area, else the one of all areas
		r.put("apibase/getHomePageList", c -> {
			Map<String, Object> page = null;
			for (Map<String, Object> p : Backend.table("homePages"))
				if (inArea(c, p) && (page == null || !"0".equals(String.valueOf(p.get("areaID"))))) page = p;
			if (page == null) throw new Backend.Fail("首页暂无内容");
			return countdowns(page);
		});
		// the banner of a page (home by default) for the caller's area
		r.put("headerimage/list", c -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> h : Backend.table("headerimages"))
				if (h.get("pageType").equals(c.param("pageType", "home")) && inArea(c, h)) out.add(h);
			return out;
		});
		// the countries of the home page's tabs, each with the cities its grid shows (two rows of two)
		r.put("country/groupList", c -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> k : Backend.table("countries")) {
				if (!"1".equals(String.valueOf(k.get("groupShow")))) continue;
				List<Object> cities = new ArrayList<>();
				for (Map<String, Object> city : Backend.table("cities"))
					if (String.valueOf(city.get("countryID")).equals(String.valueOf(k.get("id"))) && cities.size() < 4) {
						Map<String, Object> o = new LinkedHashMap<>();
						for (String f : new String[] {"id", "cityName", "picture"}) o.put(f, city.get(f));
						cities.add(o);
					}
				Map<String, Object> g = new LinkedHashMap<>();
				g.put("id", k.get("id"));
				g.put("countryName", k.get("countryName"));
				g.put("cityList", cities);
				out.add(g);
			}
			return out;
		});
		// hotType 1 the hot areas, 0 all of them by their English name; extraInfo.lastUpdateTime the newest change
		r.put("area/locationlist", c -> {
			boolean hot = c.intParam("hotType", 0) == 1;
			List<Map<String, Object>> out = new ArrayList<>();
			String last = "";
			for (Map<String, Object> a : Backend.table("locationAreas")) {
				if (String.valueOf(a.get("createTime")).compareTo(last) > 0) last = String.valueOf(a.get("createTime"));
				if (hot && !"1".equals(String.valueOf(a.get("hotType")))) continue;
				Map<String, Object> o = new LinkedHashMap<>();
				for (String f : new String[] {"id", "cityName", "shortName", "englishName", "createTime"}) o.put(f, a.get(f));
				out.add(o);
			}
			if (!hot) out.sort((x, y) -> String.valueOf(x.get("englishName")).compareTo(String.valueOf(y.get("englishName"))));
			c.extraInfo.put("lastUpdateTime", last);
			return out;
		});
		// the area within its radius of the position "lng,lat" (the nearest); none: empty areaID and areaName
		r.put("system/geocode", c -> {
			String[] ll = c.param("location").split(",");
			double lng, lat;
			try {
				lng = Double.parseDouble(ll[0]);
				lat = Double.parseDouble(ll[1]);
			} catch (RuntimeException e) {
				throw new Backend.Fail("位置格式错误");
			}
			Map<String, Object> best = null;
			double bestKm = 0;
			for (Map<String, Object> a : Backend.table("locationAreas")) {
				double km = km(lat, lng, ((Number) a.get("lat")).doubleValue(), ((Number) a.get("lng")).doubleValue());
				if (km <= ((Number) a.get("radiusKm")).doubleValue() && (best == null || km < bestKm)) {
					best = a;
					bestKm = km;
				}
			}
			Map<String, Object> res = new LinkedHashMap<>();
			res.put("areaID", best == null ? "" : String.valueOf(best.get("id")));
			res.put("areaName", best == null ? "" : best.get("cityName"));
			return res;
		});
		// what the caller's version (Clientversion header) must do: 9 the app is closed, 2 below the lowest version
		// still served (forced update), 1 below the newest (offered), else 0 (the notice)
		r.put("system/versions", c -> {
			Map<String, Object> v = Backend.table("versions").get(Backend.table("versions").size() - 1);
			double client = number(c.headers.get("clientversion"));
			String type = "1".equals(String.valueOf(v.get("closed"))) ? "9"
					: client < number(v.get("minVersion")) ? "2" : client < number(v.get("versions")) ? "1" : "0";
			Map<String, Object> res = new LinkedHashMap<>();
			res.put("type", type);
			res.put("versions", v.get("versions"));
			res.put("description", type.equals("9") ? v.get("closedNotice") : type.equals("0") ? v.get("notice") : v.get("description"));
			res.put("url", v.get("url"));
			return res;
		});
	}

	static boolean inArea(Backend.Call c, Map<String, Object> row) {
		String area = String.valueOf(row.get("areaID"));
		return area.equals("0") || area.equals(c.headers.get("areaid"));
	}

	/** A copy of the row where every promotionEndIn (the seconds a promotion runs from its first showing, at any depth) became promotionEndTimestamp, the seconds left. */
	@SuppressWarnings("unchecked")
	static Object countdowns(Object v) {
		if (v instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object o : (List<Object>) v) l.add(countdowns(o));
			return l;
		}
		if (!(v instanceof Map)) return v;
		Map<String, Object> row = (Map<String, Object>) v, m = new LinkedHashMap<>();
		long now = System.currentTimeMillis() / 1000;
		for (Map.Entry<String, Object> e : row.entrySet())
			if (!e.getKey().startsWith("promotionEnd")) m.put(e.getKey(), countdowns(e.getValue()));
		if (row.containsKey("promotionEndIn")) {
			row.putIfAbsent("promotionEndAt", now + ((Number) row.get("promotionEndIn")).longValue());
			m.put("promotionEndTimestamp", Math.max(0, ((Number) row.get("promotionEndAt")).longValue() - now));
		}
		return m;
	}

	static double number(Object v) {
		try {
			return Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double p = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
				+ Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lng2 - lng1) * p / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}
}
