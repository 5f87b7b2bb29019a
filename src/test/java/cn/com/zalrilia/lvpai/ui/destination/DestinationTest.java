package cn.com.zalrilia.lvpai.ui.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.commonactivity.WebViewActivity;
import cn.com.zalrilia.lvpai.ui.customerphoto.CustomerPhotoActivity;
import cn.com.zalrilia.lvpai.ui.customerphoto.CustomerPhotoListActivity;
import cn.com.zalrilia.lvpai.ui.information.InformationDetailActivity;
import cn.com.zalrilia.lvpai.ui.information.InformationListActivity;
import cn.com.zalrilia.lvpai.ui.sites.BaseSiteInfoDetailActivity;
import cn.com.zalrilia.lvpai.ui.sites.BaseSiteInfoListActivity;
import cn.com.zalrilia.lvpai.ui.series.SeriesListActivity;
import cn.com.zalrilia.lvpai.ui.team.TeamListActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

/** Pick a destination, a city's guide and its entries, company news; the first and last opened by promotions. */
public class DestinationTest extends JobTest {
	/**
	 * Starts the screen for a promotion record holding only adType and adValue, then runs the app
	 * for 1.5 s to load it.
	 */
	private void promotion(int adType, String adValue) throws Exception {
		Map<String, Object> ad = new HashMap<>();
		ad.put("adType", adType);
		ad.put("adValue", adValue);
		UIHelper.startActivity(RuntimeEnvironment.getApplication(), ad, false);
		host.run(1500);
	}

	/**
	 * Text of the TextView with this id inside the given view.
	 */
	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The page a WebView shows: the one at the URL it loaded, fetched as it fetches it. */
	private static String page(View w) throws Exception {
		// A status other than 200 fails the test; the body is read whole and decoded as UTF-8.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(shadowOf((WebView) w).getLastLoadedUrl()).openConnection();
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** The city cells a waterfall grid shows. */
	private static int cells(View v) {
		// A visible view with id tv_title counts 1. The children are still walked, so titles
		// nested under a hidden one are counted too.
		int n = v.getId() == R.id.tv_title && v.getVisibility() == View.VISIBLE ? 1 : 0;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += cells(((ViewGroup) v).getChildAt(i));
		return n;
	}

	@Test
	public void pickADestination() throws Exception {
		promotion(19, "");
		SelectDestinationActivity s = await(SelectDestinationActivity.class, 2000);
		AdapterView<?> hot = s.findViewById(R.id.gridViewHotArea), countries = s.findViewById(R.id.gridViewArea);
		assertEquals(6, hot.getCount());
		assertEquals(4, countries.getCount());
		// The second country opens its cities in DestinationActivity; two cells show.
		countries.performItemClick(null, 1, 1);
		host.run(1500);
		DestinationActivity thai = await(DestinationActivity.class, 2000);
		assertEquals(2, cells(thai.findViewById(R.id.mGridview)));
		thai.finish();
		host.run(300);
		EditText search = s.findViewById(R.id.txt_search);
		search.setText("京");
		// The send action runs the search for 京; it opens the same list screen with the two
		// matching cities.
		search.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.run(1500);
		DestinationActivity found = await(DestinationActivity.class, 2000);
		assertEquals(2, cells(found.findViewById(R.id.mGridview)));
		found.finish();
		host.run(300);
		// The second hot area opens its guide directly, 大理.
		hot.performItemClick(null, 1, 1);
		host.run(1500);
		assertEquals("大理", text(await(DestinationDetailActivity.class, 2000).getWindow().getDecorView(), R.id.tv_city));
	}

	@Test
	public void cityGuideAndItsEntries() throws Exception {
		// Opens the guide of city "1", 三亚.
		UIHelper.startActivity(RuntimeEnvironment.getApplication(), DestinationDetailActivity.class, "1");
		host.run(1500);
		DestinationDetailActivity d = await(DestinationDetailActivity.class, 2000);
		View v = d.getWindow().getDecorView();
		assertEquals("三亚", text(v, R.id.tv_city));
		assertEquals("中国", text(v, R.id.tv_country));
		assertEquals("有128位旅友去过", text(v, R.id.tv_count));
		AdapterView<?> grid = d.findViewById(R.id.mGridview);
		assertEquals(6, grid.getCount());
		// Grid entries 0 to 4 each open their own screen, in this order; entry 5 opens nothing,
		// which is checked below.
		Class<?>[] opens = {WebViewActivity.class, BaseSiteInfoListActivity.class, TeamListActivity.class, CustomerPhotoListActivity.class, SeriesListActivity.class};
		for (int i = 0; i < opens.length; i++) {
			grid.performItemClick(null, i, i);
			host.run(1500);
			assertTrue(opens[i].isInstance(host.top()));
			// The first entry's web page must hold the city's guide heading.
			if (i == 0) assertTrue(page(host.top().findViewById(R.id.webView)).contains("<h1>三亚旅拍攻略</h1>"));
			host.top().finish();
			host.run(300);
		}
		grid.performItemClick(null, 5, 5);
		host.run(500);
		assertTrue(host.top() == d);
		// With no user logged in, btn_gone opens LoginActivity instead of counting the visit.
		click(R.id.btn_gone);
		assertTrue(host.top() instanceof LoginActivity);
		host.top().finish();
		host.run(300);
		Login.as(this, "13800000001", "abc123");
		click(R.id.btn_gone);
		// v is the decor view taken before the login, so the count rises from 128 to 129 on the
		// same open screen.
		assertEquals("有129位旅友去过", text(v, R.id.tv_count));

		// a city with a single base opens its detail straight away
		UIHelper.startActivity(RuntimeEnvironment.getApplication(), DestinationDetailActivity.class, "2");
		host.run(1500);
		((AdapterView<?>) await(DestinationDetailActivity.class, 2000).findViewById(R.id.mGridview)).performItemClick(null, 1, 1);
		host.run(1500);
		assertEquals("大理洱海基地", text(await(BaseSiteInfoDetailActivity.class, 2000).getWindow().getDecorView(), R.id.tv_city));

		// a city whose customer photos show as a grid of albums (photoViewType 2)
		UIHelper.startActivity(RuntimeEnvironment.getApplication(), DestinationDetailActivity.class, "3");
		host.run(1500);
		((AdapterView<?>) await(DestinationDetailActivity.class, 2000).findViewById(R.id.mGridview)).performItemClick(null, 3, 3);
		host.run(1500);
		CustomerPhotoActivity albums = await(CustomerPhotoActivity.class, 2000);
		assertEquals(2, ((AdapterView<?>) ((PullToRefreshBase<?>) albums.findViewById(R.id.mGridview)).getRefreshableView()).getCount());
	}

	@Test
	public void companyNewsByCategory() throws Exception {
		// adType 16 with an empty JSON object opens the news list.
		promotion(16, "{}");
		InformationListActivity l = await(InformationListActivity.class, 2000);
		ListView list = (ListView) ((PullToRefreshBase<?>) l.findViewById(R.id.listView)).getRefreshableView();
		// Pull-to-refresh headers are subtracted, so the counts below are rows of news only.
		int header = list.getHeaderViewsCount();
		assertEquals(8, list.getCount() - header);
		// The company category narrows the 8 rows to 2.
		click(R.id.company);
		assertEquals(2, list.getCount() - header);
		// Builds the view of the first news row from the adapter and clicks that view.
		list.getAdapter().getView(header, null, list).performClick();
		host.run(1500);
		View d = await(InformationDetailActivity.class, 2000).getWindow().getDecorView();
		assertEquals("公司动态：第8期", text(d, R.id.title_name));
		assertEquals("公司动态", text(d, R.id.source_text));
		// The detail's WebView page must carry the news body.
		assertTrue(page(d.findViewById(R.id.webView)).contains("公司动态：第8期的正文内容"));
	}
}
