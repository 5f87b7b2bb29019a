package cn.com.zalrilia.lvpai.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.db.IndexCityDataHelper;
import cn.com.zalrilia.lvpai.ui.commonactivity.AreaActivity;
import cn.com.zalrilia.lvpai.ui.destination.DestinationActivity;
import cn.com.zalrilia.lvpai.ui.destination.DestinationDetailActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.ui.series.SeriesListActivity;
import cn.com.zalrilia.lvpai.util.MPullScrollView;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;
import cn.com.zalrilia.lvpai.widget.StaggeredGridView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

/** The home page, its promotions, the city (located or picked), the search box and the country groups. */
public class IndexFragmentTest extends MainJobTest {
	final Application app = RuntimeEnvironment.getApplication();
	MainActivity main;

	MainActivity toMain() throws Exception {
		main = super.toMain();
		host.run(2500);
		return main;
	}

	/** The banners shown, waiting a few seconds at most for the home page's requests to bring the expected number. */
	int banners(int expected) throws Exception {
		ViewPager pager = (ViewPager) main.findViewById(R.id.mAdvViewPager);
		for (int i = 0; i < 40 && (pager.getAdapter() == null || pager.getAdapter().getCount() != expected); i++) host.run(200);
		return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	AdapterView<?> grid(int page) {
		IndexFragment index = (IndexFragment) main.getSupportFragmentManager().findFragmentByTag("home");
		return (AdapterView<?>) index.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.mviewpager + ":" + page).getView().findViewById(R.id.mGridview);
	}

	/** The text a view shows: its visible texts one after the other. */
	static String shown(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += shown(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** A pull on a pull-to-refresh view: down from its top, or up from its end. */
	static void pull(PullToRefreshBase<?> v, boolean down) {
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 1400}, {MotionEvent.ACTION_UP, 1400}})
			v.onTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 200, down ? 100 + e[1] : 1500 - e[1], 0));
	}

	void back() throws Exception {
		host.top().finish();
		host.run(500);
	}

	/** Hands the result of a finished screen to the screen that started it for a result (the Host's part). */
	void result(Activity from, Activity to) {
		ShadowActivity s = shadowOf(from);
		shadowOf(to).receiveResult(from.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	void locateAt(double lat, double lng) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		if (lat == 0) return;
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	@Test
	public void homePageFillsAndPullToRefreshReloads() throws Exception {
		toMain();
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.types_three)).getChildCount());
		for (int id : new int[] {R.id.three_ad_1, R.id.three_ad_2, R.id.three_ad_3, R.id.ll_timer})
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		// 限时购 ends in 3 days: a day is borrowed and the hours start again at 23
		String left = shown(main.findViewById(R.id.time_count));
		assertTrue(left, left.matches("2天23时59分\\d\\d秒"));
		assertEquals(3, banners(3));
		assertEquals(3, ((TabLayout) main.findViewById(R.id.mtablayout)).getTabCount());
		assertEquals(4, grid(0).getAdapter().getCount());
		assertTrue(((AdapterView<?>) main.findViewById(R.id.lv_time)).getAdapter().getCount() > 0);

		Map<String, Object> banner = new LinkedHashMap<>(Backend.table("headerimages").get(0));
		banner.put("photo", "http://api.example/img/banner_new.png");
		Backend.table("headerimages").add(banner);
		MPullScrollView pull = (MPullScrollView) main.findViewById(R.id.mScrollView);
		pull.getRefreshableView().scrollTo(0, 0);
		pull(pull, true);
		host.run(3000);
		assertEquals(4, banners(4));
	}

	@Test
	public void nationalDayLayoutWhenTheServerSaysSo() throws Exception {
		SharedPreferencesUtils.saveString(app, "area", "三亚");
		SharedPreferencesUtils.saveString(app, "areaId", "5");
		toMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nationviews).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_banner).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_timer2).getVisibility());
		// the spike ends in a day: no day left, the hours start again at 23
		String spike = shown(main.findViewById(R.id.ll_timer2).findViewById(R.id.time_count));
		assertTrue(spike, spike.matches("23时59分\\d\\d秒"));
		TextView homeTab = (TextView) ((android.widget.TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(0).findViewById(R.id.tab_title);
		assertEquals("国庆", homeTab.getText().toString());
		main.findViewById(R.id.ll_item_list).performClick();
		host.run(1000);
		assertEquals("1", await(cn.com.zalrilia.lvpai.ui.series.SeriesDetailActivityNew.class, 2000).getIntent().getStringExtra("id"));
	}

	@Test
	public void aBannerAndAMenuIconOpenTheirTargets() throws Exception {
		toMain();
		((ViewGroup) main.findViewById(R.id.mAdvViewPager)).getChildAt(0).performClick();
		assertEquals("1", await(DestinationDetailActivity.class, 2000).getIntent().getStringExtra("id"));
		back();
		((ViewGroup) main.findViewById(R.id.types_three)).getChildAt(0).findViewById(R.id.image).performClick();
		SeriesListActivity list = await(SeriesListActivity.class, 5000);
		assertEquals("{\"photocategory\":\"婚纱礼服\"}", list.getIntent().getStringExtra("adValue"));
		// the wedding series, the five of 婚纱礼服
		AdapterView<?> series = (AdapterView<?>) ((PullToRefreshBase<?>) list.findViewById(R.id.series_gridView)).getRefreshableView();
		for (int i = 0; i < 25 && series.getAdapter().getCount() == 0; i++) host.run(200);
		assertEquals(5, series.getAdapter().getCount());
	}

	@Test
	public void aPositionBecomesTheAreaAndTheHomePageReloads() throws Exception {
		locateAt(39.91, 116.40);
		toMain();
		host.run(2000);
		assertEquals("北京", ((TextView) main.findViewById(R.id.tv_location)).getText().toString());
		assertEquals("1", SharedPreferencesUtils.getString(app, "areaId", ""));
		// the home page asks again for the area, and shows it whole: its menu icons and the area's banners
		for (int i = 0; i < 30 && !"1".equals(Backend.lastCalls.get("headerimage/list").headers.get("areaid")); i++) host.run(200);
		assertEquals("1", Backend.lastCalls.get("headerimage/list").headers.get("areaid"));
		assertEquals(4, banners(4));
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.types_three)).getChildCount());
	}

	@Test
	public void theGeocodeAndAReloadInFlightTogetherEachReachTheirOwnCode() throws Exception {
		toMain();
		assertEquals(3, banners(3));
		locateAt(39.91, 116.40);
		// back on the screen the position is taken and system/geocode asked; a pull to refresh asks for the home page before its reply
		host.stack.get(host.stack.size() - 1).pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		MPullScrollView pullable = (MPullScrollView) main.findViewById(R.id.mScrollView);
		pullable.getRefreshableView().scrollTo(0, 0);
		pull(pullable, true);
		assertTrue(pullable.isRefreshing());
		for (int i = 0; i < 30 && !"北京".contentEquals(((TextView) main.findViewById(R.id.tv_location)).getText()); i++) host.run(200);
		assertEquals("北京", ((TextView) main.findViewById(R.id.tv_location)).getText().toString());
		assertEquals(4, banners(4));
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.types_three)).getChildCount());
	}

	@Test
	public void noPermissionToastsAndNoPositionMeansTheWholeCountry() throws Exception {
		toMain();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("获取定位权限被拒绝", toast());

		locateAt(0, 0);
		host.stack.get(host.stack.size() - 1).pause().resume();
		host.run(1500);
		assertEquals("全国", ((TextView) main.findViewById(R.id.tv_location)).getText().toString());
		assertEquals("0", SharedPreferencesUtils.getString(app, "areaId", ""));
	}

	@Test
	public void aCityPickedInAreaActivityBecomesTheArea() throws Exception {
		toMain();
		click(R.id.ll_location);
		AreaActivity area = await(AreaActivity.class, 2000);
		host.run(1500);
		assertEquals(5, ((AdapterView<?>) area.findViewById(R.id.gv_hotcity)).getAdapter().getCount());
		assertEquals(10, new IndexCityDataHelper(app).query("").size());
		// the letter bar (当前, 热门, A-Z, #) lands on its letter's first city: C, 成都
		View bar = area.findViewById(R.id.cityLetterListView);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, bar.getHeight() * 4.5f / 29, 0));
		host.run(300);
		ListView cities = (ListView) area.findViewById(R.id.mListView);
		assertEquals("成都", ((CityModel) cities.getItemAtPosition(cities.getFirstVisiblePosition())).getCityName());
		((EditText) area.findViewById(R.id.city_search_edittext)).setText("bei");
		host.run(1000);
		AdapterView<?> found = (AdapterView<?>) area.findViewById(R.id.mSearchListView);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		result(area, main);
		host.run(2500);
		assertEquals("北京", ((TextView) main.findViewById(R.id.tv_location)).getText().toString());
		assertEquals("1", SharedPreferencesUtils.getString(app, "areaId", ""));
		assertEquals(4, banners(4));
	}

	@Test
	public void aPositionInNoAreaGivesNoCity() throws Exception {
		locateAt(1.5, 1.5);
		open(AreaActivity.class, null);
		click(R.id.tv_locate_city);
		host.run(1500);
		assertEquals("地区获取为空，请重新尝试！", toast());
		// the label asks to relocate, and a tap locates again
		click(R.id.tv_locate_city);
		host.run(1500);
		assertEquals("地区获取为空，请重新尝试！", toast());
	}

	@Test
	public void theSearchBoxOpensTheSeriesListWithTheKeyword() throws Exception {
		toMain();
		EditText box = (EditText) main.findViewById(R.id.content);
		box.setText("三亚");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("三亚", await(SeriesListActivity.class, 2000).getIntent().getStringExtra("keyword"));
		back();
		box.setText("  ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.run(500);
		assertTrue(host.top() instanceof MainActivity);
		box.setText("\u000B");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入关键字进行搜索!", toast());
		await(SeriesListActivity.class, 2000);
	}

	@Test
	public void aCountryGroupsCityGridAndMore() throws Exception {
		toMain();
		((TabLayout) main.findViewById(R.id.mtablayout)).getTabAt(1).select();
		host.run(1000);
		AdapterView<?> grid = grid(1);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("6", await(DestinationDetailActivity.class, 2000).getIntent().getStringExtra("id"));
		back();
		// 30 more cities of the country: two pages of the list
		for (int i = 0; i < 30; i++) {
			Map<String, Object> city = new LinkedHashMap<>(Backend.find("cities", 6));
			city.put("id", 100 + i);
			city.put("cityName", "泰国城市" + i);
			Backend.table("cities").add(city);
		}
		click(R.id.btn_more_base);
		DestinationActivity more = await(DestinationActivity.class, 2000);
		assertEquals("2", more.getIntent().getStringExtra("id"));
		assertEquals("泰国", more.getIntent().getStringExtra("title"));
		PullToRefreshBase<?> pullable = (PullToRefreshBase<?>) more.findViewById(R.id.mGridview);
		ViewGroup cells = (ViewGroup) ((StaggeredGridView) pullable.getRefreshableView()).getChildAt(0);
		for (int i = 0; i < 25 && cells.getChildCount() != 30; i++) host.run(200);
		assertEquals(30, cells.getChildCount());
		// a pull-up adds page 2 below page 1, and one more (an empty page 3) leaves the list as it was
		for (int page = 2; page <= 3; page++) {
			pullable.getRefreshableView().scrollTo(0, cells.getHeight());
			pull(pullable, false);
			assertTrue(pullable.isRefreshing());
			for (int i = 0; i < 25 && pullable.isRefreshing(); i++) host.run(200);
			assertEquals("" + page, Backend.lastCalls.get("city/list").params.get("page"));
			assertEquals(32, cells.getChildCount());
		}
		cells.getChildAt(31).performClick();
		assertEquals("129", await(DestinationDetailActivity.class, 2000).getIntent().getStringExtra("id"));
	}
}
