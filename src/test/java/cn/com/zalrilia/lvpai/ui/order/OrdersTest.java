/*
 * Covers the order screens against the backend's in-memory tables, logging in through Login.as
 * before each flow. windows() reads the window manager's root views, so see, tap and find reach
 * dialogs and popups as well as activities. tap climbs to a clickable ancestor and then runs the
 * host. detail opens OrderDetailActivity for an order id. pickAddress passes the address list's
 * result back by hand. list and row reach the pull-to-refresh ListView. Rows such as balances,
 * statuses and remaining time are edited directly in Backend before a screen is reopened. Alipay
 * fails with a toast until PayTask.setResultStatus("9000") is set.
 */
package cn.com.zalrilia.lvpai.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.main.MainActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.AddressListActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.OrdersItemListActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.ShopsActivity;
import cn.com.zalrilia.lvpai.wxapi.WXPayEntryActivity;

/** My orders, add-ons, sub-orders, an order's detail, payment, cancel/refund, its address, service steps, the WeChat callback. */
public class OrdersTest extends JobTest {
	@Test
	public void myOrdersFromTheMineTab() throws Exception {
		Login.as(this, "13800000001", "abc123");
		startApp(3000);
		// The whole app start, from launch to the home page, may take up to 15000 ms.
		MainActivity m = await(MainActivity.class, 15000);
		((TabHost) m.findViewById(R.id.tabhost)).getTabWidget().getChildAt(4).performClick();
		host.run(1500);
		click(R.id.orders);
		OrdersListActivity a = await(OrdersListActivity.class, 5000);
		// The adapter count includes the refresh header, so 4 means three orders.
		assertEquals(3 + 1, list(a, R.id.mListView).getAdapter().getCount()); // the refresh header and the rows
		assertNotNull(see("订单状态：待付尾款"));
		// The first view showing 支付宝支付 belongs to the order with the final payment due, and
		// tapping it opens detail for id "3".
		tap("支付宝支付");
		assertEquals("3", await(OrderDetailActivity.class, 3000).getIntent().getStringExtra("id"));
		Login.as(this, "13800000002", "abc123");
		// userID is compared as the Integer 2. Removing all of user 2's orders leaves the list
		// empty.
		Backend.table("orderDetails").removeIf(o -> o.get("userID").equals(2));
		a = (OrdersListActivity) open(OrdersListActivity.class, null);
		// With no orders the empty view replaces the list instead of showing a list with no rows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.mListView).getVisibility());
	}

	@Test
	public void addOnsByWalletAndAlipay() throws Exception {
		Login.as(this, "13800000001", "abc123");
		OrdersListActivity a = (OrdersListActivity) open(OrdersListActivity.class, null);
		// Child 0 is the refresh header, so index 2 is the second order row.
		row(a, 2).findViewById(R.id.sceneButton).performClick();
		tap("确定");
		assertEquals("请选择要购买的场景", toast());
		tap("海边日落");
		tap("确定");
		tap("钱包支付");
		assertEquals("场景加选成功", toast());
		// The balance is stored as a two-decimal string, so the comparison is on text.
		assertEquals("300.00", Backend.find("users", 1).get("money"));
		// After the scene add-on is paid, its button is made INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row(a, 2).findViewById(R.id.sceneButton).getVisibility());
		row(a, 2).findViewById(R.id.clothingButton).performClick();
		// The clothing picker arrives asynchronously. The loop polls for its plus button for up to
		// 25 rounds of 200 ms.
		for (int i = 0; i < 25 && newest().findViewById(R.id.plus) == null; i++) host.run(200);
		newest().findViewById(R.id.plus).performClick();
		newest().findViewById(R.id.minus).performClick(); // a row back at 0 is not chosen
		tap("确定");
		assertEquals("请选择加拍服装", toast());
		newest().findViewById(R.id.plus).performClick();
		tap("确定");
		tap("支付宝支付");
		assertEquals("支付失败", toast());
		// The failed Alipay payment still leaves an unpaid item order at index 2, priced at "100"
		// for one item of clothing.
		Map<String, Object> io = Backend.table("itemOrders").get(2);
		assertEquals(false, io.get("paid"));
		assertEquals("100", io.get("price"));
		assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.clothingButton).getVisibility());
		// paid by Alipay: Alipay tells the server, and the reloaded list has the clothing bought up
		PayTask.setResultStatus("9000");
		row(a, 2).findViewById(R.id.clothingButton).performClick();
		for (int i = 0; i < 25 && newest().findViewById(R.id.plus) == null; i++) host.run(200);
		newest().findViewById(R.id.plus).performClick();
		newest().findViewById(R.id.plus).performClick();
		tap("确定");
		tap("支付宝支付");
		// After Alipay reports success the list reloads, and the clothing button is hidden because
		// it is bought up.
		assertEquals(View.INVISIBLE, row(a, 2).findViewById(R.id.clothingButton).getVisibility());
		row(a, 2).findViewById(R.id.photoButton).performClick();
		tap("确定");
		assertEquals("请选择底片数量", toast());
	}

	@Test
	public void subOrders() throws Exception {
		Login.as(this, "13800000001", "abc123");
		open(OrdersItemListActivity.class, null);
		assertNotNull(see("场景加选"));
		assertNotNull(see("椰林"));
		assertNotNull(see("已付款"));
	}

	@Test
	public void orderDetailAndItsError() throws Exception {
		Login.as(this, "13800000001", "abc123");
		Activity d = detail("2");
		assertEquals("三亚蜜月情侣旅拍", text(d, R.id.tv_series_name));
		assertEquals("待拍摄", text(d, R.id.order_status));
		// The payment shown and the total differ, so the two labels are read from separate fields.
		assertEquals("￥3499.00", text(d, R.id.tv_payment_price));
		assertEquals("￥3799.00", text(d, R.id.tv_total));
		assertEquals("申请退款", text(d, R.id.btnRight));
		// effectiveTimestamp is in seconds: 10 × 3600 + 30 × 60 = 37800, which is 10 h 30 min. So
		// the hour digits are "1" and "0", and the unit digit stays visible.
		Backend.find("orderDetails", 1).put("effectiveTimestamp", 10 * 3600 + 30 * 60);
		d = detail("1");
		assertEquals("支付剩余时间：", text(d, R.id.tv_label));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_effectivetime).getVisibility());
		// 10 h 30 min left: both hour digits show
		assertEquals("1", text(d, R.id.tv_hour_decade));
		assertEquals("0", text(d, R.id.tv_hour_unit));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_hour_unit).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_pay).getVisibility());
		// Id 99 is not in orderDetails. The error dialog's 确定 must finish the detail screen.
		d = detail("99");
		assertNotNull(see("订单不存在"));
		tap("确定");
		assertTrue(d.isFinishing());
	}

	@Test
	public void chooseTheAddress() throws Exception {
		Login.as(this, "13800000001", "abc123");
		Activity d = detail("1");
		d.findViewById(R.id.btn_pay).performClick();
		// Paying without a delivery address is refused with a toast.
		assertEquals("请选择收货地址", toast());
		Map<String, Object> addr = address();
		Activity l = pickAddress(d);
		assertEquals("收货人：" + addr.get("consignee"), text(d, R.id.tv_name));
		assertEquals(View.VISIBLE, d.findViewById(R.id.rl_address).getVisibility());
		// Passing the address deletes it while the list is open. The result then clears the
		// address, hides rl_address and restores the prompt text.
		l = pickAddress(d, addr);
		assertEquals(View.GONE, d.findViewById(R.id.rl_address).getVisibility());
		assertEquals("请选择收货地址", text(d, R.id.tv_address));
	}

	@Test
	public void payByAlipayAndWeChat() throws Exception {
		Login.as(this, "13800000001", "abc123");
		// Giving the order an address first lets the payment choices open.
		Backend.find("orderDetails", 1).put("receivingAddressID", address().get("id"));
		Activity d = detail("1");
		click(R.id.btn_pay);
		tap("支付宝支付");
		// Choosing Alipay changes the status before any payment, and reopening keeps it. Only
		// 更换付款方式 makes btn_pay usable again.
		assertEquals("支付宝付款中", text(d, R.id.order_status));
		tap("立即付款");
		assertEquals("支付失败", toast());
		d = detail("1");
		assertEquals("支付宝付款中", text(d, R.id.order_status));
		tap("更换付款方式");
		click(R.id.btn_pay);
		tap("微信支付");
		assertEquals("微信付款中", text(d, R.id.order_status));
		tap("立即付款");
		// The WeChat path stops at the unsupported-payment toast.
		assertEquals("您当前微信不支持支付功能", toast());
		d = detail("1");
		tap("更换付款方式");
		click(R.id.btn_pay);
		tap("支付宝支付");
		// paid: Alipay tells the server, and the reload shows the order paid
		PayTask.setResultStatus("9000");
		tap("立即付款");
		assertEquals("待拍摄", text(d, R.id.order_status));
		assertNull(see("立即付款"));
	}

	@Test
	public void payOfflineByWalletAndTheBalance() throws Exception {
		Login.as(this, "13800000001", "abc123");
		Backend.find("orderDetails", 1).put("receivingAddressID", address().get("id"));
		Activity d = detail("1");
		click(R.id.btn_pay);
		tap("线下支付");
		// The offline choice shows the order's checkCode inside square brackets.
		assertNotNull(see("确认码[" + Backend.find("orderDetails", 1).get("checkCode") + "]"));
		tap("查看门店");
		assertEquals("order", await(ShopsActivity.class, 3000).getIntent().getStringExtra("mark"));
		host.top().finish();
		host.run(500);
		tap("更换付款方式");
		click(R.id.btn_pay);
		tap("钱包支付");
		assertEquals("钱包余额不足", toast());
		// The final payment for order 3 takes 5000.00 down to 2001.00, so the amount due was
		// 2999.00.
		Backend.find("users", 1).put("money", "5000.00");
		d = detail("3");
		click(R.id.btn_paylastmoney);
		tap("钱包支付");
		assertEquals("待拍摄", text(d, R.id.order_status));
		assertEquals("2001.00", Backend.find("users", 1).get("money"));
	}

	@Test
	public void cancelAndRefund() throws Exception {
		Login.as(this, "13800000001", "abc123");
		Activity d = detail("1");
		click(R.id.btnRight);
		assertNotNull(see("您是否确定取消订单或退款？"));
		tap("确定");
		// Order 1 is unpaid and becomes cancelled. Order 2 is paid and becomes refunded, with its
		// amount returned to the wallet.
		assertEquals("已取消", text(d, R.id.order_status));
		d = detail("2");
		click(R.id.btnRight);
		tap("确定");
		assertEquals("已退款", text(d, R.id.order_status));
		assertEquals("4299.00", Backend.find("users", 1).get("money"));
	}

	@Test
	public void confirmServiceSteps() throws Exception {
		Login.as(this, "13800000001", "abc123");
		detail("2");
		tap("确认妆容造型");
		tap("满意");
		// 满意 stores confirmStatus 2. An unsatisfied answer with a reason stores 3 together with
		// the reason text.
		assertEquals(2, Backend.find("orderDetailConfirms", 1).get("confirmStatus"));
		assertNull(see("确认妆容造型"));
		tap("确认拍摄场景");
		tap("不满意");
		tap("提交");
		// 提交 is refused while the reason field is empty.
		assertEquals("请填写不满意的理由", toast());
		((TextView) find(windows().get(windows().size() - 1), R.id.et_unplease_desc)).setText("场景人太多");
		tap("提交");
		assertEquals("场景人太多", Backend.find("orderDetailConfirms", 2).get("content"));
		assertEquals(3, Backend.find("orderDetailConfirms", 2).get("confirmStatus"));
	}

	@Test
	public void weChatAnswerReloadsTheOrder() throws Exception {
		Login.as(this, "13800000001", "abc123");
		Activity d = detail("1");
		// The status is changed in the backend only, so the label after 确定 proves the screen
		// reloaded the order.
		Backend.find("orderDetails", 1).put("orderStatus", 41);
		// errCode -2 produces the cancelled-payment dialog, while errCode 0 makes
		// WXPayEntryActivity finish.
		host.start(weChatAnswer(-2));
		host.run(1000);
		assertNotNull(see("您已取消支付"));
		tap("确定");
		assertEquals("待拍摄", text(d, R.id.order_status));
		Activity w = host.start(weChatAnswer(0));
		host.run(1000);
		assertTrue(w.isFinishing());
	}

	/** The intent WeChat sends back to the app's WXPayEntryActivity with a payment answer. */
	static Intent weChatAnswer(int errCode) {
		// The PayResp is written into a Bundle, and the message extras describe the sender. The
		// checksum extra is computed from the same content, version number and package passed next
		// to it, so these must change together.
		PayResp r = new PayResp();
		r.errCode = errCode;
		Bundle b = new Bundle();
		r.toBundle(b);
		String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", 0x27000D00).putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
	}

	Activity detail(String id) throws Exception {
		return open(OrderDetailActivity.class, new Intent().putExtra("id", id));
	}

	/** User 1's first address (account.json). */
	static Map<String, Object> address() {
		// String.valueOf lets a userID stored as either a number or a string match "1". A missing
		// address fails the test.
		for (Map<String, Object> a : Backend.table("addresses"))
			if (String.valueOf(a.get("userID")).equals("1")) return a;
		throw new AssertionError("no address of user 1");
	}

	/** Opens the address list from the order's address row, taps the first address (deleting it meanwhile when given) and hands the result back. */
	Activity pickAddress(Activity d, Map<String, Object>... deleted) throws Exception {
		click(R.id.ll_address);
		AddressListActivity l = await(AddressListActivity.class, 3000);
		// The rows are deleted after the list has loaded, so the list still shows them while the
		// detail screen gets an address that no longer exists.
		for (Map<String, Object> a : deleted) Backend.table("addresses").remove(a);
		// Position 1 is the first address, after the refresh header.
		list(l, R.id.mListView).performItemClick(null, 1, 0);
		host.run(500);
		// The list's result code and intent are delivered to the detail screen by hand, paired
		// with the list's own start intent. The 1500 ms run lets the detail screen apply them.
		shadowOf(d).receiveResult(l.getIntent(), shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		host.run(1500);
		return l;
	}

	static ListView list(Activity a, int id) {
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	static View row(Activity a, int i) {
		// getChildAt counts only attached rows, so i is an on-screen index, not an adapter
		// position.
		return list(a, R.id.mListView).getChildAt(i); // child 0 is the refresh header
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The newest window (activity, dialog or popup). */
	View newest() throws Exception {
		List<View> w = windows();
		return w.get(w.size() - 1);
	}

	/** Root views of the shown windows, newest last. */
	@SuppressWarnings("unchecked")
	static List<View> windows() throws Exception {
		// WindowManagerGlobal's private mViews holds every added window root, oldest first.
		// Copying it keeps the snapshot fixed while windows open or close.
		Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		Field f = g.getClass().getDeclaredField("mViews");
		f.setAccessible(true);
		return new java.util.ArrayList<>((List<View>) f.get(g));
	}

	/** The view showing this text in the newest window that has one. */
	static View see(String text) throws Exception {
		List<View> w = windows();
		// Searching from the newest window back means text in a dialog wins over the same text in
		// the activity below it.
		for (int i = w.size() - 1; i >= 0; i--) {
			View v = find(w.get(i), text);
			if (v != null) return v;
		}
		return null;
	}

	/** Clicks the view showing this text (or its clickable parent), then lets the app answer. */
	void tap(String text) throws Exception {
		View v = see(text);
		assertNotNull("no view shows " + text, v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
		host.run(1500);
	}

	static View find(View v, Object key) {
		// Views that are not VISIBLE prune their subtree. An Integer key matches a view id; any
		// other key must equal a TextView's full text.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (key instanceof Integer ? v.getId() == (Integer) key : v instanceof TextView && key.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), key);
				if (f != null) return f;
			}
		return null;
	}
}
