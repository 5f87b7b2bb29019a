/*
 * Drives the cart tab of the main screen against the seeded backend: it logs in, starts the app,
 * waits for the main screen and switches to the cart tab before each test. Each test then checks
 * rows and toasts, ticks rows and taps buttons, and compares the shown total and the backend
 * tables. Rows are reached through the pull-to-refresh wrapper's inner list, scrolled into view
 * first, because a ListView only holds children for visible rows. Dialog buttons are found by
 * their text across every attached window, so confirmation dialogs can be tapped like ordinary
 * views.
 */
package cn.com.zalrilia.lvpai.ui.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.main.MainActivity;
import cn.com.zalrilia.lvpai.ui.order.OrderDetailActivity;
import cn.com.zalrilia.lvpai.ui.order.OrdersListActivity;

/** The cart tab (seed: user 1's items 1 and 2 valid, 2999 and 4657 with DIY goods; item 3 past its shoot date), deleting items, checking out. */
public class CartTest extends JobTest {
	MainActivity main;

	@Before
	public void toCart() throws Exception {
		Login.as(this, "13800000001", "abc123");
		startApp(3000);
		main = await(MainActivity.class, 15000);
		((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		host.run(2000);
	}

	@Test
	public void theCartAndItsTotal() throws Exception {
		// The adapter count includes one header row, so 4 entries means three cart items.
		assertEquals(3, list().getAdapter().getCount() - 1);
		// Row 0 is the expired item 3: it is marked invalid and its checkbox is GONE, so it can
		// never be selected.
		View invalid = row(0);
		assertEquals("无效", text(invalid, R.id.tv_status));
		assertEquals("档期已过期", text(invalid, R.id.tv_failureTypeLabel));
		assertEquals(View.GONE, invalid.findViewById(R.id.cb).getVisibility());
		assertEquals("DIY产品2件", text(row(1), R.id.tv_diy));
		// Select-all picks up only the valid items, 2999 + 4657 = 7656; the second click clears
		// them back to 0.
		click(R.id.all);
		assertEquals("合计：7656", text(main.getWindow().getDecorView(), R.id.money));
		assertNotNull(see("全不选"));
		click(R.id.all);
		assertEquals("合计：0", text(main.getWindow().getDecorView(), R.id.money));
		// Row 1 is the 4657 item, so ticking it alone gives that total.
		check(1);
		assertEquals("合计：4657", text(main.getWindow().getDecorView(), R.id.money));
	}

	@Test
	public void deleteItems() throws Exception {
		// Deleting with nothing ticked only shows a toast and leaves the cart untouched.
		click(R.id.del);
		assertEquals("请选择您要删除的套系！", toast());
		// Row 2 is item 2. After deleting it, the table and the list each drop from three items to
		// two, and row 1 becomes item 1.
		check(2);
		click(R.id.del);
		tap("确定");
		assertEquals("删除成功", toast());
		assertEquals(2, Backend.table("cartItems").size());
		assertEquals(2, list().getAdapter().getCount() - 1);
		// A long press on a row's layout deletes that single row through the same confirmation
		// dialog. Afterwards only the expired item 3 is left.
		row(1).findViewById(R.id.layout).performLongClick();
		host.run(500);
		tap("确定");
		assertEquals("删除成功", toast());
		assertEquals(3, Backend.table("cartItems").get(0).get("id"));
		assertEquals(1, list().getAdapter().getCount() - 1);
	}

	@Test
	public void aRowDeletedByLongPressLeavesTheSelectionAndTheTotal() throws Exception {
		// Ticking rows 1 and 2 gives 4657 + 2999 = 7656. Long-press deleting row 1 must drop only
		// its 4657 and keep row 2 ticked, so the total is 2999.
		check(1);
		check(2);
		assertEquals("合计：7656", text(main.getWindow().getDecorView(), R.id.money));
		row(1).findViewById(R.id.layout).performLongClick();
		host.run(500);
		tap("确定");
		assertEquals("合计：2999", text(main.getWindow().getDecorView(), R.id.money));
		// The id is read before committing, so the order that the commit creates is expected to
		// take exactly this id.
		int id = Backend.nextId("orderDetails");
		click(R.id.commit);
		await(OrderDetailActivity.class, 3000);
		assertEquals(2, Backend.find("orderDetails", id).get("itemID"));
	}

	@Test
	public void checkOut() throws Exception {
		click(R.id.commit);
		assertEquals("请选择您想购买的套系！", toast());
		// The next order id is captured after the empty-selection toast and before the real
		// checkout, so the first order is id and the second is id + 1.
		int id = Backend.nextId("orderDetails");
		check(2);
		click(R.id.commit);
		OrderDetailActivity d = await(OrderDetailActivity.class, 3000);
		// The order detail screen receives the new order's id as a string extra.
		assertEquals("" + id, d.getIntent().getStringExtra("id"));
		host.run(1500);
		assertEquals("三亚蜜月情侣旅拍", text(d.getWindow().getDecorView(), R.id.tv_series_name));
		assertEquals(21, Backend.find("orderDetails", id).get("orderStatus"));
		assertEquals(2, Backend.find("orderDetails", id).get("itemID"));
		// Closing the order detail returns to the main screen. Item 2 has left the cart, so the
		// header plus two rows remain.
		host.top().finish();
		await(MainActivity.class, 3000);
		host.run(1500);
		assertEquals(2, list().getAdapter().getCount() - 1);
		// Select-all now covers only item 1, so the second order totals 4657.00, and only the
		// expired item 3 stays in the cart.
		click(R.id.all);
		click(R.id.commit);
		OrdersListActivity l = await(OrdersListActivity.class, 3000);
		host.run(1500);
		assertNotNull(find(l.getWindow().getDecorView(), "鼓浪屿文艺婚纱"));
		assertEquals("4657.00", Backend.find("orderDetails", id + 1).get("sumPrice"));
		assertEquals(1, Backend.table("cartItems").size());
		assertEquals(3, Backend.table("cartItems").get(0).get("id"));
	}

	/**
	 * The cart list sits inside the pull-to-refresh widget, so the real ListView is its
	 * refreshable view.
	 */
	ListView list() {
		return (ListView) ((PullToRefreshBase<?>) main.findViewById(R.id.shopping_listView)).getRefreshableView();
	}

	/** The i-th cart row (after the list's header row), scrolled onto the screen. */
	View row(int i) throws Exception {
		ListView l = list();
		l.setSelection(i + 1);
		host.run(200);
		// getChildAt takes the index among on-screen children. For example, with first visible
		// position 0, row 1 is child 2 (1 + 1 header - 0).
		return l.getChildAt(i + 1 - l.getFirstVisiblePosition());
	}

	void check(int i) throws Exception {
		// The checkbox is clicked directly on the row, and a short run lets the total update
		// before the caller reads it.
		row(i).findViewById(R.id.cb).performClick();
		host.run(300);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the view showing this text in the newest window that has one (dialogs included), then lets the app answer. */
	void tap(String text) throws Exception {
		View v = see(text);
		// Fails with the missing text rather than a NullPointerException when no window shows it.
		assertNotNull("no view shows " + text, v);
		v.performClick();
		host.run(1500);
	}

	/**
	 * Reads the internal list of root views held by WindowManagerGlobal through reflection and
	 * searches it from the last entry backwards. A dialog added on top of the activity is
	 * therefore searched before the activity's own window, and the first match found there wins.
	 */
	@SuppressWarnings("unchecked")
	static View see(String text) throws Exception {
		Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		Field f = g.getClass().getDeclaredField("mViews");
		f.setAccessible(true);
		List<View> w = (List<View>) f.get(g);
		for (int i = w.size() - 1; i >= 0; i--) {
			View v = find(w.get(i), text);
			if (v != null) return v;
		}
		return null;
	}

	static View find(View v, String text) {
		// The search is depth-first, skips any subtree that is not VISIBLE, and matches only the
		// whole text of a TextView. It returns null when nothing matches.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}
}
