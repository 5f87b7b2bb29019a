/*
 * Drives the series booking and passenger screens end to end under Robolectric, using helpers
 * inherited from JobTest (open, await, click, type, toast and the host that runs the main looper
 * and holds the activity stack), and an in-memory Backend whose tables the tests read back. The
 * first test takes a series with air tickets through every step: payment type, shoot day,
 * departure airport, flight dates, outbound and return flights, passengers and contact. It then
 * checks the flight plan stored with the order. The second test adds, validates, edits and deletes
 * frequent passengers, and the third checks that a preselected passenger scrolled out of view
 * still comes back on OK. The helpers at the bottom reach calendar cells, list rows and views by
 * text so the tests can tap them without scrolling.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Passenger;
import cn.com.zalrilia.lvpai.ui.commonactivity.DateSelectActivity;
import cn.com.zalrilia.lvpai.ui.order.OrderDetailActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.Day;
import cn.com.zalrilia.lvpai.ui.planeticket.passenger.PassengerEditActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.passenger.PassengerListActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.passenger.PassengerListManageActivity;
import cn.com.zalrilia.lvpai.ui.series.SeriesDetailActivityNew;
import cn.com.zalrilia.lvpai.widget.wheel.WheelView;

/** The flights planned inside a series booking, and the frequent passengers. */
public class SeriesFlightTest extends JobTest {
	/**
	 * Runs the whole flight-planning chain for series 8 and checks the stored plan, the contact
	 * fields and the link between the plan and the order.
	 */
	@Test
	public void planTheFlightsAndBookTheSeries() throws Exception {
		// Logging in first matters: the contact phone on the passenger screen is later expected to
		// equal this login number.
		Login.as(this, "13800000001", "abc123");
		SeriesDetailActivityNew d = (SeriesDetailActivityNew) open(SeriesDetailActivityNew.class, new Intent().putExtra("id", "8"));
		// Lets the detail load finish before its texts are read.
		host.run(1000);
		assertEquals("（3个可选城市）", text(R.id.tv_date_str));
		click(R.id.rl_paytype_select);
		// The view with id 100 is the first row of the payment popup, the same id that pay(d, 0,
		// …) in SeriesTest taps; a payment type must be set before the date row will open.
		d.findViewById(100).performClick();
		click(R.id.btn_ok);
		// the shoot day, then the departure airport found in the local airport table
		click(R.id.rl_date_select);
		DateSelectActivity s = await(DateSelectActivity.class, 3000);
		host.run(1000);
		// The shoot day is three days ahead, and the test reuses it at the end to build the
		// expected date text.
		Calendar shoot = day(3);
		// The shoot calendar shows one month at a time, so when three days ahead crosses into the
		// next month (e.g. the 29th of a 30-day month gives the 2nd), right_img moves the grid
		// forward before tapDay searches it.
		if (shoot.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) click(R.id.right_img);
		tapDay(s, shoot);
		click(R.id.commit);
		PlaneAirportActivity airports = await(PlaneAirportActivity.class, 3000);
		// Three airports are listed before the search narrows them to one.
		assertEquals(3, rows(list(airports)));
		type(R.id.txt_search, "上海");
		host.run(1000);
		ListView found = (ListView) airports.findViewById(R.id.mSearchListView);
		assertEquals(1, found.getCount());
		found.performItemClick(null, 0, 0);
		PlaneDateSelectActivity dates = await(PlaneDateSelectActivity.class, 3000);
		// Before any dates are chosen, the button rejects with the departure-date toast; after
		// that date, with the return-date toast; only with both does it go on.
		click(R.id.btn_selectplane);
		assertEquals("请选择出发日期", toast());
		pick(dates, day(1));
		click(R.id.btn_selectplane);
		assertEquals("请选择返航日期", toast());
		pick(dates, day(5));
		click(R.id.btn_selectplane);
		// the flights out and back
		PlaneGoActivity go = await(PlaneGoActivity.class, 3000);
		assertEquals(1, rows(list(go)));
		assertEquals("东方航空MU5971|经济舱|历时3小时40分", ((TextView) row(list(go), 0).findViewById(R.id.tv_info)).getText().toString());
		// List positions include the header view that row() and rows() step over, so position 1 is
		// the first flight.
		list(go).performItemClick(null, 1, 1);
		PlaneBackActivity back = await(PlaneBackActivity.class, 3000);
		list(back).performItemClick(null, 1, 1);
		// passengers and the contact: the phone comes from the login
		await(PlanePreviousOrderActivity.class, 3000);
		click(R.id.btn_finish);
		assertEquals("请选择乘机人", toast());
		click(R.id.btn_addpassenger);
		PassengerListActivity pick = await(PassengerListActivity.class, 3000);
		row(list(pick), 1).findViewById(R.id.ll_item).performClick();
		// The order screen sits under the passenger picker; it is captured now because finishing
		// the picker changes the top of the stack.
		Activity order = host.stack.get(host.stack.size() - 2).get();
		pick.findViewById(R.id.btn_ok).performClick();
		host.run(300);
		// Robolectric does not deliver activity results on its own, so the picker's code and data
		// are handed to the order screen by hand.
		shadowOf(order).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		host.run(500);
		assertEquals("13800000001", text(R.id.txt_phone));
		click(R.id.btn_finish);
		assertEquals("请填写联系人姓名", toast());
		type(R.id.txt_contactor, "张三");
		// Clearing the phone lets the next tap reach the phone check once the name is filled.
		type(R.id.txt_phone, "");
		click(R.id.btn_finish);
		assertEquals("请填写联系人手机号", toast());
		type(R.id.txt_phone, "13900000005");
		click(R.id.btn_finish);
		// back at the series with the plan, which the order carries
		await(SeriesDetailActivityNew.class, 3000);
		// Builds the date without zero padding, as the screen shows it: for example, the 2nd of
		// March gives year-3-2.
		String shootDay = shoot.get(Calendar.YEAR) + "-" + (shoot.get(Calendar.MONTH) + 1) + "-" + shoot.get(Calendar.DATE);
		assertEquals("已选档期：" + shootDay, text(R.id.tv_date_select));
		// the plan reopened: the typed phone stays, and the shoot day row leads to the date-and-flight chain again
		click(R.id.rl_date_select);
		await(PlanePreviousOrderActivity.class, 3000);
		// The reopened plan keeps the phone typed earlier rather than falling back to the login
		// number.
		assertEquals("13900000005", text(R.id.txt_phone));
		click(R.id.rl_order_day);
		tapDay(await(DateSelectActivity.class, 3000), shoot);
		click(R.id.commit);
		// The shoot day travels to the airport screen as the photoDate extra, in the same unpadded
		// form.
		assertEquals(shootDay, await(PlaneAirportActivity.class, 3000).getIntent().getStringExtra("photoDate"));
		// Closes the two topmost screens so that the following btn_finish tap lands on the plan
		// screen again.
		for (int i = 0; i < 2; i++) {
			host.top().finish();
			host.run(300);
		}
		click(R.id.btn_finish);
		await(SeriesDetailActivityNew.class, 3000);
		click(R.id.buy);
		OrderDetailActivity o = await(OrderDetailActivity.class, 5000);
		// The flight plan is row 1 of orderDetailFlights; the order row further down refers to it
		// by the string "1".
		Map<String, Object> plan = Backend.find("orderDetailFlights", 1);
		assertEquals("MU5971", plan.get("departureFlightNo"));
		assertEquals("MU5972", plan.get("arriveFlightNo"));
		assertEquals(List.of(1), plan.get("passengersIDs"));
		assertEquals("张三", plan.get("contactPerson"));
		assertEquals("13900000005", plan.get("contactPhone"));
		assertEquals("1", Backend.find("orderDetails", o.getIntent().getStringExtra("id")).get("orderDetailFlightID"));
	}

	/**
	 * Covers the empty-choice check, the required-field checks in order, the birthday wheels, the
	 * ID-card checks, then editing and deleting a passenger.
	 */
	@Test
	public void pickAndManagePassengers() throws Exception {
		Login.as(this, "13800000001", "abc123");
		open(PassengerListActivity.class, null);
		// OK with nothing ticked only toasts and stays on the list.
		click(R.id.btn_ok);
		assertEquals("请选择常旅客", toast());
		click("管理");
		PassengerListManageActivity manage = await(PassengerListManageActivity.class, 3000);
		assertEquals(2, rows(list(manage)));
		click(R.id.btn_addpassenger);
		await(PassengerEditActivity.class, 3000);
		// Each entry holds the toast expected on save, the field id as a string and the value to
		// type. The last entry has no field, so the loop only checks the birthday message, which
		// the wheels below then answer.
		String[][] required = {{"请填写乘机人姓名", "" + R.id.txt_name, "李四"}, {"请填写证件号码", "" + R.id.tv_cardnum, "E7654321"},
				{"请填写手机号码", "" + R.id.txt_phone, "13900000003"}, {"请选择出生日期", null, null}};
		for (String[] f : required) {
			click("保存");
			assertEquals(f[0], toast());
			if (f[1] != null) type(Integer.parseInt(f[1]), f[2]);
		}
		// the birthday wheels: 1990年2月 has its own 28 days, and the last of them is saved
		click(R.id.tv_birth);
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.mWheelYear)).setCurrentItem(1990 - Calendar.getInstance().get(Calendar.YEAR) + 120);
		((WheelView) wheels.findViewById(R.id.mWheelMonth)).setCurrentItem(1);
		WheelView date = (WheelView) wheels.findViewById(R.id.mWheelDate);
		// Index 30 is out of range for February 1990, which has 28 days, so the wheel clamps to
		// 27, the 28th.
		date.setCurrentItem(30);
		assertEquals(27, date.getCurrentItem());
		wheels.findViewById(R.id.btnOK).performClick();
		assertEquals("1990-02-28", text(R.id.tv_birth));
		// an 18-character ID card number fills the birthday and the type, with the server's type error
		Calendar born = day(-5);
		// Builds an 18-character number: six fixed digits, the yyyyMMdd of a birth five days ago,
		// then four fixed digits. Five days is under the 14-day limit the toast names.
		type(R.id.tv_cardnum, String.format("110101%tY%<tm%<td0021", born));
		// The card number is checked with the server, so the looper runs long enough for the
		// reply.
		host.run(1500);
		assertEquals("出生不满14天的婴儿不能乘机", toast());
		assertEquals("婴儿", text(R.id.tv_passengertype));
		type(R.id.tv_cardnum, "110101198803150021");
		host.run(1500);
		// The birth date is read from positions 7 to 14 of the number.
		assertEquals("1988-03-15", text(R.id.tv_birth));
		assertEquals("成人", text(R.id.tv_passengertype));
		click("保存");
		assertEquals("添加成功", toast());
		await(PassengerListManageActivity.class, 3000);
		assertEquals(3, rows(list(manage)));
		// a change keeps the type and card the passenger has
		list(manage).performItemClick(null, 2, 2);
		await(PassengerEditActivity.class, 3000);
		assertEquals("儿童", text(R.id.tv_passengertype));
		type(R.id.txt_phone, "13900000009");
		click("保存");
		await(PassengerListManageActivity.class, 3000);
		assertEquals("13900000009", Backend.find("passengers", 2).get("telephone"));
		assertEquals(2, Backend.find("passengers", 2).get("passengerType"));
		list(manage).performItemClick(null, 1, 1);
		await(PassengerEditActivity.class, 3000);
		click(R.id.btn_delete);
		// The dialog's confirm text may sit inside a clickable parent, so the loop climbs until it
		// finds the view that owns the click listener.
		View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		while (!ok.hasOnClickListeners()) ok = (View) ok.getParent();
		ok.performClick();
		host.run(1500);
		await(PassengerListManageActivity.class, 3000);
		// The passenger added earlier in this test, id 4, is removed from the table.
		assertNull(Backend.find("passengers", 4));
		assertEquals(2, rows(list(manage)));
	}

	/**
	 * Fills the passenger table past one screen so that the preselected passenger 1 is never
	 * drawn, then checks it is still returned.
	 */
	@Test
	public void chosenPassengersOffTheScreenComeBack() throws Exception {
		Login.as(this, "13800000001", "abc123");
		for (int i = 0; i < 12; i++) {
			// Each copy of passenger 2 gets a fresh id from Backend.nextId so that the rows stay
			// distinct.
			Map<String, Object> p = new HashMap<>(Backend.find("passengers", 2));
			p.put("id", Backend.nextId("passengers"));
			Backend.table("passengers").add(p);
		}
		// the plan's passenger 1 is the last row, never drawn: OK still returns it
		ArrayList<Passenger> chosen = new Passenger().parseJsonData(new JSONObject("{\"results\":[{\"id\":1}]}"));
		PassengerListActivity pick = (PassengerListActivity) open(PassengerListActivity.class, new Intent().putParcelableArrayListExtra(PassengerListActivity.SELECTED_PASSENGERS, chosen));
		ListView l = list(pick);
		// Proves the last row is not laid out, so the selection cannot rest on a drawn row.
		assertTrue(l.getLastVisiblePosition() < l.getCount() - 1);
		pick.findViewById(R.id.btn_ok).performClick();
		List<Passenger> back = shadowOf(pick).getResultIntent().getParcelableArrayListExtra(PassengerListActivity.SELECTED_PASSENGERS);
		assertEquals(1, back.size());
		assertEquals("1", back.get(0).getId());
	}

	/** Taps the day in the shown month of the shoot calendar. */
	void tapDay(DateSelectActivity s, Calendar day) {
		GridView days = (GridView) s.findViewById(R.id.gridview);
		// Grid items are day numbers as unpadded strings. A fresh cell view is built and clicked,
		// so the day need not be on screen.
		for (int i = 0; i < days.getCount(); i++)
			if (String.valueOf(day.get(Calendar.DATE)).equals(days.getAdapter().getItem(i)))
				days.getAdapter().getView(i, null, days).findViewById(R.id.ll_item).performClick();
	}

	/** Taps the day in the month list of the flight calendar. */
	void pick(PlaneDateSelectActivity a, Calendar day) {
		Calendar now = Calendar.getInstance();
		ListView months = (ListView) a.findViewById(R.id.lv_calendar);
		// Counts months from now to the target: for example, January of next year seen from
		// December gives (Y+1)*12+0 − Y*12 − 11 = 1.
		int m = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.YEAR) * 12 - now.get(Calendar.MONTH);
		// Builds that month's row of the list, then takes the day grid inside it.
		AdapterView<?> grid = (AdapterView<?>) months.getAdapter().getView(m, null, months).findViewById(R.id.gv_calendar_layout);
		for (int i = 0; i < grid.getCount(); i++)
			if (String.valueOf(day.get(Calendar.DATE)).equals(((Day) grid.getAdapter().getItem(i)).getName())) grid.performItemClick(null, i, i);
	}

	static Calendar day(int days) {
		// Today shifted by a signed number of days, keeping the current time of day.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c;
	}

	static ListView list(Activity a) {
		// mListView is a pull-to-refresh wrapper; the inner ListView is the one that holds the
		// adapter and the clicks.
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.mListView)).getRefreshableView();
	}

	static View row(ListView l, int i) {
		// Adds the header count so that i = 0 is the first data row; the view is built fresh, not
		// taken from the screen.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static int rows(ListView l) {
		// Counts data rows only, leaving out headers and footers.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	String text(int id) {
		// Reads from whichever activity is on top at call time.
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	static View find(View v, String text) {
		// Depth-first search for the first TextView whose text matches exactly; returns null when
		// none does. Buttons match too, being TextViews.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}
}
