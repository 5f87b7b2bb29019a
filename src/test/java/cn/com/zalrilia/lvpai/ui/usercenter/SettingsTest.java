/*
 * Drives the settings screen end to end against the fake Backend. The first test logs a user in,
 * reaches the screen through the fifth tab of MainActivity, and checks the texts built from the
 * user's data. It then binds QQ, turns push off, clears the cache and opens the QR card, checking
 * both the views and the backend tables after each step. The second test starts SettingActivity
 * directly for a user with no store and binds one through ShopsActivity.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.commonactivity.WebViewActivity;
import cn.com.zalrilia.lvpai.ui.main.MainActivity;

public class SettingsTest extends JobTest {
	/**
	 * Looks the view up in host.top(), so it reads whichever screen is in front at the moment of
	 * the call; an id missing there, or one on a view that is not a TextView, makes it throw.
	 */
	String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	// 61 + 62 + 63 + 65: from the mine tab: the store and the linked accounts; binding QQ; the push toggle; clearing the
	// image cache; the QR card
	@Test
	public void settings() throws Exception {
		// a picture in the image loader's disc cache, 3 MB more in the cache directory the screen measures
		String picture = "http://api.example/img/big.jpg";
		// 1024 zero bytes saved under the picture's URL, so the check after clearing can show the
		// image loader's disk cache lost the entry.
		ImageLoader.getInstance().getDiskCache().save(picture, new ByteArrayInputStream(new byte[1024]), null);
		// A 3 MiB file in the directory the size label measures, so the label must show at least 3
		// whatever else the cache holds.
		Files.write(new File(StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "big").toPath(), new byte[3 * 1024 * 1024]);
		Screens.guideSeen();
		Login.as(this, "13800000001", "abc123");
		startApp(1500);
		MainActivity main = await(MainActivity.class, 5000);
		((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(4).performClick();
		host.run(1000);
		main.findViewById(R.id.ll_set).performClick();
		host.run(1500);
		SettingActivity s = await(SettingActivity.class, 3000);
		assertEquals("广州天河店", text(R.id.tv_shop));
		assertEquals("已绑定微信", text(R.id.wechat_status));
		assertEquals("微信小明", text(R.id.tv_wechat_nickname));
		assertEquals("未绑定QQ", text(R.id.qq_status));
		String size = text(R.id.tv_cache_sise);
		// The label must be whole megabytes followed by M: "5M" passes (5 >= 3), while "3.0M" or
		// "2M" fails, and the message shows the text that was read.
		assertTrue(size, size.matches("\\d+M") && Integer.parseInt(size.replace("M", "")) >= 3);

		// The QQ identity is set only for the click and dropped in finally, so a failing bind does
		// not leave it set for later steps or tests.
		UMShareAPI.setIdentity(SHARE_MEDIA.QQ, UnionLoginTest.identity("openid", "qq-0001", "screen_name", "QQ小明"));
		try {
			click(R.id.ll_qq);
			host.run(1000);
		} finally {
			UMShareAPI.setIdentity(SHARE_MEDIA.QQ, null);
		}
		assertEquals("已绑定QQ", text(R.id.qq_status));
		assertEquals("QQ小明", text(R.id.tv_qq_nickname));

		ToggleButton push = s.findViewById(R.id.push);
		// A single click must turn the toggle off, so it has to start checked; the backend's first
		// device row then holds user 1 with push turned off.
		push.performClick();
		host.run(1500);
		assertFalse(push.isChecked());
		Map<String, Object> device = Backend.table("devices").get(0);
		assertEquals(1, device.get("userID"));
		assertEquals(0, device.get("isPushAllowed"));

		// Clearing has to empty both caches filled at the start: the label drops to "0M" despite
		// the 3 MiB file, and the loader no longer finds the picture.
		click(R.id.cleandata);
		assertEquals("缓存清理完毕", toast());
		assertEquals("0M", text(R.id.tv_cache_sise));
		assertNull(ImageLoader.getInstance().getDiskCache().get(picture));

		// The QR card opens in WebViewActivity with action "myqrcode" and loads user 1's QR image
		// URL.
		click(R.id.ll_myqrcode);
		WebViewActivity w = await(WebViewActivity.class, 3000);
		assertEquals("myqrcode", w.getIntent().getAction());
		assertEquals("http://api.example/img/qrcode1.png", shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	// a user with no store binds one from the settings
	@Test
	public void bindStoreFromSettings() throws Exception {
		// User 2 has no store. Instead of going through startApp, the test closes the front
		// activity and starts SettingActivity by itself.
		Login.as(this, "13800000002", "abc123");
		host.top().finish();
		host.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), SettingActivity.class));
		host.run(1500);
		assertEquals("未绑定门店", text(R.id.tv_shop));
		// With no store bound, the row opens ShopsActivity with action "BindFromSetting", and
		// confirming with nothing ticked gives a toast.
		click(R.id.rl_shop);
		ShopsActivity shops = await(ShopsActivity.class, 3000);
		assertEquals("BindFromSetting", shops.getIntent().getAction());
		host.run(1500);
		click(R.id.login);
		assertEquals("请选择门店", toast());
		// The tick is set on a row view that the adapter builds for position 1 of the inner
		// ListView. That is not necessarily the row drawn on screen.
		android.widget.ListView list = ((com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView) shops.findViewById(R.id.listView)).getRefreshableView();
		((android.widget.CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checked)).setChecked(true);
		click(R.id.login);
		await(SettingActivity.class, 3000);
		host.run(1000);
		// The expected name comes from the backend: user 2's storeSelected is looked up in stores,
		// so the check holds whichever store is at position 1.
		assertEquals(String.valueOf(Backend.find("stores", Backend.find("users", 2).get("storeSelected")).get("storename")), text(R.id.tv_shop));
		// bound, the row no longer opens the store list
		click(R.id.rl_shop);
		// Once a store is bound, tapping the row leaves SettingActivity in front.
		assertEquals(SettingActivity.class, host.top().getClass());
	}
}
