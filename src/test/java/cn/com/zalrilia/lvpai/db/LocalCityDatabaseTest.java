/*
 * Checks the three local lookup tables the way the app's city and airport screens use them, under
 * the app's own runner. Each test builds a helper on the application context, fills it from parsed
 * JSON or raw maps, then compares query results. Home cities must be replaced by a second reset
 * and found by name or letters, flight cities filtered by type and found by code, and airports
 * found by code or city and emptied by reset.
 */
package cn.com.zalrilia.lvpai.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.zalrilia.lvpai.AppRunner;
import cn.com.zalrilia.lvpai.bean.Airport;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;

/** The local city and airport tables, reset, filled and searched as AreaActivity, TicketCityActivity and PlaneAirportActivity do. */
@RunWith(AppRunner.class)
public class LocalCityDatabaseTest {
	final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void homeCitiesAreReplacedAndSearchedByNameOrLetters() throws Exception {
		IndexCityDataHelper db = new IndexCityDataHelper(context);
		// This first set holds only 旧城, so its absence from the later queries shows that reset
		// replaces the table rather than adding to it.
		db.reset(new CityModel().parseJsonToListIndex(new JSONArray("[{\"id\":9,\"cityName\":\"旧城\",\"shortName\":\"JC\",\"englishName\":\"jiucheng\"}]")));
		// 某地 has empty short and English names, so it appears in the empty query but in neither
		// search below.
		db.reset(new CityModel().parseJsonToListIndex(new JSONArray("[{\"id\":2,\"cityName\":\"上海\",\"shortName\":\"SH\",\"englishName\":\"shanghai\"},"
				+ "{\"id\":1,\"cityName\":\"北京\",\"shortName\":\"BJ\",\"englishName\":\"beijing\"},{\"id\":3,\"cityName\":\"某地\",\"shortName\":\"\",\"englishName\":\"\"}]")));
		// The empty query returns every city, and in the order 北京, 上海, 某地 rather than the inserted
		// order with 上海 first.
		assertEquals(Arrays.asList("北京", "上海", "某地"), names(db.query("")));
		// Lower-case "sh" finds 上海, whose short name is "SH", and not 某地 with its empty letters.
		assertEquals(Arrays.asList("上海"), names(db.query("sh")));
		assertEquals(Arrays.asList("北京"), names(db.query("北")));
	}

	@Test
	public void flightCitiesKeepTheirTypeAndAreSearchedByCode() throws Exception {
		PlaneCityDataHelper db = new PlaneCityDataHelper(context);
		db.reset(new CityModel().parseJsonToList(new JSONArray("[{\"id\":1,\"code\":\"PEK\",\"shortName\":\"北京\",\"englishName\":\"beijing\",\"cityType\":\"1\"},"
				+ "{\"id\":2,\"code\":\"HKG\",\"shortName\":\"香港\",\"englishName\":\"hongkong\",\"cityType\":\"2\"}]")));
		// With type 1 only PEK, whose cityType is "1", comes back; 香港 with type "2" is left out.
		List<CityModel> domestic = db.query("", 1);
		assertEquals(1, domestic.size());
		assertEquals("PEK", domestic.get(0).getCode());
		// Type 0 still returns 香港, and lower-case "hkg" matches its code HKG.
		assertEquals("香港", db.query("hkg", 0).get(0).getShortName());
	}

	@Test
	public void airportsAreClearedAndSearchedByCodeOrCity() {
		AirportDataHelper db = new AirportDataHelper(context);
		db.insert(new Airport().parseData(new ArrayList<>(Arrays.asList(airport(1, "首都国际机场", "PEK", "北京"), airport(2, "虹桥国际机场", "SHA", "上海")))));
		assertEquals("首都国际机场", db.query("PEK").get(0).getAirportName());
		assertEquals("虹桥国际机场", db.query("上海").get(0).getAirportName());
		// After reset even the empty query finds nothing.
		db.reset();
		assertTrue(db.query("").isEmpty());
	}

	/**
	 * One raw airport record, keyed as Airport.parseData reads it here.
	 */
	static Map<String, Object> airport(int id, String name, String code, String city) {
		Map<String, Object> m = new HashMap<>();
		m.put("id", id);
		m.put("airportName", name);
		m.put("code", code);
		m.put("cityName", city);
		return m;
	}

	/**
	 * City names in result order, so a whole result can be compared with one list.
	 */
	static List<String> names(List<CityModel> list) {
		List<String> out = new ArrayList<>();
		for (CityModel c : list) out.add(c.getCityName());
		return out;
	}
}
