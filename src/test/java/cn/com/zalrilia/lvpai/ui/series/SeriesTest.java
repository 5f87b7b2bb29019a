/*
 * Drives the series screens under Robolectric against the in-memory Backend. The series tab is
 * tested with paging by pull-up, sorting, categories and the list layout, and a keyword search
 * with no series shows the empty view. The filter screen is tested with a failed area load, the
 * three-level area lists and price-range checks. Further tests cover the detail texts and share,
 * collecting, the shoot date, DIY products, the cart, and buying with a login in between. Several
 * flows finish an activity and rely on result(), which waits for it to leave the stack and hands
 * its parcelled result intent to the activity beneath, because Robolectric does not deliver
 * results itself.
 */
package cn.com.zalrilia.lvpai.ui.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.ui.commonactivity.DateSelectActivity;
import cn.com.zalrilia.lvpai.ui.main.MainActivity;
import cn.com.zalrilia.lvpai.ui.order.OrderDetailActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/** The series list, its filter, a series' detail and share, its shoot date and DIY products, the cart and the order. */
public class SeriesTest extends JobTest {
	/**
	 * Starts the app, opens the series tab and follows the list through paging, sorting, a
	 * category, the list layout and a search.
	 */
	@Test
	public void listFromTheSeriesTab() throws Exception {
		// hasLoadGuideImage is stored as true before the start, so the start reaches MainActivity
		// within the wait below.
		SharedPreferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "hasLoadGuideImage", true);
		startApp(2000);
		MainActivity main = await(MainActivity.class, 20000);
		((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
		host.run(2000);
		View tab = main.getSupportFragmentManager().findFragmentByTag("item").getView();
		assertEquals("定套餐", ((TextView) tab.findViewById(R.id.title)).getText().toString());
		AbsListView grid = list(tab, R.id.series_gridView);
		// The first page holds 10 series and the category grid offers 9 entries.
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("三亚限时特惠婚纱", name(grid.getAdapter(), 0));
		GridView categories = (GridView) tab.findViewById(R.id.mGridview);
		assertEquals(9, categories.getAdapter().getCount());
		grid.setSelection(9);
		host.run(300);
		// Scrolls in steps of 100 pixels, at most 40 times, until the grid can scroll no further;
		// the pull that follows then starts at the bottom edge.
		for (int i = 0; i < 40 && grid.canScrollList(1); i++) {
			grid.scrollListBy(100);
			host.run(50);
		}
		// An upward drag, since down is false, asks for the next page.
		pull(tab.findViewById(R.id.series_gridView), false);
		// Polls up to 25 × 200 ms, five seconds in all, until the count moves off 10; the second
		// page adds 2.
		for (int i = 0; i < 25 && grid.getAdapter().getCount() == 10; i++) host.run(200);
		assertEquals(12, grid.getAdapter().getCount());
		// Choosing the synthesize sort reloads the list with a different first series.
		tab.findViewById(R.id.synthesize).performClick();
		host.run(1500);
		assertEquals("三亚海景婚纱套系", name(grid.getAdapter(), 0));
		// Category position 6 leaves a single series.
		categories.performItemClick(null, 6, 6);
		host.run(1500);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("厦门亲子拍摄", name(grid.getAdapter(), 0));
		// The layout button swaps the grid for the list view.
		tab.findViewById(R.id.layout).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.series_listView).getVisibility());
		// The single series sits at position 1, counting the list's header, and its detail opens
		// with id 10.
		list(tab, R.id.series_listView).performItemClick(null, 1, 1);
		assertEquals("10", await(SeriesDetailActivityNew.class, 3000).getIntent().getStringExtra("id"));
		// the list layout is remembered; a search with no series shows the empty view
		Activity search = open(SeriesListActivity.class, new Intent().putExtra("keyword", "北京"));
		assertEquals(View.VISIBLE, search.findViewById(R.id.series_listView).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());
		assertEquals("北京", text(search, R.id.title));
	}

	/**
	 * Checks the filter screen: a failed area load, the three area levels, price-range checks, and
	 * the list reloading with the filter result.
	 */
	@Test
	public void filterReloadsTheList() throws Exception {
		Activity a = open(SeriesListActivity.class, new Intent().putExtra("cityID", "1"));
		assertEquals(4, list(a.getWindow().getDecorView(), R.id.series_gridView).getAdapter().getCount());
		// the area list failed to load: 区域 springs back unchecked; reopened after a load, it shows the areas
		Object regions = Backend.data.put("regions", "broken");
		click(R.id.filter);
		FilterActivity f = await(FilterActivity.class, 3000);
		assertEquals("服务器错误", toast());
		click(R.id.area);
		// With no areas loaded, the area button does not stay checked.
		assertFalse(((CompoundButton) f.findViewById(R.id.area)).isChecked());
		Backend.data.put("regions", regions);
		click(R.id.ivbtn_back);
		// Reopening the filter after the restore loads the areas again.
		click(R.id.filter);
		f = await(FilterActivity.class, 3000);
		click(R.id.area);
		ViewGroup pop = (ViewGroup) popup().getContentView();
		((ListView) pop.findViewById(R.id.area_one)).performItemClick(null, 0, 0);
		((ListView) pop.findViewById(R.id.area_two)).performItemClick(null, 1, 1);
		((ListView) pop.findViewById(R.id.area_three)).performItemClick(null, 2, 2);
		assertEquals("天涯区", ((TextView) f.findViewById(R.id.area)).getText().toString());
		click(R.id.more);
		pop = (ViewGroup) popup().getContentView();
		// outer and then coustom switch the price popup to custom input, which must then be filled
		// in.
		pop.findViewById(R.id.outer).performClick();
		pop.findViewById(R.id.coustom).performClick();
		pop.findViewById(R.id.sure).performClick();
		assertEquals("请输入价格", toast());
		((TextView) pop.findViewById(R.id.first_price)).setText("3000");
		((TextView) pop.findViewById(R.id.last_price)).setText("2000");
		pop.findViewById(R.id.sure).performClick();
		// A lower bound above the upper bound is refused.
		assertEquals("输入价格区间有误", toast());
		((TextView) pop.findViewById(R.id.first_price)).setText("2000");
		((TextView) pop.findViewById(R.id.last_price)).setText("2800");
		pop.findViewById(R.id.sure).performClick();
		// A valid range closes the popup.
		assertTrue(!popup().isShowing());
		click(R.id.btn_sure);
		// The filter finishes on btn_sure, and result() hands its intent back to the list, which
		// reloads.
		result(f);
		AbsListView grid = list(a.getWindow().getDecorView(), R.id.series_gridView);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("三亚限时特惠婚纱", name(grid.getAdapter(), 0));
	}

	/** Reopened, the filter returns the type it shows along with a price set alone. */
	@Test
	public void aReopenedFilterKeepsTheTypeItShows() throws Exception {
		Activity a = open(SeriesListActivity.class, new Intent().putExtra("cityID", "1"));
		click(R.id.filter);
		FilterActivity f = await(FilterActivity.class, 3000);
		click(R.id.type);
		((ListView) popup().getContentView().findViewById(R.id.type)).performItemClick(null, 1, 1);
		click(R.id.btn_sure);
		result(f);
		assertEquals(2, list(a.getWindow().getDecorView(), R.id.series_gridView).getAdapter().getCount());
		click(R.id.filter);
		f = await(FilterActivity.class, 3000);
		// The reopened filter shows the earlier type.
		assertEquals("婚纱礼服", text(f, R.id.type));
		click(R.id.more);
		ViewGroup pop = (ViewGroup) popup().getContentView();
		// The first fixed price option alone, with no new type tap.
		pop.findViewById(R.id.first).performClick();
		pop.findViewById(R.id.sure).performClick();
		click(R.id.btn_sure);
		result(f);
		AbsListView grid = list(a.getWindow().getDecorView(), R.id.series_gridView);
		// Only one series is left, so the type was sent along with the price.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("三亚限时特惠婚纱", name(grid.getAdapter(), 0));
	}

	/**
	 * Checks the detail texts for the first 三亚 result, then share, then that a series with air
	 * tickets hides the cart button.
	 */
	@Test
	public void detailAndShare() throws Exception {
		Activity a = open(SeriesListActivity.class, new Intent().putExtra("keyword", "三亚"));
		AbsListView grid = list(a.getWindow().getDecorView(), R.id.series_gridView);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		SeriesDetailActivityNew d = await(SeriesDetailActivityNew.class, 3000);
		host.run(1000);
		assertEquals("三亚限时特惠婚纱", text(d, R.id.name));
		assertEquals("￥2599", text(d, R.id.price));
		assertEquals("￥4999", text(d, R.id.priceOriginal));
		assertEquals("302人付款", text(d, R.id.sellcount));
		assertEquals("三亚亚龙湾基地", text(d, R.id.store_name));
		assertEquals("海南省", text(d, R.id.area));
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_timer).getVisibility());
		// The detail pager holds three pages.
		assertEquals(3, ((android.support.v4.view.ViewPager) d.findViewById(R.id.id_stickynavlayout_viewpager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, d.findViewById(R.id.shopping).getVisibility());
		// Presets a result for the WEIXIN platform before the share tap, so the tap reports
		// success.
		UMShareAPI.setShareResult(SHARE_MEDIA.WEIXIN, null);
		click(R.id.ivbtn_share);
		assertEquals("分享成功啦", toast());
		// a series with air tickets is not sold through the cart
		Activity air = open(SeriesDetailActivityNew.class, new Intent().putExtra("id", "8"));
		host.run(1000);
		assertEquals(View.GONE, air.findViewById(R.id.shopping).getVisibility());
		assertEquals("（3个可选城市）", text(air, R.id.tv_date_str));
	}

	/**
	 * Collecting is kept on the server side: a second detail screen for the same series opens
	 * already selected.
	 */
	@Test
	public void collectShowsOnTheButton() throws Exception {
		Login.as(this, "13800000001", "abc123");
		Activity d = open(SeriesDetailActivityNew.class, new Intent().putExtra("id", "2"));
		assertFalse(d.findViewById(R.id.btn_fav).isSelected());
		click(R.id.btn_fav);
		assertEquals("收藏成功", toast());
		assertTrue(d.findViewById(R.id.btn_fav).isSelected());
		// opened again, the series shows as collected; a tap un-collects it
		d = open(SeriesDetailActivityNew.class, new Intent().putExtra("id", "2"));
		assertTrue(d.findViewById(R.id.btn_fav).isSelected());
		click(R.id.btn_fav);
		assertEquals("已取消收藏", toast());
		assertFalse(d.findViewById(R.id.btn_fav).isSelected());
	}

	/**
	 * A shoot date can be chosen only after a payment type; cancelling on series 8 leaves the
	 * detail unchanged.
	 */
	@Test
	public void shootDate() throws Exception {
		SeriesDetailActivityNew d = (SeriesDetailActivityNew) open(SeriesDetailActivityNew.class, new Intent().putExtra("id", "1"));
		host.run(1000);
		click(R.id.rl_date_select);
		assertEquals("请先选择付款类型", toast());
		// Tapping the date row without a payment type left the payment popup showing, so pay does
		// not open it again.
		pay(d, 0, false);
		assertEquals("已选付款类型：全款 3999元", text(d, R.id.tv_paytype_select));
		click(R.id.rl_date_select);
		DateSelectActivity s = await(DateSelectActivity.class, 3000);
		host.run(1000);
		click(R.id.commit);
		// Confirming without a day only toasts.
		assertEquals("请选择预约日期", toast());
		int today = Calendar.getInstance().get(Calendar.DATE);
		GridView days = (GridView) s.findViewById(R.id.gridview);
		// Today's cell is found by its unpadded day number and clicked through a freshly built
		// view.
		for (int i = 0; i < days.getAdapter().getCount(); i++)
			if (String.valueOf(today).equals(days.getAdapter().getItem(i)))
				days.getAdapter().getView(i, null, days).findViewById(R.id.ll_item).performClick();
		click(R.id.commit);
		await(SeriesDetailActivityNew.class, 3000);
		Calendar c = Calendar.getInstance();
		// The shown date is unpadded, for example year-3-5.
		assertEquals("已选档期：" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + today, text(d, R.id.tv_date_select));
		// 取消 on a series with air tickets and no flight plan yet leaves the series as it was
		Activity air = open(SeriesDetailActivityNew.class, new Intent().putExtra("id", "8"));
		pay(air, 0, true);
		click(R.id.rl_date_select);
		await(DateSelectActivity.class, 3000);
		click(R.id.btn_cancel);
		// Cancel returns to the same detail instance instead of opening a new one.
		assertSame(air, await(SeriesDetailActivityNew.class, 3000));
		assertEquals("选择：档期 行程 ", text(air, R.id.tv_date_select));
	}

	/**
	 * The product row appears only with payment row 2. Ticking one product in each product
	 * fragment gives two items and a price total, and the choice comes back when the screen is
	 * reopened.
	 */
	@Test
	public void diyProducts() throws Exception {
		SeriesDetailActivityNew d = (SeriesDetailActivityNew) open(SeriesDetailActivityNew.class, new Intent().putExtra("id", "1"));
		host.run(1000);
		assertEquals(View.GONE, d.findViewById(R.id.rl_pro_select).getVisibility());
		pay(d, 2, true);
		click(R.id.rl_pro_select);
		DiyProductActivity p = await(DiyProductActivity.class, 3000);
		host.run(1000);
		// Only the two product fragment types hold product lists; any other fragment is skipped.
		for (Fragment f : p.getSupportFragmentManager().getFragments()) {
			if (!(f instanceof DiyProductFragment || f instanceof DiyProductFragmentFrame)) continue;
			ListView l = (ListView) ((PullToRefreshBase<?>) f.getView().findViewById(R.id.mListView)).getRefreshableView();
			l.getAdapter().getView(1, null, l).findViewById(R.id.chkSel).performClick(); // row 0: the list's pull header
		}
		assertEquals("2", text(p, R.id.tv_totalcount));
		assertEquals("558.0", text(p, R.id.tv_totalprice));
		click(R.id.btn_ok);
		result(p);
		assertEquals("已选 2 件，共计 558.0 元", text(d, R.id.tv_pro_select));
		// The series total now includes the 558.0 of the chosen products.
		assertEquals("￥ 5157.0", text(d, R.id.total_price));
		// opened again, it returns the same choice
		click(R.id.rl_pro_select);
		p = await(DiyProductActivity.class, 3000);
		host.run(1000);
		click(R.id.btn_ok);
		// The reopened screen returns the earlier selection without any new taps.
		assertEquals("1", shadowOf(p).getResultIntent().getStringExtra("selectedIdsAlbum"));
		assertEquals("2", shadowOf(p).getResultIntent().getStringExtra("selectedcount"));
	}

	/**
	 * Adds series 2 to the cart and checks the stored row, which records payment type 2 for popup
	 * row 1.
	 */
	@Test
	public void cart() throws Exception {
		Login.as(this, "13800000001", "abc123");
		SeriesDetailActivityNew d = (SeriesDetailActivityNew) open(SeriesDetailActivityNew.class, new Intent().putExtra("id", "2"));
		host.run(1000);
		click(R.id.shopping);
		assertEquals("请选择付款类型！", toast());
		// The shopping tap without a payment type left the popup showing, so it is not opened
		// again.
		pay(d, 1, false);
		click(R.id.shopping);
		assertEquals("加入购物车成功", toast());
		// The newest cart row is the last one in the table.
		Map<String, Object> row = Backend.table("cartItems").get(Backend.table("cartItems").size() - 1);
		assertEquals(1, row.get("userID"));
		assertEquals(2, row.get("itemID"));
		assertEquals(2, row.get("paymentType"));
		assertEquals(800L, row.get("totalPrice"));
	}

	/**
	 * Buying while logged out goes through login, then creates an order; the call button dials the
	 * order's service number; series 8 stops at the flight-plan toast.
	 */
	@Test
	public void buyAfterLogin() throws Exception {
		SeriesDetailActivityNew d = (SeriesDetailActivityNew) open(SeriesDetailActivityNew.class, new Intent().putExtra("id", "3"));
		host.run(1000);
		pay(d, 0, true);
		click(R.id.buy);
		LoginActivity login = await(LoginActivity.class, 3000);
		type(R.id.tel, "13800000001");
		type(R.id.pword, "abc123");
		button(login.getWindow().getDecorView(), "登录").performClick();
		// result() hands the login's outcome back to the detail, which goes on to create the
		// order.
		result(login);
		OrderDetailActivity o = await(OrderDetailActivity.class, 5000);
		Map<String, Object> order = Backend.find("orderDetails", o.getIntent().getStringExtra("id"));
		assertEquals(1, order.get("userID"));
		assertEquals(3, order.get("itemID"));
		assertEquals(21, order.get("orderStatus"));
		assertEquals("1999.00", order.get("sumPrice"));
		assertNotNull(o.getIntent().getStringExtra("msg"));
		// 联系客服 dials the service number of the order, not the buyer's own
		for (int i = 0; i < 25 && o.findViewById(R.id.tv_call).getTag() == null; i++) host.run(200);
		o.findViewById(R.id.tv_call).performClick();
		// The dial intent is the next activity Robolectric recorded as started.
		assertEquals("tel:0898-88880001", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getDataString());
		// a series with air tickets needs its flight plan first
		Activity air = open(SeriesDetailActivityNew.class, new Intent().putExtra("id", "8"));
		host.run(1000);
		pay(air, 0, true);
		click(R.id.buy);
		assertEquals("选择：档期 行程", toast());
	}

	/**
	 * Each of the cart, collect and buy buttons opens login when logged out and carries on with
	 * its own action after login.
	 */
	@Test
	public void afterTheLoginTheButtonGoesOn() throws Exception {
		// The order count taken first proves that the air-ticket buy at the end creates no order.
		int orders = Backend.table("orderDetails").size();
		// 加入购物车: the series goes to the cart
		SeriesDetailActivityNew d = (SeriesDetailActivityNew) open(SeriesDetailActivityNew.class, new Intent().putExtra("id", "2"));
		pay(d, 1, true);
		click(R.id.shopping);
		logIn();
		assertEquals("加入购物车成功", toast());
		assertEquals(2, Backend.table("cartItems").get(Backend.table("cartItems").size() - 1).get("itemID"));
		// 收藏: the series is collected
		UserInfoUtils.clearUserInfo(d);
		click(R.id.btn_fav);
		logIn();
		assertEquals("收藏成功", toast());
		// After collecting, the detail stays on top; nothing else was opened.
		assertSame(d, host.top());
		// 立即购买 on a series with air tickets: the flight plan is asked for first
		UserInfoUtils.clearUserInfo(d);
		Activity air = open(SeriesDetailActivityNew.class, new Intent().putExtra("id", "8"));
		pay(air, 0, true);
		click(R.id.buy);
		logIn();
		assertEquals("选择：档期 行程", toast());
		assertEquals(orders, Backend.table("orderDetails").size());
	}

	/** Logs in on the LoginActivity a button opened and hands its result back. */
	void logIn() throws Exception {
		// Each step relies on the button having just opened LoginActivity, and result() then hands
		// its outcome back to that button's activity.
		LoginActivity login = await(LoginActivity.class, 3000);
		type(R.id.tel, "13800000001");
		type(R.id.pword, "abc123");
		button(login.getWindow().getDecorView(), "登录").performClick();
		result(login);
	}

	/** Picks the payment type at the given row of the payment popup (opening it first, or already open) and confirms it. */
	void pay(Activity d, int row, boolean open) throws Exception {
		if (open) click(R.id.rl_paytype_select);
		// Payment rows have view ids 100 + row, so row 2 is id 100 + 2 = 102.
		d.findViewById(100 + row).performClick();
		click(R.id.btn_ok);
	}

	/** Runs until the activity has finished, then gives its result (through a Parcel) to the activity it returned to, as Android does. */
	void result(Activity a) throws Exception {
		// Waits up to 25 × 200 ms until the activity has left the stack.
		for (int i = 0; i < 25 && host.stack.stream().anyMatch(c -> c.get() == a); i++) host.run(200);
		Intent data = shadowOf(a).getResultIntent();
		if (data != null) {
			// Writing the intent to a Parcel and reading it back marshals its extras as a real
			// delivery would, so Parcelable extras must round-trip correctly.
			Parcel p = Parcel.obtain();
			data.writeToParcel(p, 0);
			p.setDataPosition(0);
			data = Intent.CREATOR.createFromParcel(p);
		}
		// The activity now on top is the one the finished activity returned to.
		shadowOf(host.top()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), data);
		host.run(1500);
	}

	PopupWindow popup() {
		// The popup most recently shown in the application, whichever screen opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	void pull(View v, boolean down) throws Exception {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		// Sends one down event at the centre, then moves at offsets of 40, 240, 440 and 640
		// pixels, then lifts at 640; down chooses whether the drag goes toward the bottom or the
		// top.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int dy = 40; dy <= 640; dy += 200)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, down ? y + dy : y - dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, down ? y + 640 : y - 640, 0));
		// Gives the refresh load time to finish.
		host.run(2000);
	}

	static View button(View v, String text) {
		// getText is a CharSequence, so contentEquals compares the text without converting it; the
		// first matching Button depth-first wins, or null if none.
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = button(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static AbsListView list(View v, int id) {
		// Unwraps a pull-to-refresh view to the grid or list inside it, both of which are
		// AbsListView.
		return (AbsListView) ((PullToRefreshBase<?>) v.findViewById(id)).getRefreshableView();
	}

	@SuppressWarnings("unchecked")
	static String name(Adapter a, int i) {
		// Adapter items are maps from the backend; a missing itemName gives the string "null".
		return String.valueOf(((Map<String, Object>) a.getItem(i)).get("itemName"));
	}
}
