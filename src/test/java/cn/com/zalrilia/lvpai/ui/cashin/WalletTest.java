package cn.com.zalrilia.lvpai.ui.cashin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.main.MainActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.Screens;

public class WalletTest extends JobTest {
	/**
	 * Texts of the top activity's window, taken afresh at each call.
	 */
	List<String> texts() {
		return Screens.texts(host.top().getWindow().getDecorView());
	}

	// 70 + 71 + 72: the balance log from the mine tab; a cash-out application (checks, the note, the list refreshed);
	// its detail and cancelling it gives the amount back
	@Test
	public void balanceApplyCancel() throws Exception {
		Screens.guideSeen();
		Login.as(this, "13800000001", "abc123");
		startApp(1500);
		MainActivity main = await(MainActivity.class, 5000);
		((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(4).performClick();
		host.run(1500);
		click(R.id.btn_cashin);
		await(MyMoneyActivity.class, 3000);
		assertTrue(texts().containsAll(Arrays.asList("500.00", "提现", "-100.00元", "推荐奖励", "+300.00元")));

		click(R.id.btn_cashin);
		CashInActivity list = await(CashInActivity.class, 3000);
		assertTrue(texts().containsAll(Arrays.asList("100.00元", "已打款")));
		click(R.id.btnRight);
		CashInEditActivity edit = await(CashInEditActivity.class, 3000);
		// The extra run gives the edit screen time to put its fragment into content_frame before
		// the check.
		host.run(1000);
		assertTrue(edit.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
		// Each submit with a required field empty is refused with its own toast, in the order
		// amount, phone, remark; each field is filled before the next try.
		click(R.id.btnRight);
		assertEquals("请输入要提取的金额", toast());
		type(R.id.txt_money, "200");
		click(R.id.btnRight);
		assertEquals("请输入联系方式", toast());
		type(R.id.txt_phone, "13800000001");
		click(R.id.btnRight);
		assertEquals("请输入备注", toast());
		type(R.id.txt_remark, "提到支付宝");
		click(R.id.btnRight);
		assertEquals("提交成功", toast());
		Screens.result(list, edit);
		host.run(1500);
		// Applying takes the amount off the balance at once: 500.00 − 200.00 = 300.00.
		assertEquals("300.00", Backend.find("users", 1).get("money"));
		assertTrue(texts().containsAll(Arrays.asList("200.00元", "待审核")));

		android.widget.ListView lv = ((com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView) list.findViewById(R.id.mListView)).getRefreshableView();
		// Position 1 here is the row of the new 200.00 application, as the detail's texts then
		// show.
		lv.performItemClick(null, 1, 0);
		host.run(1500);
		CashDetailActivity detail = await(CashDetailActivity.class, 3000);
		assertTrue(texts().containsAll(Arrays.asList("200.00元", "待审核", "13800000001", "提到支付宝")));
		click(R.id.btn_cancle);
		// Cancelling asks for confirmation, and 确定 answers the dialog.
		Screens.dialogClick(host, "确定");
		assertEquals("取消成功", toast());
		Screens.result(list, detail);
		host.run(1500);
		// Cancelling gives the 200.00 back: 300.00 + 200.00 = 500.00.
		assertEquals("500.00", Backend.find("users", 1).get("money"));
		assertTrue(texts().contains("已取消"));
	}

	// 71 + 72: with no applications the empty image shows; after a pull-up, the return from the first application
	// reloads page 1: its row shows and the image goes
	@Test
	public void firstApplicationAfterAPullUp() throws Exception {
		// With the table emptied the list opens with no rows.
		Backend.table("cashRequests").clear();
		Login.as(this, "13800000001", "abc123");
		CashInActivity list = (CashInActivity) open(CashInActivity.class, null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
		// The pull-up comes first, so the reload after the result must go back to page 1 and not
		// to a later page.
		pullUp(list.findViewById(R.id.mListView));
		click(R.id.btnRight);
		CashInEditActivity edit = await(CashInEditActivity.class, 3000);
		type(R.id.txt_money, "200");
		type(R.id.txt_phone, "13800000001");
		type(R.id.txt_remark, "提到支付宝");
		click(R.id.btnRight);
		Screens.result(list, edit);
		host.run(1500);
		assertTrue(texts().containsAll(Arrays.asList("200.00元", "待审核")));
		// The empty image hides once a row shows.
		assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
	}

	/**
	 * Drags upward from the middle of the view: down at the centre, moves at 40, 240, 440 and 640
	 * pixels above it, and up 640 pixels above it 700 ms after the start. The app is then run for
	 * 1.5 s to answer.
	 */
	void pullUp(View v) throws Exception {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int dy = 40; dy <= 640; dy += 200) v.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y - 640, 0));
		host.run(1500);
	}
}
