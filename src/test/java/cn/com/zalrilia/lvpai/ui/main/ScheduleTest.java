/*
 * Exercises ScheduleActivity, which is reached through UIHelper.startActivity with an ad map of
 * adType 20. One test first sees the login toast. After logging in, it fills base, photographer,
 * date and series in that order through their select screens, checking the labels and the
 * userTrips row after each save. The other test opens the planner as a second user and follows the
 * dialog it shows to SeriesDetailActivityNew. pick, button and clickable search screens and view
 * trees, so the test never depends on the app's internal fields.
 */
package cn.com.zalrilia.lvpai.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.commonactivity.DateSelectActivity;
import cn.com.zalrilia.lvpai.ui.series.SeriesDetailActivityNew;
import cn.com.zalrilia.lvpai.ui.series.SeriesListActivity;
import cn.com.zalrilia.lvpai.ui.sites.BaseSiteListActivity;
import cn.com.zalrilia.lvpai.ui.team.TeamListActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

/** The trip planner, opened by a promotion (adType 20): base, photographer, date and series, each saved; the finished trip bought. */
public class ScheduleTest extends JobTest {
	private ScheduleActivity openPlanner() throws Exception {
		Map<String, Object> ad = new HashMap<>();
		ad.put("adType", 20);
		ad.put("adValue", "{}");
		ad.put("title", "旅拍行程");
		// It starts from the application context, not an activity. The 1500 ms run lets the
		// planner load its trip before await looks for it.
		UIHelper.startActivity(RuntimeEnvironment.getApplication(), ad, false);
		host.run(1500);
		return await(ScheduleActivity.class, 2000);
	}

	/** Picks the row at the list position in a select screen, then clicks 完成 (the check's toast first when nothing is picked). */
	private void pick(int listId, int position, String check) throws Exception {
		// The first 完成 click happens with nothing selected, so the select screen's validation
		// toast must equal check.
		click(R.id.btnRight);
		assertEquals(check, toast());
		// Each select screen wraps its list in PullToRefreshBase, so the inner adapter view is
		// taken. performItemClick passes position as both the position and the id, with no row
		// view.
		AdapterView<?> list = (AdapterView<?>) ((PullToRefreshBase<?>) host.top().findViewById(listId)).getRefreshableView();
		list.performItemClick(null, position, position);
		click(R.id.btnRight);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/**
	 * Any TextView counts, Buttons included, whose text is exactly 确定. contentEquals compares the
	 * CharSequence directly, so spans don't matter.
	 */
	static View button(View v) {
		if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = button(((ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		return null;
	}

	/**
	 * Returns the first view with a click listener in depth-first order, parents before children,
	 * or null.
	 */
	static View clickable(View v) {
		if (v.hasOnClickListeners()) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = clickable(((ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		return null;
	}

	@Test
	public void assembleATripStepByStep() throws Exception {
		openPlanner();
		// Logged out, opening the planner toasts the login prompt, and tapping the base row sends
		// the user to LoginActivity.
		assertEquals("请先登录", toast());
		click(R.id.rl_sel_base);
		await(LoginActivity.class, 1000).finish();
		host.run(300);

		Login.as(this, "13800000001", "abc123");
		ScheduleActivity s = openPlanner();
		// The photographer row starts disabled and is only clicked after a base has been saved.
		assertTrue(!s.findViewById(R.id.rl_sel_photographer).isEnabled());
		click(R.id.rl_sel_base);
		await(BaseSiteListActivity.class, 2000);
		pick(R.id.base_listView, 1, "请选择基地");
		await(ScheduleActivity.class, 2000);
		assertEquals("三亚亚龙湾基地", text(s.getWindow().getDecorView(), R.id.tv_base));

		click(R.id.rl_sel_photographer);
		await(TeamListActivity.class, 2000);
		pick(R.id.mListView, 1, "请选择摄影师");
		await(ScheduleActivity.class, 2000);
		assertEquals("张伟", text(s.getWindow().getDecorView(), R.id.tv_photographer));

		click(R.id.rl_sel_schedule);
		DateSelectActivity d = await(DateSelectActivity.class, 2000);
		click(R.id.commit);
		assertEquals("请选择预约日期", toast());
		click(R.id.right_img);
		GridView days = (GridView) d.findViewById(R.id.gridview);
		View day = null;
		// Each day cell is built fresh from the adapter, with no convertView. The first cell with
		// a click listener is taken as a bookable day, and cells without one are skipped.
		for (int i = 0; day == null && i < days.getCount(); i++) day = clickable(days.getAdapter().getView(i, null, days));
		assertNotNull("no day open for booking", day);
		day.performClick();
		click(R.id.commit);
		await(ScheduleActivity.class, 2000);
		// The map is read once here and checked again after the series step. The backend updates
		// this same row in place, which is why tripStep can be seen going from 3 to 4.
		Map<String, Object> trip = Backend.table("userTrips").get(1);
		assertEquals(3, trip.get("tripStep"));
		// Comparing through String.valueOf fails on both 0 and "0", so a daily slot must really be
		// stored.
		assertTrue(!"0".equals(String.valueOf(trip.get("photobaseDailyCountID"))));
		assertEquals(trip.get("photoDate"), text(s.getWindow().getDecorView(), R.id.tv_date));

		click(R.id.rl_sel_set);
		await(SeriesListActivity.class, 2000);
		pick(R.id.series_listView, 1, "请选择套系");
		await(ScheduleActivity.class, 2000);
		assertEquals(4, trip.get("tripStep"));
		assertEquals("三亚海景婚纱套系", text(s.getWindow().getDecorView(), R.id.tvSet));
	}

	@Test
	public void buyTheFinishedTrip() throws Exception {
		Login.as(this, "13800000002", "abc123");
		openPlanner();
		host.run(500);
		// For this user the planner shows a dialog on opening, and its 确定 leads to buying the
		// trip.
		View ok = button(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertNotNull("no 确定 in the trip dialog", ok);
		ok.performClick();
		host.run(1500);
		SeriesDetailActivityNew detail = await(SeriesDetailActivityNew.class, 2000);
		// The detail screen gets the trip id, the series id and the selected date as string
		// extras.
		assertEquals("1", detail.getIntent().getStringExtra("userTripID"));
		assertEquals("1", detail.getIntent().getStringExtra("id"));
		assertEquals("2027-01-15", detail.getIntent().getStringExtra("selectedDate"));
	}
}
