/*
 * Checks the push integration. push() sends a broadcast limited to the app's own package, carrying
 * the custom-content JSON and a notification id, then runs the host so the receiver's work
 * completes. The tests cover three things. The first is the device token reaching the backend's
 * devices table and going out as the Devicetoken header. The second is a clicked notification
 * routing by adType, or falling back to MainActivity when its content does not parse. The third is
 * an order notification arriving while that order's detail screen is open.
 */
package cn.com.zalrilia.lvpai.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.net.ApiHttpClient;
import cn.com.zalrilia.lvpai.ui.destination.DestinationDetailActivity;
import cn.com.zalrilia.lvpai.ui.order.OrderDetailActivity;

/** Push registration; the push receiver (as the XG stand-in delivers pushes: broadcasts); UPDATE_ORDER. */
public class PushTest extends MainJobTest {
	final Application app = RuntimeEnvironment.getApplication();

	void push(String action, String customContent) throws Exception {
		// setPackage keeps the broadcast inside this app, so only its own receivers get it.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent)
				.putExtra(XGPushBaseReceiver.EXTRA_NOTIFICATION_ID, 7));
		host.run(1500);
	}

	@Test
	public void theDeviceTokenGoesToTheServerAndWithEveryCall() throws Exception {
		toMain();
		// The extra 1500 ms after reaching main lets push registration finish and the token upload
		// complete.
		host.run(1500);
		String token = XGPushConfig.getToken(app);
		assertFalse(token.isEmpty());
		boolean stored = false;
		// Any devices row holding the token counts. The |= keeps stored true once a match has been
		// seen.
		for (Map<String, Object> d : Backend.table("devices")) stored |= token.equals(d.get("devicetoken"));
		assertTrue(stored);
		// The same token must be in the headers ApiHttpClient builds, so every API call carries
		// it.
		assertEquals(token, ApiHttpClient.getInstance().getHeadersArray(null).get("Devicetoken"));
	}

	@Test
	public void aClickedNotificationOpensItsTargetOrMain() throws Exception {
		toMain();
		// adType "8" with adValue "1" must open DestinationDetailActivity with the id extra "1".
		push(XGPushBaseReceiver.ACTION_NOTIFICATION_CLICKED, "{\"adType\":\"8\",\"adValue\":\"1\",\"title\":\"三亚\"}");
		assertEquals("1", await(DestinationDetailActivity.class, 2000).getIntent().getStringExtra("id"));
		// Content that is not JSON must still land on MainActivity instead of failing.
		push(XGPushBaseReceiver.ACTION_NOTIFICATION_CLICKED, "not json");
		await(MainActivity.class, 2000);
	}

	@Test
	public void anOrderNotificationWhileItsDetailIsOpenUpdatesTheOrder() throws Exception {
		Login.as(this, "13800000001", "abc123");
		open(OrderDetailActivity.class, new Intent().putExtra("id", "3"));
		host.run(1500);
		// Clearing the dialog record means getLatestDialog can only return a dialog raised after
		// the push.
		ShadowDialog.reset();
		// The t/v pair names order "3", the same id as the open detail screen. The test expects a
		// broadcast with ORDERDETAIL_ACTION and a new dialog.
		push(XGPushBaseReceiver.ACTION_NOTIFICATION_SHOWED, "{\"t\":\"5\",\"v\":\"3\"}");
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> OrderDetailActivity.ORDERDETAIL_ACTION.equals(i.getAction())));
		assertTrue(ShadowDialog.getLatestDialog() != null);
	}
}
