/*
 * Stand-in backend: destinations (cities and countries of home.json, with the city guide's entries of cityInfos), photo
 * bases, their sample photos (photobaseViews), customer albums (photoVolumes/photoViews), photo styles (photoShows),
 * company news, and the user's trip (userTrips: base -> photographer -> date -> series, tripStep 1..4); and the pages
 * the data names on the app's host: /news/N.html (a news item whose contentUrl it is) and /guide/N.html (a city's
 * guide, the entry whose targetValue it is), each made from its row.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handlers are added to the route map as lambdas keyed by path, and most copy a found row into a
 * new LinkedHashMap before adding derived fields such as counts, praise flags or a first photo.
 * Ids and keys are compared through String.valueOf throughout, so a numeric id and the same id as
 * a string match. Each user has one trip row, which trip creates on first use and userTrip/update
 * advances; its tripStep decides which buttons userTrip/info marks selected and which
 * photographers the trip page of photographer/list shows. photographer/list wraps whatever handler
 * is already under that key when register runs, so register has to run after the code that puts it
 * there.
 */
class PlaceRoutes {
	static void register(Map<String, Backend.Route> r) {
		// hotType=1: the hot cities; else a page of a country's cities or of those whose name has the keyword
		r.put("city/list", c -> {
			Map<String, String> f = SocialRoutes.filters(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> city : Backend.table("cities")) {
				if (SocialRoutes.match(city, f, "countryID", "hotType") && city(city).contains(f.getOrDefault("keyword", ""))) out.add(city);
			}
			return c.params.containsKey("page") ? SocialRoutes.page(c, out, 30) : out;
		});
		r.put("country/list", c -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> country : Backend.table("countries")) {
				Map<String, Object> o = new LinkedHashMap<>(country);
				int n = 0;
				for (Map<String, Object> city : Backend.table("cities"))
					if (String.valueOf(city.get("countryID")).equals(String.valueOf(country.get("id")))) n++;
				o.put("cityCount", n);
				out.add(o);
			}
			return out;
		});
		r.put("city/info", c -> {
			Map<String, Object> city = Backend.find("cities", c.param("id"));
			if (city == null) throw new Backend.Fail("该目的地不存在");
			Object id = city.get("id");
			Map<String, Object> o = new LinkedHashMap<>(city);
			o.putAll(info(id));
			o.put("cityName", city(city));
			Map<String, Object> country = Backend.find("countries", city.get("countryID"));
			if (country != null) o.put("countryIDInfo", country);
			o.put("praiseCount", SocialRoutes.count(1, 2, id));
			o.put("isPraise", SocialRoutes.on(c, 1, 2, id));
			o.put("isCollect", SocialRoutes.on(c, 2, 2, id));
			List<Map<String, Object>> bases = rows("photobases", "cityID", id);
			o.put("photobaseCount", bases.size());
			if (bases.size() == 1) o.put("photobaseInfo", bases.get(0));
			List<Object> items = new ArrayList<>(), says = new ArrayList<>();
			for (Map<String, Object> it : rows("items", "cityID", id)) {
				Map<String, Object> i = new LinkedHashMap<>();
				for (String k : new String[] {"id", "itemName", "price", "info"}) i.put(k, it.get(k));
				i.put("photos", ((List<?>) it.get("photosLocal")).get(0));
				items.add(i);
			}
			for (Map<String, Object> m : rows("shootMessages", "cityID", id)) {
				Map<String, Object> s = SocialRoutes.message(c, m);
				s.put("picture", m.get("coverImages"));
				says.add(s);
			}
			o.put("itemList", items.subList(0, Math.min(3, items.size())));
			o.put("shootMessageList", says.subList(0, Math.min(3, says.size())));
			return o;
		});
		r.put("photobase/list", c -> {
			Map<String, String> f = SocialRoutes.filters(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> b : Backend.table("photobases"))
				if (SocialRoutes.match(b, f, "cityID")) {
					Map<String, Object> o = new LinkedHashMap<>(b);
					o.put("photosLocalFirst", ((List<?>) b.get("photosLocal")).get(0));
					out.add(o);
				}
			return SocialRoutes.page(c, out, 20);
		});
		r.put("photobase/detail", c -> {
			Map<String, Object> b = Backend.find("photobases", c.param("id"));
			if (b == null) throw new Backend.Fail("该基地不存在");
			return b;
		});
		// a base's sample photos: photoType 1 real scenes, 2 themes
		r.put("photobaseView/list", c -> photos(c, rows("photobaseViews", "photobaseID", c.param("photobaseID")), "photoType"));
		r.put("photoView/list", c -> photos(c, rows("photoViews", "photoVolumeID", c.param("photoVolumeID")), null));
		r.put("photoVolume/list", c -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> v : rows("photoVolumes", "cityID", c.param("cityID")))
				if (SocialRoutes.match(v, c.params, "photoType", "photoTypeID")) {
					Map<String, Object> o = new LinkedHashMap<>(v);
					int n = 0;
					for (Map<String, Object> p : rows("photoViews", "photoVolumeID", v.get("id"))) n += SocialRoutes.count(1, 4, p.get("id"));
					o.put("photoViewPraiseCount", n);
					out.add(o);
				}
			return SocialRoutes.page(c, out, 20);
		});
		r.put("photoshow/list", c -> {
			Map<String, String> f = SocialRoutes.filters(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> s : Backend.table("photoShows"))
				if (f.get("photobaseid") == null || f.get("photobaseid").equals(String.valueOf(s.get("photobaseID")))) {
					Map<String, Object> o = new LinkedHashMap<>(s);
					o.put("photosLocalFirst", ((List<?>) s.get("photosLocal")).get(0));
					out.add(o);
				}
			return SocialRoutes.page(c, out, 20);
		});
		r.put("photoshow/detail", c -> {
			Map<String, Object> s = Backend.find("photoShows", c.param("id"));
			if (s == null) throw new Backend.Fail("该样片不存在");
			return s;
		});
		// newest first, by category
		r.put("news/list", c -> {
			Map<String, String> f = SocialRoutes.filters(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> n : Backend.table("news"))
				if (SocialRoutes.match(n, f, "category")) out.add(0, n);
			return SocialRoutes.page(c, out, 20);
		});
		r.put("news/detail", c -> {
			Map<String, Object> n = Backend.find("news", c.param("id"));
			if (n == null) throw new Backend.Fail("该资讯不存在");
			return n;
		});
		r.put("userTrip/info", c -> {
			Map<String, Object> t = trip(c), o = new LinkedHashMap<>(t);
			int step = step(t);
			Map<String, Object> base = Backend.find("photobases", t.get("photobaseID")), ph = Backend.find("photographers", t.get("photographerID")),
					item = Backend.find("items", t.get("itemID"));
			Map<String, Object> buttons = new LinkedHashMap<>();
			buttons.put("photobaseIDInfo", button(base == null ? "选择基地" : base.get("storename"), base == null ? "" : ((List<?>) base.get("photosLocal")).get(0), true));
			buttons.put("photographerIDInfo", button(ph == null ? "选择摄影师" : ph.get("name"), ph == null ? "" : ph.get("avatar"), step >= 1));
			buttons.put("photoDateInfo", button(step >= 3 ? t.get("photoDate") : "选择拍摄日期", "", step >= 2));
			buttons.put("itemIDInfo", button(item == null ? "选择套系" : item.get("itemName"), item == null ? "" : ((List<?>) item.get("photosLocal")).get(0), step >= 3));
			o.put("tripStepButton", buttons);
			o.put("doneTips", step == 4 ? "您的行程已规划完成，立即购买该套系吧" : "");
			return o;
		});
		// each step needs the ones before it; choosing a step again clears the later ones
		r.put("userTrip/update", c -> {
			Map<String, Object> t = trip(c);
			if (!String.valueOf(t.get("id")).equals(c.param("id"))) throw new Backend.Fail("行程不存在");
			int step = Integer.parseInt(c.param("tripStep"));
			if (step < 1 || step > 4) throw new Backend.Fail("参数错误");
			if (step > step(t) + 1) throw new Backend.Fail(new String[] {"请先选择基地", "请先选择摄影师", "请先选择拍摄日期"}[step(t)]);
			if (step == 1) {
				if (Backend.find("photobases", c.param("photobaseID")) == null) throw new Backend.Fail("该基地不存在");
				t.put("photobaseID", Integer.valueOf(c.param("photobaseID")));
			} else if (step == 2) {
				Map<String, Object> ph = Backend.find("photographers", c.param("photographerID"));
				if (ph == null || !String.valueOf(ph.get("photobaseID")).equals(String.valueOf(t.get("photobaseID"))))
					throw new Backend.Fail("该摄影师不在所选基地");
				t.put("photographerID", ph.get("id"));
			} else if (step == 3) {
				String[] d = c.param("photoDate").split("-");
				t.put("photoDate", String.format("%s-%02d-%02d", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2])));
				t.put("photobaseDailyCountID", 0);
				for (Map<String, Object> s : rows("photobaseDailyCounts", "photobaseID", t.get("photobaseID")))
					if (t.get("photoDate").equals(s.get("photoDay")))
						t.put("photobaseDailyCountID", s.get("id"));
			} else {
				if (Backend.find("items", c.param("itemID")) == null) throw new Backend.Fail("该套系不存在");
				t.put("itemID", Integer.valueOf(c.param("itemID")));
			}
			if (step < 2) t.put("photographerID", 0);
			if (step < 3) {
				t.put("photoDate", "");
				t.put("photobaseDailyCountID", 0);
			}
			if (step < 4) t.put("itemID", 0);
			t.put("tripStep", step);
			return t;
		});
		// pageType=trip: the photographer the trip chose, else the photographers of its base
		Backend.Route photographers = r.get("photographer/list");
		r.put("photographer/list", c -> {
			if (!"trip".equals(c.param("pageType", ""))) return photographers.handle(c);
			List<Object> out = new ArrayList<>();
			Map<String, Object> t = trip(c);
			for (Map<String, Object> p : rows("photographers", "photobaseID", t.get("photobaseID")))
				if (step(t) < 2 || String.valueOf(p.get("id")).equals(String.valueOf(t.get("photographerID")))) out.add(SocialRoutes.photographer(c, p));
			return out;
		});
	}

	/** The page a news item or a city guide entry names by this path, or 404. */
	@SuppressWarnings("unchecked")
	static void page(HttpExchange ex) {
		String path = ex.getRequestURI().getPath(), html = null;
		synchronized (Backend.class) {
			for (Map<String, Object> n : Backend.table("news"))
				if (path.equals(path(n.get("contentUrl"))))
					html = "<h1>" + n.get("title") + "</h1><p>" + n.get("category") + " " + n.get("createTime") + "</p>" + n.get("contentLocal");
			for (Map<String, Object> i : Backend.table("cityInfos"))
				for (Map<String, Object> b : (List<Map<String, Object>>) i.get("buttonList"))
					if (path.equals(path(b.get("targetValue")))) {
						Map<String, Object> city = Backend.find("cities", i.get("id"));
						html = "<h1>" + city(city) + b.get("buttonName") + "</h1><p>" + b.get("title") + "</p>";
						for (Map<String, Object> base : rows("photobases", "cityID", i.get("id")))
							html += "<h2>" + base.get("storename") + "</h2><p>" + base.get("address") + "</p><p>" + base.get("routeContent") + "</p>";
					}
		}
		Backend.send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "<h1>404 Not Found</h1>" : html).getBytes(StandardCharsets.UTF_8));
	}

	/** The path of a URL on the app's host. */
	static String path(Object url) {
		return String.valueOf(url).replaceFirst("^\\w+://[^/]*", "");
	}

	/** The cityInfos row of a city (its guide fields), or an empty one. */
	static Map<String, Object> info(Object cityID) {
		Map<String, Object> i = Backend.find("cityInfos", cityID);
		return i == null ? new LinkedHashMap<>() : i;
	}

	static String city(Map<String, Object> city) {
		return String.valueOf(city.get("cityName"));
	}

	static List<Map<String, Object>> rows(String table, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : Backend.table(table))
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) out.add(row);
		return out;
	}

	/** A page of photos (of the given type when the key is named), each with the caller's praise on it. */
	static List<Object> photos(Backend.Call c, List<Map<String, Object>> all, String typeKey) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : all)
			if (typeKey == null || SocialRoutes.match(p, c.params, typeKey)) {
				Map<String, Object> o = new LinkedHashMap<>();
				for (String k : new String[] {"id", "photo", "photoName"}) o.put(k, p.get(k));
				o.put("isPraise", SocialRoutes.on(c, 1, 4, p.get("id")));
				out.add(o);
			}
		return SocialRoutes.page(c, out, 20);
	}

	/** The logged-in user's trip, made empty on first use. */
	static Map<String, Object> trip(Backend.Call c) throws Backend.Fail {
		Object uid = Backend.user(c).get("id");
		for (Map<String, Object> t : Backend.table("userTrips"))
			if (String.valueOf(t.get("userID")).equals(String.valueOf(uid))) return t;
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("id", Backend.nextId("userTrips"));
		t.put("userID", uid);
		t.put("tripStep", 0);
		for (String k : new String[] {"photobaseID", "photographerID", "photobaseDailyCountID", "itemID"}) t.put(k, 0);
		t.put("photoDate", "");
		Backend.table("userTrips").add(t);
		return t;
	}

	static int step(Map<String, Object> t) {
		return Integer.parseInt(String.valueOf(t.get("tripStep")));
	}

	static Map<String, Object> button(Object name, Object image, boolean selected) {
		Map<String, Object> b = new LinkedHashMap<>();
		b.put("name", name);
		b.put("image", image == null ? "" : image);
		b.put("selected", selected ? 1 : 0);
		return b;
	}
}
