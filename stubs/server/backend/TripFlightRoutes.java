/* Stand-in backend: the flights planned inside a series booking (each photo base's departure airports and the airport the trip
 * flies to, daily flights both ways with the seats left on a date, the plans orderDetailFlight/add makes) and the user's frequent
 * passengers (the passengers table FlightRoutes lists), with the birthday and type an ID card number gives. */
package backend;

import static backend.FlightRoutes.CARDS;
import static backend.FlightRoutes.TYPES;
import static backend.FlightRoutes.map;
import static backend.FlightRoutes.mineById;
import static backend.FlightRoutes.now;
import static backend.FlightRoutes.str;
import static backend.FlightRoutes.toInt;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class TripFlightRoutes {
	static void register(Map<String, Backend.Route> r) {
		// the base's departure airports; extraInfo names the airport the trip flies to
		r.put("photobaseFlightAirport/departureList", c -> {
			List<Object> res = new ArrayList<>();
			Map<String, Object> b = base(c.param("photobaseID"));
			if (b == null) return res;
			for (Object id : (List<Object>) b.get("departureAirportIDs")) res.add(airport(id));
			c.extraInfo.put("arriveAirportCodeInfo", airport(b.get("arriveAirportID")));
			return res;
		});
		// a trip needs a flight with seats out on the departure date and one back on the return date
		r.put("photobaseFlightAirport/checkFlightAirport", c -> {
			LocalDate out = day(c.param("departureDate")), back = day(c.param("arriveDate"));
			String from = c.param("departureAirportCodeID"), to = c.param("arriveAirportCodeID");
			if (out.isBefore(LocalDate.now())) throw new Backend.Fail("出发日期已过，请重新选择");
			if (!back.isAfter(out)) throw new Backend.Fail("返航日期须晚于出发日期");
			if (flights(from, to, out).isEmpty()) throw new Backend.Fail("所选出发日期没有可订的去程航班");
			if (flights(to, from, back).isEmpty()) throw new Backend.Fail("所选返航日期没有可订的返程航班");
			return null;
		});
		// flightType 1: the day's flights out (departure to arrive airport), 2: the flights back
		r.put("photobaseFlightAirport/flightAirportList", c -> {
			String from = c.param("departureAirportCodeID"), to = c.param("arriveAirportCodeID");
			boolean back = "2".equals(c.param("flightType", "1"));
			return map("flightObject", flights(back ? to : from, back ? from : to, day(c.param("date"))));
		});
		// the flight plan of a series order: both legs at the base's airports around the shoot day, for the user's passengers
		r.put("orderDetailFlight/add", c -> {
			Map<String, Object> u = Backend.user(c), b = base(c.param("photobaseID")), item = Backend.find("items", c.param("itemID"));
			Map<String, Object> slot = Backend.find("photobaseDailyCounts", c.param("photobaseDailyCountID"));
			if (item == null || toInt(item.get("airTicketCount")) == 0 || b == null) throw new Backend.Fail("该套系不含机票");
			if (slot == null || !str(slot.get("photobaseID")).equals(str(b.get("photobaseID")))) throw new Backend.Fail("该档期不存在");
			String from = c.param("departureAirportCodeID"), to = c.param("arriveAirportCodeID");
			if (!((List<Object>) b.get("departureAirportIDs")).stream().anyMatch(id -> str(id).equals(from)) || !str(b.get("arriveAirportID")).equals(to))
				throw new Backend.Fail("该基地不支持所选机场");
			LocalDate shoot = day(str(slot.get("photoDay")));
			Map<String, Object> out = leg(from, to, c.param("departureFlightNo"), c.param("departureDateTime")), back = leg(to, from, c.param("arriveFlightNo"), c.param("arriveDateTime"));
			if (!day(str(out.get("fromDateFormat"))).isBefore(shoot) || !day(str(back.get("fromDateFormat"))).isAfter(shoot)) throw new Backend.Fail("行程须包含拍摄日期");
			List<Object> ids = new ArrayList<>();
			for (String id : c.param("passengersIDs", "").split(",")) {
				if (id.isEmpty()) continue;
				Map<String, Object> p = Backend.find("passengers", id);
				if (p == null || !str(p.get("userID")).equals(str(u.get("id")))) throw new Backend.Fail("乘机人不存在");
				ids.add(p.get("id"));
			}
			if (ids.isEmpty()) throw new Backend.Fail("请选择乘机人");
			if (toInt(out.get("restSeatNumberLabel")) < ids.size() || toInt(back.get("restSeatNumberLabel")) < ids.size()) throw new Backend.Fail("航班余票不足");
			Map<String, Object> row = map("id", Backend.nextId("orderDetailFlights"), "userID", u.get("id"), "itemID", item.get("id"), "photobaseID", b.get("photobaseID"),
					"photobaseDailyCountID", slot.get("id"), "photoDate", slot.get("photoDay"), "departureAirportCodeID", toInt(from), "departureFlightNo", out.get("flightNo"),
					"departureDateTime", out.get("fromDateFormat"), "arriveAirportCodeID", toInt(to), "arriveFlightNo", back.get("flightNo"), "arriveDateTime", back.get("fromDateFormat"),
					"passengersIDs", ids, "contactPerson", c.param("contactPerson"), "contactPhone", c.param("contactPhone"), "notes", c.param("notes", ""), "createTime", now());
			Backend.table("orderDetailFlights").add(row);
			return map("id", row.get("id"));
		});
		r.put("passengers/detail", c -> view(mine(c)));
		// an ID card number's birthday and the passenger type its age gives; newborns can't fly yet
		r.put("passengers/getCertificatesIDInfo", c -> {
			LocalDate birth = birth(c.param("certificatesID"));
			int years = Period.between(birth, LocalDate.now()).getYears(), type = years >= 12 ? 1 : years >= 2 ? 2 : 3;
			return map("birthday", birth.toString(), "passengerType", type, "passengerTypeLabel", TYPES[type],
					"passengerTypeError", ChronoUnit.DAYS.between(birth, LocalDate.now()) < 14 ? "出生不满14天的婴儿不能乘机" : "");
		});
		r.put("passengers/add", c -> save(c, null));
		r.put("passengers/update", c -> save(c, mine(c)));
		r.put("passengers/delete", c -> {
			Backend.table("passengers").remove(mine(c));
			return null;
		});
	}

	static Map<String, Object> base(String photobaseID) {
		for (Map<String, Object> b : Backend.table("photobaseFlightAirports")) if (str(b.get("photobaseID")).equals(photobaseID)) return b;
		return null;
	}

	/** The departure airports a base's series fly from. */
	static List<Object> departures(Object photobaseID) {
		Map<String, Object> b = base(str(photobaseID));
		return b == null ? new ArrayList<>() : (List<Object>) b.get("departureAirportIDs");
	}

	static Map<String, Object> airport(Object id) {
		Map<String, Object> a = Backend.find("airports", id);
		return map("id", a.get("id"), "airportName", a.get("airportName"), "code", a.get("code"), "cityName", FlightRoutes.city(a.get("cityCode")).get("shortName"));
	}

	/** The day's flights between two airports that have not left yet and still have seats, as the flight lists show them. */
	static List<Object> flights(String from, String to, LocalDate date) {
		List<Object> res = new ArrayList<>();
		for (Map<String, Object> f : Backend.table("tripFlights")) {
			LocalDateTime dep = date.atTime(LocalTime.parse(str(f.get("departure")))), arr = date.atTime(LocalTime.parse(str(f.get("arrival"))));
			if (arr.isBefore(dep)) arr = arr.plusDays(1);
			int rest = toInt(f.get("seats")) - held(f.get("flightNo"), dep.format(FlightRoutes.TIME));
			if (!str(f.get("fromAirportID")).equals(from) || !str(f.get("toAirportID")).equals(to) || dep.isBefore(LocalDateTime.now()) || rest <= 0) continue;
			long min = ChronoUnit.MINUTES.between(dep, arr);
			res.add(map("flightNo", f.get("flightNo"), "fromAirporttLabel", airport(from).get("airportName"), "toAirporttLabel", airport(to).get("airportName"),
					"fromDateFormat", dep.format(FlightRoutes.TIME), "toDateFormat", arr.format(FlightRoutes.TIME), "airCompanyNameLabel", FlightRoutes.airline(f),
					"recommendedCabinRankDetail", f.get("cabinRankDetail"), "flightDuration", min / 60 + "小时" + min % 60 + "分", "restSeatNumberLabel", rest));
		}
		return res;
	}

	/** The listed flight with that number leaving at that time ("yyyy-MM-dd HH:mm:ss"). */
	static Map<String, Object> leg(String from, String to, String no, String when) throws Backend.Fail {
		for (Object f : flights(from, to, day(when.split(" ")[0])))
			if (((Map<String, Object>) f).get("flightNo").equals(no) && ((Map<String, Object>) f).get("fromDateFormat").equals(when)) return (Map<String, Object>) f;
		throw new Backend.Fail("航班" + no + "不存在或已售完");
	}

	/** Seats of a flight taken by the passengers of the plans made. */
	static int held(Object flightNo, String when) {
		int n = 0;
		for (Map<String, Object> p : Backend.table("orderDetailFlights"))
			if (flightNo.equals(p.get("departureFlightNo")) && when.equals(p.get("departureDateTime")) || flightNo.equals(p.get("arriveFlightNo")) && when.equals(p.get("arriveDateTime")))
				n += ((List<Object>) p.get("passengersIDs")).size();
		return n;
	}

	/** A date as the app sends it: "yyyy-M-d", zero-padded or not, maybe followed by a time. */
	static LocalDate day(String s) throws Backend.Fail {
		try {
			String[] p = s.split(" ")[0].split("-");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (RuntimeException e) {
			throw new Backend.Fail("日期格式错误");
		}
	}

	/** The birthday an 18-character ID card number holds (17 digits, then a digit or X). */
	static LocalDate birth(String id) throws Backend.Fail {
		try {
			LocalDate d = LocalDate.of(Integer.parseInt(id.substring(6, 10)), Integer.parseInt(id.substring(10, 12)), Integer.parseInt(id.substring(12, 14)));
			if (id.matches("\\d{17}[\\dXx]") && !d.isAfter(LocalDate.now())) return d;
		} catch (RuntimeException ignored) {
		}
		throw new Backend.Fail("身份证号码有误，请核对");
	}

	static Map<String, Object> mine(Backend.Call c) throws Backend.Fail {
		return mineById(c, "passengers", c.param("id"), "乘机人不存在");
	}

	static Map<String, Object> view(Map<String, Object> p) {
		Map<String, Object> v = new LinkedHashMap<>(p);
		v.put("passengerTypeLabel", TYPES[toInt(p.get("passengerType"))]);
		v.put("certificatesTypeLabel", CARDS[toInt(p.get("certificatesType"))]);
		return v;
	}

	/** Adds (row null) or changes one of the user's passengers; an ID card's birthday must be the one given. */
	static Object save(Backend.Call c, Map<String, Object> row) throws Backend.Fail {
		Map<String, Object> u = Backend.user(c);
		int type = c.intParam("passengerType", 0), card = c.intParam("certificatesType", 0);
		String no = c.param("certificatesID").trim();
		if (type < 1 || type > 3) throw new Backend.Fail("请选择乘机人类型");
		if (card < 1 || card > 3) throw new Backend.Fail("请选择证件类型");
		LocalDate birthday = day(c.param("birthday"));
		if (card == 1 && !birth(no).equals(birthday)) throw new Backend.Fail("出生日期与身份证号码不符");
		for (Map<String, Object> p : Backend.table("passengers"))
			if (p != row && str(p.get("userID")).equals(str(u.get("id"))) && no.equalsIgnoreCase(str(p.get("certificatesID")))) throw new Backend.Fail("该乘机人已存在");
		if (row == null) {
			row = map("id", Backend.nextId("passengers"), "userID", u.get("id"));
			Backend.table("passengers").add(row);
		}
		row.putAll(map("name", c.param("name"), "passengerType", type, "certificatesType", card, "certificatesID", no, "telephone", c.param("telephone"), "birthday", birthday.toString()));
		return map("id", row.get("id"));
	}
}
