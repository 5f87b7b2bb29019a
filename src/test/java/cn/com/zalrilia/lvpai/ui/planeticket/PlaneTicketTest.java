/*
 * Tests the domestic flight screens: searching with the city and calendar pickers, choosing
 * flights and fares, creating an order, the orders lists and their paging, paying, and changing or
 * refunding a ticket. Pickers and choosers answer through result(), which runs the click that
 * finishes the top screen and hands its result to the activity below it in host.stack. Rows are
 * taken from the list under mListView (plain, inside a pull-to-refresh view, or the calendar's
 * lv_calendar) by calling the adapter's getView directly, so rows outside the screen can be
 * reached too. Expected dates come from day and week, which count from today, so the checks follow
 * the date of the run.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.IndexImagePagerAdapter;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.Day;
import cn.com.zalrilia.lvpai.ui.planeticket.changeorder.ChangeOrderDetailActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.ui.planeticket.passenger.PassengerListActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.refundorder.RefundOrderDetailActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;

/** The stand-alone domestic flight screens, started from the host by an explicit intent. */
public class PlaneTicketTest extends JobTest {
	@Test
	public void searchOneWayFromTheMainScreen() throws Exception {
		// a city for each letter, so that the A-Z list scrolls
		for (char l = 'a'; l <= 'z'; l++)
			Backend.table("flightCities").add(new HashMap<>(Map.of("id", 100 + l, "code", "Q" + l + l, "shortName", "城" + l, "englishName", l + "cheng",
					"cityType", 1, "hotType", 1, "createTime", "2026-06-01 10:00:00")));
		open(PlaneTicketMainActivity.class, null);
		assertEquals("北京", text(R.id.tv_start_location));
		assertEquals("三亚", text(R.id.tv_end_location));
		// the default departure is tomorrow, labelled 明天 also across a month's end
		assertEquals("明天", text(R.id.tv_starttime_str));
		// The banner pager holds two images.
		assertEquals(2, ((IndexImagePagerAdapter) ((ViewPager) host.top().findViewById(R.id.view_pager)).getAdapter()).getImageIdList().size());
		click(R.id.btn_search);
		await(ScheduleActivity.class, 3000);
		assertEquals("共3条", text(R.id.title_bottom));
		host.top().finish();
		host.run(300);
		// the round-trip tab searches a round trip, back on the departure day while no return day is picked
		click(R.id.btn_double);
		click(R.id.btn_search);
		ScheduleActivity go = await(ScheduleActivity.class, 3000);
		assertEquals("第1步：选去程", text(R.id.title_top));
		// With no return day picked, the round-trip search sends the departure day as the return
		// day too.
		assertEquals(go.getIntent().getStringExtra("START_TIME"), go.getIntent().getStringExtra("END_TIME"));
		go.finish();
		host.run(300);
		// the departure city found in the local city table: the same city as the arrival is refused
		click(R.id.tv_start_location);
		TicketCityActivity city = await(TicketCityActivity.class, 3000);
		// the server's list comes by letter, each letter heading one block; the letter bar lands on its first city, past the hot-city header
		ListView all = (ListView) city.findViewById(R.id.public_allcity_list);
		// Waits at most 20 × 200 ms = 4 s for the server's list, with the added cities, to pass 30
		// rows.
		for (int i = 0; i < 20 && all.getCount() < 30; i++) host.run(200);
		String letters = "";
		// Joins the sort letter of each row after the headers; the next line then checks that this
		// string equals its own sorted copy, that is, that the rows come grouped by letter in
		// order.
		for (int i = all.getHeaderViewsCount(); i < all.getCount(); i++) letters += ((CityModel) all.getAdapter().getItem(i)).getSortName();
		assertEquals(letters.chars().sorted().collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString(), letters);
		View bar = city.findViewById(R.id.cityLetterListView);
		long t = SystemClock.uptimeMillis();
		// Touches the middle of slot 19, counted from zero, of 28 equal slots in the letter bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 19.5f / 28, 0));
		host.run(300);
		assertEquals("上海", ((CityModel) all.getAdapter().getItem(all.getFirstVisiblePosition())).getShortName());
		type(R.id.city_search_edittext, "sanya");
		host.run(1000);
		ListView found = (ListView) city.findViewById(R.id.mListView);
		assertEquals(1, found.getCount());
		result(() -> found.performItemClick(null, 0, 0));
		assertEquals("三亚", text(R.id.tv_start_location));
		click(R.id.btn_search);
		// After the search picks 三亚 as departure, it matches the arrival, so searching is refused.
		assertEquals("出发城市和到达城市不能相同，请选择其他城市", toast());
		// reopened, the picker lists and searches the stored table
		click(R.id.tv_end_location);
		ListView again = (ListView) await(TicketCityActivity.class, 3000).findViewById(R.id.public_allcity_list);
		for (int i = 0; i < 20 && again.getCount() < 30; i++) host.run(200);
		type(R.id.city_search_edittext, "shanghai");
		host.run(1000);
		ListView shanghai = (ListView) host.top().findViewById(R.id.mListView);
		result(() -> shanghai.performItemClick(null, 0, 0));
		assertEquals("上海", text(R.id.tv_end_location));
	}

	@Test
	public void searchRoundTripWithCitiesAndReturnDate() throws Exception {
		open(PlaneTicketActivity.class, null);
		assertEquals(week(0), text(R.id.tv_starttime_str));
		assertEquals(week(0), text(R.id.tv_endtime_str));
		click(R.id.btn_double);
		click(R.id.btn_search);
		assertEquals("请选择出发城市", toast());
		pickCity(R.id.tv_start_location, "北京");
		click(R.id.btn_search);
		assertEquals("请选择到达城市", toast());
		pickCity(R.id.tv_end_location, "三亚");
		pickDate(R.id.ll_begin_date, 3);
		pickDate(R.id.ll_back_date, 1);
		click(R.id.btn_search);
		// A return 1 day out against a departure 3 days out is refused.
		assertEquals("请选择正确的返航日期", toast());
		// back on today's day of a later month: that day's weekday (not 今天); a new departure day recounts the trip
		LocalDate today = LocalDate.now(), later = today.plusMonths(today.plusMonths(1).getDayOfMonth() == today.getDayOfMonth() ? 1 : 2);
		int days = (int) ChronoUnit.DAYS.between(today, later);
		pickDate(R.id.ll_back_date, days);
		assertEquals(week(days), text(R.id.tv_endtime_str));
		pickDate(R.id.ll_begin_date, 2);
		// The count includes both ends: a departure 2 days out and a return 31 days out gives 30天.
		assertEquals((days - 1) + "天", text(R.id.tv_alldays));
		click(R.id.btn_search);
		ScheduleActivity go = await(ScheduleActivity.class, 3000);
		assertEquals("第1步：选去程", text(R.id.title_top));
		// Opens flight 0 and takes its cabin 1, which goes on to the return-flight schedule.
		cabin(go, 0, 1);
		ScheduleBackActivity back = await(ScheduleBackActivity.class, 3000);
		assertEquals(2, rows(back));
		// the return flights are those of the return day
		assertEquals(day(days, "yyyy-MM-dd"), Backend.lastCalls.get("flightDomestic/ticketList").params.get("fromDate"));
		cabin(back, 1, 0);
		await(ScheduleDetailActivity.class, 3000);
		// back on the return flights, a refresh that finds none empties the list on screen
		host.top().finish();
		host.run(300);
		Backend.table("flights").clear();
		pull(back, false);
		ListView shown = list(back);
		// Only the header and footer rows are still attached.
		assertEquals(shown.getHeaderViewsCount() + shown.getFooterViewsCount(), shown.getChildCount());
	}

	@Test
	public void pickAFareAndCreateTheOrder() throws Exception {
		// A one-way search from flightCities row 0 to row 3, departing tomorrow, with the date in
		// both of the formats the schedule reads.
		Intent search = new Intent("SINGLE").putExtra("START_POINT", new CityModel(Backend.table("flightCities").get(0)))
				.putExtra("END_POINT", new CityModel(Backend.table("flightCities").get(3))).putExtra("START_TIME", day(1, "yyyy-MM-dd"))
				.putExtra("START_TIME_STR", day(1, "yyyy-MM-dd E"));
		host.start(search.setClass(RuntimeEnvironment.getApplication(), ScheduleActivity.class));
		host.run(1500);
		cabin(host.top(), 1, 0);
		ScheduleDetailActivity detail = await(ScheduleDetailActivity.class, 3000);
		assertEquals(1, rows(detail));
		click(R.id.btn_order);
		// Ordering while logged out goes to the login screen once the dialog is confirmed.
		confirm();
		assertTrue(host.top() instanceof LoginActivity);
		host.top().finish();
		host.run(300);
		Login.as(this, "13800000001", "abc123");
		click(R.id.btn_order);
		assertEquals("请选择报价", toast());
		// Selects the first quote; without a selection ordering is refused.
		tap(row(detail, 0).findViewById(R.id.rl_parent));
		click(R.id.btn_order);
		CreateOrderActivity create = await(CreateOrderActivity.class, 3000);
		click(R.id.btn_add_people);
		PassengerListActivity pick = await(PassengerListActivity.class, 3000);
		tap(row(pick, 1).findViewById(R.id.ll_item));
		result(() -> pick.findViewById(R.id.btn_ok).performClick());
		// the chosen passenger deleted meanwhile: the picker, reopened and confirmed, gives none back and the form starts again
		Map<String, Object> chosen = Backend.find("passengers", ((cn.com.zalrilia.lvpai.bean.Passenger) list(pick).getItemAtPosition(list(pick).getHeaderViewsCount() + 1)).getId());
		Backend.table("passengers").remove(chosen);
		click(R.id.btn_select);
		PassengerListActivity again = await(PassengerListActivity.class, 3000);
		result(() -> again.findViewById(R.id.btn_ok).performClick());
		assertEquals(View.VISIBLE, create.findViewById(R.id.btn_add_people).getVisibility());
		assertEquals(View.GONE, create.findViewById(R.id.ll_submit).getVisibility());
		// The row is put back, so the next pick of the same passenger can be confirmed.
		Backend.table("passengers").add(chosen);
		click(R.id.btn_add_people);
		PassengerListActivity repick = await(PassengerListActivity.class, 3000);
		tap(row(repick, 1).findViewById(R.id.ll_item));
		result(() -> repick.findViewById(R.id.btn_ok).performClick());
		click(R.id.btn_submit);
		assertEquals("请填写联系人姓名", toast());
		type(R.id.et_name, "张三");
		click(R.id.btn_submit);
		assertEquals("请填写联系人手机号", toast());
		type(R.id.et_phone, "13800000001");
		click(R.id.btn_submit);
		await(PlaneOrderDetailActivity.class, 3000);
		// The new order is the third row of ticketOrders.
		Map<String, Object> order = Backend.table("ticketOrders").get(2);
		assertEquals("topay", order.get("status"));
		// Two decimals with a ￥ prefix, so a price of 1234.5 reads "￥1234.50"; the same text must
		// show on the creating screen.
		assertEquals("￥" + String.format("%.2f", (Double) order.get("ticketTotalPrice")), text(R.id.tv_total));
		assertEquals(text(create, R.id.tv_total), text(R.id.tv_total));
		assertEquals("订单已提交，等待支付", text(R.id.tv_order_status));
	}

	@Test
	public void ordersListDetailCancelAndHistory() throws Exception {
		open(PlaneTicketMainActivity.class, null);
		tap(view(R.id.ll_tabs, "机票订单"));
		assertTrue(host.top() instanceof LoginActivity);
		host.top().finish();
		host.run(300);
		Login.as(this, "13800000001", "abc123");
		tap(view(R.id.ll_tabs, "机票订单"));
		ListView list = (ListView) ((PullToRefreshBase<?>) host.top().findViewById(R.id.mListView)).getRefreshableView();
		assertEquals(2, rows(list));
		click(R.id.rdo_change_order);
		assertEquals(1, rows(list));
		click(R.id.rdo_normal_order);
		// back on the search tab, a picked date reaches the search, not the orders shown before
		tap(view(R.id.ll_tabs, "机票查询"));
		pickDate(R.id.ll_begin_date, 4);
		assertEquals(day(4, "M月d日"), text(R.id.tv_start_time));
		// a round trip: the picked return day shows with its weekday, and the trip is counted
		click(R.id.btn_double);
		pickDate(R.id.ll_back_date, 6);
		assertEquals(day(6, "M月d日"), text(R.id.tv_end_time));
		assertEquals(week(6), text(R.id.tv_endtime_str));
		// Departure 4 days out and return 6 days out count as 3 days, both ends included.
		assertEquals("3天", text(R.id.tv_alldays));
		tap(view(R.id.ll_tabs, "机票订单"));
		list.performItemClick(null, 2, 2);
		await(PlaneOrderDetailActivity.class, 3000);
		assertEquals("订单已提交，等待支付", text(R.id.tv_order_status));
		click("取消订单");
		confirm();
		confirm();
		assertEquals("订单已取消", text(R.id.tv_order_status));
		assertEquals("cancelled", Backend.find("ticketOrders", 1).get("status"));
		// the whole log comes with each load: a pull-up shows each entry once
		List<Map<String, Object>> logs = (List<Map<String, Object>>) Backend.find("ticketOrders", 1).get("logs");
		// Twenty entries go in front of the two already there, which makes the 22 rows expected.
		for (int i = 0; i < 20; i++) logs.add(0, new HashMap<>(Map.of("title", "日志" + i, "createTime", "2026-12-01 09:00:00")));
		click(R.id.rl_history);
		PlaneOrderHistoryActivity history = await(PlaneOrderHistoryActivity.class, 3000);
		assertEquals(22, rows(history));
		pull(history, true);
		// After the pull-up the list has one footer and still 22 rows: the log was not added
		// again.
		assertEquals(1, list(history).getFooterViewsCount());
		assertEquals(22, rows(history));
	}

	@Test
	public void ordersPageOnAndStartAgainAtPageOne() throws Exception {
		for (int i = 0; i < 20; i++) {
			Map<String, Object> o = new HashMap<>(Backend.find("ticketOrders", 1));
			o.put("id", Backend.nextId("ticketOrders"));
			Backend.table("ticketOrders").add(o);
		}
		Login.as(this, "13800000001", "abc123");
		Activity main = open(PlaneTicketMainActivity.class, null);
		tap(view(R.id.ll_tabs, "机票订单"));
		assertEquals(20, rows(main));
		pull(main, true);
		assertEquals(22, rows(main));
		// back from an order, and on another tab, the list starts again at page 1
		list(main).performItemClick(null, 1, 1);
		await(PlaneOrderDetailActivity.class, 3000).finish();
		host.run(1500);
		assertEquals(20, rows(main));
		pull(main, true);
		assertEquals(22, rows(main));
		click(R.id.rdo_change_order);
		// Switching to change orders asks for page 1 again, not the page reached on the other tab.
		assertEquals("1", Backend.lastCalls.get("ticketEndorse/list").params.get("page"));
		assertEquals(1, rows(main));
	}

	@Test
	public void payAnOrderAndAChangeFee() throws Exception {
		Login.as(this, "13800000001", "abc123");
		open(PlaneOrderDetailActivity.class, new Intent().putExtra("plane_order_id", "1"));
		click(R.id.btn_pay);
		await(PlaneTicketPayActivity.class, 3000);
		click(R.id.btn_pay);
		assertEquals("您当前微信不支持支付功能", toast());
		// This tap on the wechat box leaves no method chosen, as the next toast shows.
		click(R.id.chk_wechat);
		click(R.id.btn_pay);
		assertEquals("请选择付款方式", toast());
		click(R.id.chk_zhifubao);
		click(R.id.btn_pay);
		assertEquals("支付失败", toast());
		// The failed pay leaves the order at topay.
		assertEquals("topay", Backend.find("ticketOrders", 1).get("status"));
		// With the result status set to "9000", the next pay is expected to succeed.
		PayTask.setResultStatus("9000");
		click(R.id.btn_pay);
		confirm();
		await(PlaneOrderDetailActivity.class, 3000);
		assertEquals("支付成功，已出票", text(R.id.tv_order_status));
		open(ChangeOrderDetailActivity.class, new Intent().putExtra("plane_order_id", "1"));
		click(R.id.btn_pay);
		await(PlaneTicketPayActivity.class, 3000);
		click(R.id.chk_zhifubao);
		PayTask.setResultStatus("9000");
		click(R.id.btn_pay);
		confirm();
		confirm();
		await(ChangeOrderDetailActivity.class, 3000);
		assertEquals("done", Backend.find("ticketEndorses", 1).get("status"));
		assertEquals(View.GONE, host.top().findViewById(R.id.btn_pay).getVisibility());
	}

	@Test
	public void changeATicketThenCancelTheChange() throws Exception {
		Login.as(this, "13800000001", "abc123");
		open(PlaneOrderDetailActivity.class, new Intent().putExtra("plane_order_id", "2"));
		click(R.id.btn_change);
		PlaneTicketChangeActivity change = await(PlaneTicketChangeActivity.class, 3000);
		click(R.id.btn_do);
		assertEquals("请选择乘机人", toast());
		checks(change).get(0).setChecked(true);
		click(R.id.btn_do);
		assertEquals("请选择改签的航班", toast());
		// Opens the first visible ll_choose under the steps, where the new flight is chosen.
		tap(shown(change.findViewById(R.id.ll_steps), R.id.ll_choose));
		ScheduleActivity flights = await(ScheduleActivity.class, 3000);
		assertEquals(2, rows(flights));
		result(() -> cabin(flights, 1, 0));
		click(R.id.btn_do);
		assertEquals("请阅读并同意退改签规则", toast());
		List<CheckBox> checks = checks(change);
		checks.get(checks.size() - 1).setChecked(true);
		click(R.id.btn_do);
		confirm();
		confirm();
		Map<String, Object> endorse = Backend.find("ticketEndorses", 2);
		assertEquals("topay", endorse.get("status"));
		// The stored change price is 165.0, within 0.001.
		assertEquals(165.0, (Double) endorse.get("endorsePrice"), 0.001);
		open(ChangeOrderDetailActivity.class, new Intent().putExtra("plane_order_id", "2"));
		click(R.id.btn_cancel);
		confirm();
		assertEquals("操作成功", toast());
		assertEquals("cancelled", endorse.get("status"));
	}

	@Test
	public void refundATicketAndViewTheRefund() throws Exception {
		Login.as(this, "13800000001", "abc123");
		// a cabin with no change fee can't be changed: only 退票 shows
		((List<Map<String, Object>>) Backend.find("flights", 1).get("cabins")).get(1).remove("changeFeeRate");
		open(PlaneOrderDetailActivity.class, new Intent().putExtra("plane_order_id", "2"));
		assertEquals(View.GONE, host.top().findViewById(R.id.btn_change).getVisibility());
		click(R.id.btn_refund);
		confirm();
		PlaneTicketChangeActivity refund = await(PlaneTicketChangeActivity.class, 3000);
		// Boxes in screen order: checking only box 0 still asks for a ticket, box 1 chooses it,
		// and box 2 accepts the rules.
		List<CheckBox> checks = checks(refund);
		checks.get(0).setChecked(true);
		click(R.id.btn_do);
		assertEquals("请选择要退的机票", toast());
		checks.get(1).setChecked(true);
		click(R.id.btn_do);
		assertEquals("请阅读并同意退改签规则", toast());
		checks.get(2).setChecked(true);
		click(R.id.btn_do);
		confirm();
		confirm();
		// The first passenger of order 2 is marked refunding.
		assertEquals("refunding", ((List<Map<String, Object>>) Backend.find("ticketOrders", 2).get("passengers")).get(0).get("status"));
		open(RefundOrderDetailActivity.class, new Intent().putExtra("plane_order_id", "1"));
		assertEquals("自愿退票", text(R.id.tv_refund_reason));
	}

	/** Runs what makes the top activity finish with a result, and gives the result to the activity below it as Android does. */
	void result(Runnable r) throws Exception {
		// Both screens are taken before r runs, because r finishes the top one; to is read from
		// the stack entry below the top.
		Activity from = host.top(), to = host.stack.get(host.stack.size() - 2).get();
		r.run();
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		host.run(1500);
	}

	/**
	 * Opens the city picker from the given row and returns the hot city whose short name matches;
	 * if none matches, the picker is left open.
	 */
	void pickCity(int id, String name) throws Exception {
		click(id);
		TicketCityActivity a = await(TicketCityActivity.class, 3000);
		GridView hot = (GridView) a.findViewById(R.id.gv_hotcity);
		for (int i = 0; i < hot.getCount(); i++)
			if (name.equals(((CityModel) hot.getAdapter().getItem(i)).getShortName())) {
				int pos = i;
				// The index is copied to a local that never changes, so the lambda can capture it.
				result(() -> hot.performItemClick(null, pos, pos));
				return;
			}
	}

	/** Picks the day so many days from today in the calendar the date row opens. */
	void pickDate(int id, int days) throws Exception {
		click(id);
		TicketCalendarActivity a = await(TicketCalendarActivity.class, 3000);
		Calendar now = Calendar.getInstance(), d = Calendar.getInstance();
		d.add(Calendar.DAY_OF_MONTH, days);
		// Months from this month to the target, by the year × 12 + month count: today in December
		// with a target 3 days away in January gives 1, the second month row.
		int month = d.get(Calendar.YEAR) * 12 + d.get(Calendar.MONTH) - now.get(Calendar.YEAR) * 12 - now.get(Calendar.MONTH);
		AdapterView<?> grid = (AdapterView<?>) row(a, month).findViewById(R.id.gv_calendar_layout);
		for (int i = 0; i < grid.getCount(); i++)
			if (String.valueOf(d.get(Calendar.DAY_OF_MONTH)).equals(((Day) grid.getAdapter().getItem(i)).getName())) {
				int pos = i;
				result(() -> grid.performItemClick(null, pos, pos));
				return;
			}
	}

	/** Opens a flight of the schedule list and taps one of its cabins. */
	void cabin(Activity a, int flight, int cabin) {
		View row = row(a, flight);
		// The first click opens the flight's cabin list, and the cabin is then clicked from
		// ll_subview.
		row.findViewById(R.id.rl_item).performClick();
		((ViewGroup) row.findViewById(R.id.ll_subview)).getChildAt(cabin).performClick();
		// The checked exception is wrapped because cabin is also called inside Runnable lambdas.
		try {
			host.run(1500);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Takes mListView when it is a plain ListView, else the calendar's lv_calendar when present,
	 * else the list inside the pull-to-refresh view under mListView.
	 */
	ListView list(Activity a) {
		View v = a.findViewById(R.id.mListView);
		return v instanceof ListView ? (ListView) v : a.findViewById(R.id.lv_calendar) != null ? (ListView) a.findViewById(R.id.lv_calendar)
				: (ListView) ((PullToRefreshBase<?>) v).getRefreshableView();
	}

	View row(Activity a, int i) {
		ListView l = list(a);
		// Builds a fresh row at position i after the headers, with no view to reuse, so the row
		// does not depend on layout or scrolling.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	int rows(Activity a) {
		return rows(list(a));
	}

	int rows(ListView l) {
		// The adapter's count includes the header and footer rows, so both are taken away.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The visible check boxes of the change/refund steps, in order. */
	List<CheckBox> checks(Activity a) {
		List<CheckBox> res = new java.util.ArrayList<>();
		collect(a.findViewById(R.id.ll_steps), res);
		return res;
	}

	/**
	 * Depth-first search for the first visible view with this id; GONE or INVISIBLE subtrees are
	 * skipped.
	 */
	static View shown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v.getId() == id) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), id);
				if (f != null) return f;
			}
		return null;
	}

	/**
	 * Collects check boxes in depth-first order, skipping hidden subtrees, so the indexes follow
	 * the screen's order.
	 */
	void collect(View v, List<CheckBox> res) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof CheckBox) res.add((CheckBox) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), res);
	}

	/** Scrolls the pull-to-refresh list to its end and drags it up far enough to load more, or to its top and down to refresh. */
	void pull(Activity a, boolean up) throws Exception {
		PullToRefreshBase<?> v = (PullToRefreshBase<?>) a.findViewById(R.id.mListView);
		if (up) list(a).setSelection(list(a).getCount() - 1);
		else list(a).scrollListBy(-list(a).getHeight()); // up to its top, the refresh's own header row too
		host.run(300);
		long t = SystemClock.uptimeMillis();
		// s turns the drag into an upward drag (-1) or a downward one (+1), with offsets of 40 to
		// 640 px as in the other pull.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, s = up ? -1 : 1;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int d = 40; d <= 640; d += 200) v.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y + s * d, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y + s * 640, 0));
		host.run(2000);
	}

	/** Clicks 确定 in the dialog shown last. */
	void confirm() throws Exception {
		// Throws if no dialog has been shown.
		tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
	}

	/** Clicks the view, or the nearest parent that takes clicks, then lets the app answer. */
	void tap(View v) throws Exception {
		assertNotNull(v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		host.run(1500);
	}

	View view(int parent, String text) {
		return find(host.top().findViewById(parent), text);
	}

	/**
	 * Unlike shown, this finds text in hidden views too, and compares the whole string exactly.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	String text(int id) {
		return text(host.top(), id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The weekday of the day so many days from today, as 周一. */
	static String week(int days) {
		// Pattern "u" gives 1 for Monday up to 7 for Sunday, and % 7 turns 7 into 0: a Sunday
		// gives "周日", a Wednesday "周三".
		return "周" + "日一二三四五六".charAt(Integer.parseInt(day(days, "u")) % 7);
	}

	/**
	 * Formats with the default locale and time zone, counting whole days from now.
	 */
	static String day(int days, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new java.text.SimpleDateFormat(pattern).format(c.getTime());
	}
}
