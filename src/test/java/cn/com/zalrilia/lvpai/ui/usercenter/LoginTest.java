package cn.com.zalrilia.lvpai.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.HiddenSettingActivity;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.ui.main.MainActivity;

public class LoginTest extends JobTest {
	final Application app = RuntimeEnvironment.getApplication();

	void pressLogin() throws Exception {
		Screens.find(host.top().getWindow().getDecorView(), Button.class, "登录").performClick();
		host.run(1500);
	}

	// 52 + 59 + 64: the mine tab asks for a login; the checks; a wrong password clears the field; after the login the
	// mine tab opens and shows the profile summary; logging out in the settings clears the user and shows the home tab
	@Test
	public void logInSeeProfileLogOut() throws Exception {
		Screens.guideSeen();
		startApp(1500);
		MainActivity main = await(MainActivity.class, 5000);
		TabHost tabs = main.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildAt(4).performClick();
		LoginActivity l = await(LoginActivity.class, 3000);
		assertEquals("fromMain", l.getIntent().getAction());
		pressLogin();
		assertEquals("请输入手机号", toast());
		type(R.id.tel, "13800000001");
		pressLogin();
		assertEquals("请输入密码", toast());
		type(R.id.pword, "wrong1");
		pressLogin();
		assertEquals("账号或密码错误", toast());
		assertEquals("", ((EditText) l.findViewById(R.id.pword)).getText().toString());
		type(R.id.pword, "abc123");
		pressLogin();
		// the password goes in the body, not in the URL
		org.junit.Assert.assertNull(Backend.lastCalls.get("user/login").query);
		await(MainActivity.class, 5000);
		host.run(1500);
		assertEquals(4, tabs.getCurrentTab());
		assertEquals("1", UserInfoUtils.getLoginInfo(app).getUserid());
		assertTrue(Screens.texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("昵称：小明", "余额：500.00元", "积分：120")));

		main.findViewById(R.id.ll_set).performClick();
		host.run(1500);
		SettingActivity s = await(SettingActivity.class, 3000);
		click(R.id.exit);
		Screens.dialogClick(host, "确定");
		Screens.result(main, s);
		host.run(1000);
		assertEquals(main, host.top());
		assertEquals(0, tabs.getCurrentTab());
		org.junit.Assert.assertNull(UserInfoUtils.getLoginInfo(app));
	}

	// 52 + 56: a user with no store is sent to the stores, nearest first from the location; binding one sends user/update
	@Test
	public void noStoreBindsNearest() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.53);
		here.setLongitude(113.93);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		Login.as(this, "13800000002", "abc123");
		ShopsActivity shops = await(ShopsActivity.class, 3000);
		assertEquals("2", shops.getIntent().getStringExtra("bind"));
		host.run(1500);
		ListView list = ((com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView) shops.findViewById(R.id.listView)).getRefreshableView();
		assertEquals("深圳南山店", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.shop_name)).getText().toString());
		click(R.id.login);
		assertEquals("请选择注册门店", toast());
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checked)).setChecked(true);
		click(R.id.login);
		assertTrue(shops.isFinishing());
		assertEquals(2, Backend.find("users", 2).get("storeSelected"));
	}

	// the taps LLRRLRRL on the login screen open the hidden setting; choosing the test server stores it, the next start uses it
	@Test
	public void hiddenSetting() throws Exception {
		LoginActivity l = (LoginActivity) host.start(new android.content.Intent(app, LoginActivity.class));
		for (char c : "LLRRLRRL".toCharArray()) l.findViewById(c == 'L' ? R.id.left : R.id.right).performClick();
		HiddenSettingActivity h = await(HiddenSettingActivity.class, 3000);
		((android.widget.RadioGroup) h.findViewById(R.id.setting)).check(R.id.test);
		// the app then exits (System.exit): stopped here so the test goes on as the next start
		SecurityManager sm = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			h.findViewById(R.id.commit).performClick();
			org.junit.Assert.fail("no exit");
		} catch (SecurityException exit) {
		} finally {
			System.setSecurityManager(sm);
		}
		assertTrue(h.isFinishing());
		assertEquals("test", UserInfoUtils.getPreferencesData(app, "url"));
		app.onCreate();
		assertEquals(Constant.TESTURL, Constant.APPURL);
		Constant.setBaseUrl(false);
	}
}
