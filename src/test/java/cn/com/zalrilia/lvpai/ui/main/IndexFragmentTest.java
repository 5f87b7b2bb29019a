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
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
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
import cn.com.zalrilia.lvpai.ui.series.SeriesListActivity;
import cn.com.zalrilia.lvpai.util.MPullScrollView;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;

/** Jobs 3-8: the home page, its promotions, the city (located or picked), the search box and the country groups. */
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
		assertEquals(3, banners(3));
		assertEquals(3, ((TabLayout) main.findViewById(R.id.mtablayout)).getTabCount());
		assertEquals(4, grid(0).getAdapter().getCount());
		assertTrue(((AdapterView<?>) main.findViewById(R.id.lv_time)).getAdapter().getCount() > 0);

		Map<String, Object> banner = new LinkedHashMap<>(Backend.table("headerimages").get(0));
		banner.put("photo", "http://api.example/img/banner_new.png");
		Backend.table("headerimages").add(banner);
		MPullScrollView pull = (MPullScrollView) main.findViewById(R.id.mScrollView);
		pull.getRefreshableView().scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 160}, {MotionEvent.ACTION_MOVE, 1500}, {MotionEvent.ACTION_UP, 1500}})
			pull.onTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 200, e[1], 0));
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
		SeriesListActivity list = await(SeriesListActivity.class, 2000);
		assertEquals("{\"photocategory\":\"1\"}", list.getIntent().getStringExtra("adValue"));
	}

	@Test
	public void aPositionBecomesTheAreaAndTheHomePageReloads() throws Exception {
		locateAt(39.91, 116.40);
		toMain();
		host.run(2000);
		assertEquals("北京", ((TextView) main.findViewById(R.id.tv_location)).getText().toString());
		assertEquals("1", SharedPreferencesUtils.getString(app, "areaId", ""));
		// the home page asks again for the area (its requests share one listener with the geocode, so which reply the screen shows last is a race)
		for (int i = 0; i < 30 && !"1".equals(Backend.lastCalls.get("headerimage/list").headers.get("areaid")); i++) host.run(200);
		assertEquals("1", Backend.lastCalls.get("headerimage/list").headers.get("areaid"));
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
		click(R.id.tv_locate_city);
		assertEquals("城市数据获取为空", toast());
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
		click(R.id.btn_more_base);
		DestinationActivity more = await(DestinationActivity.class, 2000);
		assertEquals("2", more.getIntent().getStringExtra("id"));
		assertEquals("泰国", more.getIntent().getStringExtra("title"));
	}
}
