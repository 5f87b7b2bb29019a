/*
 * Covers the photo base screens by starting each one with the intent action and extras its real
 * caller sends, then following the links between them. The flows run from a city's base list to a
 * base's detail, with its phone, real-scene photo grid, full-screen viewer and map. The map screen
 * is checked both for route steps from a simulated GPS fix and for the toast shown when no
 * coordinates are given. Customer albums check that praising a photo in the viewer leaves another
 * city's album photos unpraised. A promotion map sent through UIHelper opens a base's sample page,
 * and its photo styles lead back to the base. Robolectric shadows supply the started-intent queue
 * and the device location.
 */
package cn.com.zalrilia.lvpai.ui.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.commonactivity.MapDetailActivity;
import cn.com.zalrilia.lvpai.ui.customerphoto.CustomerPhotoGridActivity;
import cn.com.zalrilia.lvpai.ui.customerphoto.CustomerPhotoListActivity;
import cn.com.zalrilia.lvpai.ui.photographs.PhotosShowActivity;
import cn.com.zalrilia.lvpai.ui.photographs.PhotosShowDetailActivity;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

/** A city's photo bases, a base's detail, its sample photos and customer albums with the viewer, the map; and a base's photo styles. */
public class SitesTest extends JobTest {
	/** Starts a screen with the action and extras its caller sends. */
	private void start(Class<?> cls, Intent i) throws Exception {
		// The target class is set on the caller-built intent, so its action and extras stay as the
		// real caller would send them.
		host.start(i.setClass(RuntimeEnvironment.getApplication(), cls));
		host.run(1500);
	}

	private static AdapterView<?> list(View v) {
		// Each grid and list here lives inside a pull-to-refresh wrapper, and adapter clicks and
		// counts go to its inner view.
		return (AdapterView<?>) ((PullToRefreshBase<?>) v).getRefreshableView();
	}

	private static String text(int id, View in) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** A route step the map screen's list shows: its action, then its road. */
	private String step(int position) {
		// Builds the row straight from the adapter with no convert view, so any position can be
		// read whether or not it is on screen.
		ListView list = (ListView) host.top().findViewById(R.id.mListView);
		View row = list.getAdapter().getView(position, null, list);
		return text(R.id.tv_title, row) + " " + text(R.id.tv_content, row);
	}

	@Test
	public void basesOfACityDetailPhotosAndMap() throws Exception {
		// as the city guide's 影像基地 entry opens it for a city with two bases
		start(BaseSiteInfoListActivity.class, new Intent("team").putExtra("title", "影像基地").putExtra("cityID", "1"));
		AdapterView<?> bases = list(host.top().findViewById(R.id.base_listView));
		// Header and footer views are subtracted so only real bases are counted: two for city 1.
		assertEquals(2, bases.getCount() - ((ListView) bases).getHeaderViewsCount() - ((ListView) bases).getFooterViewsCount());
		// Adapter positions include headers, so header count + 1 is the second base. The row
		// view's own click opens the detail.
		bases.getAdapter().getView(((ListView) bases).getHeaderViewsCount() + 1, null, bases).performClick();
		host.run(1500);
		View d = await(BaseSiteInfoDetailActivity.class, 2000).getWindow().getDecorView();
		assertEquals("三亚海棠湾基地", text(R.id.tv_city, d));
		assertEquals("电话：0898-88880004", text(R.id.tel, d));
		click(R.id.ll_desc);
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_content_str).getVisibility());
		// The detail's embedded map shows the base as its first marker, titled with the address.
		Marker m = ((MapView) d.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0);
		assertEquals("海南省三亚市吉阳区附近", m.getTitle());
		d.findViewById(R.id.ll_phone).performClick();
		// Dialing starts no Robolectric activity, so the intent is read from the application's
		// queue of started intents. The number is taken from the phone text shown above.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0898-88880004", dial.getDataString());

		// the base's real-scene photos, then the full-screen viewer at the tapped photo
		click(R.id.ll_watch);
		AdapterView<?> grid = list(await(CustomerPhotoGridActivity.class, 2000).findViewById(R.id.mGridview));
		assertEquals(3, grid.getCount());
		// Position 1 is the second photo. The viewer gets every photo's title, so index 1 of its
		// titles is the tapped photo.
		grid.performItemClick(null, 1, 1);
		host.run(1500);
		ImagePagerActivity viewer = await(ImagePagerActivity.class, 2000);
		assertEquals("实景4-2", viewer.getIntent().getStringArrayExtra("image_titles")[1]);
		// The viewer and then the grid are closed, so the base detail is on top again before its
		// address row is clicked.
		viewer.finish();
		host.run(300);
		host.top().finish();
		host.run(500);

		// the map: the base's marker with its address, and no map app to hand over to
		click(R.id.ll_address);
		MapDetailActivity map = await(MapDetailActivity.class, 2000);
		m = ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0);
		// On the map screen the marker title is the base name and its address on two lines.
		assertEquals("三亚海棠湾基地\n海南省三亚市吉阳区附近", m.getTitle());
		click(R.id.btn_open);
		// No map app is installed under the test runtime, so handing the route to one only shows a
		// toast.
		assertEquals("您尚未安装高德地图或者百度地图", toast());
	}

	@Test
	public void routeToAPlaceAndNoCoordinates() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(18.25);
		here.setLongitude(109.50);
		here.setTime(System.currentTimeMillis());
		// A simulated GPS fix gives the route a start point. Without it the route could not be
		// planned from the current place.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		// Latitude and longitude are passed as strings under the extras lat and log, along with
		// the destination title.
		start(MapDetailActivity.class, new Intent("route").putExtra("lat", "18.2310").putExtra("log", "109.6440").putExtra("title", "三亚亚龙湾基地"));
		host.run(2500);
		// At least two markers are expected, since a route needs a start and an end, and the step
		// list must be non-empty.
		assertTrue(((MapView) host.top().findViewById(R.id.map)).getMap().getMapScreenMarkers().size() >= 2);
		assertTrue(((ListView) host.top().findViewById(R.id.mListView)).getCount() > 0);
		// bus and walk list their steps in the same list
		click(R.id.btn_bus);
		// Each step reads as its numbered action, a space, then its road.
		assertEquals("1. 乘坐 直达公交", step(0));
		click(R.id.btn_walk);
		assertEquals("1. 直行 无名道路", step(0));

		// An intent with no coordinates makes the map screen show a toast instead of a map.
		start(MapDetailActivity.class, new Intent().putExtra("title", "无坐标"));
		assertEquals("暂无经纬度", toast());
	}

	@Test
	public void customerAlbumsOfACity() throws Exception {
		// a base's real-scene photo praised in the viewer
		Login.as(this, "13800000001", "abc123");
		start(CustomerPhotoGridActivity.class, new Intent("watch").putExtra("photobaseID", "3").putExtra("title", "实景"));
		list(host.top().findViewById(R.id.mGridview)).performItemClick(null, 0, 0);
		host.run(1500);
		ImagePagerActivity viewer = await(ImagePagerActivity.class, 2000);
		viewer.findViewById(R.id.btn_parise).performClick();
		host.run(1500);
		// isPraised holds one flag per photo, and photo 0 turns to "1" after the praise call.
		assertEquals("1", viewer.isPraised[0]);
		viewer.finish();
		host.run(300);
		// as the city guide opens 客片欣赏 when its photoViewType is 1
		start(CustomerPhotoListActivity.class, new Intent().putExtra("cityID", "2").putExtra("typeId", "1").putExtra("title", "客片欣赏"));
		ListView albums = (ListView) list(host.top().findViewById(R.id.base_listView));
		assertEquals(2, albums.getCount() - albums.getHeaderViewsCount() - albums.getFooterViewsCount());
		// Position 1 is passed straight to the list, so it counts header rows as well as albums.
		albums.performItemClick(null, 1, 0);
		host.run(1500);
		CustomerPhotoGridActivity grid = await(CustomerPhotoGridActivity.class, 2000);
		assertEquals("大理客片1", text(R.id.title, grid.getWindow().getDecorView()));
		AdapterView<?> photos = list(grid.findViewById(R.id.mGridview));
		assertEquals(3, photos.getCount());
		// the customer photos are as they were: none praised
		for (int i = 0; i < photos.getCount(); i++) assertEquals("0", String.valueOf(((Map<?, ?>) photos.getItemAtPosition(i)).get("isPraise")));
	}

	@Test
	public void photoStylesOfABase() throws Exception {
		// a promotion whose target is a base's sample page (adType 9)
		Map<String, Object> ad = new HashMap<>();
		ad.put("adType", 9);
		ad.put("adValue", "2");
		ad.put("title", "大理样片");
		// A promotion entry of adType 9 is dispatched to the base's sample page, and no extra is
		// sent beyond the map's fields.
		UIHelper.startActivity(RuntimeEnvironment.getApplication(), ad, false);
		host.run(1500);
		View d = await(BaseSiteDetailActivity.class, 2000).getWindow().getDecorView();
		// The extra run lets the detail's own loading finish before its title is read.
		host.run(1500);
		assertEquals("大理洱海基地", text(R.id.title, d));
		click(R.id.photograph);
		AdapterView<?> shows = list(await(PhotosShowActivity.class, 2000).findViewById(R.id.photo_gridView));
		assertEquals(2, shows.getCount());
		// Position 1 opens the second photo style, whose detail carries the style's title and
		// description.
		shows.performItemClick(null, 1, 1);
		host.run(1500);
		PhotosShowDetailActivity show = await(PhotosShowDetailActivity.class, 2000);
		assertEquals("复古宫廷风格", text(R.id.title, show.getWindow().getDecorView()));
		assertEquals("复古宫廷风格样片一", text(R.id.description, show.getWindow().getDecorView()));
		click("拍摄基地");
		assertEquals("大理洱海基地", text(R.id.tv_city, await(BaseSiteInfoDetailActivity.class, 2000).getWindow().getDecorView()));
	}
}
