/*
 * Tests login through third-party accounts on LoginActivity. Each test sets the identity
 * UMShareAPI reports for a platform, presses that platform's button, and checks where the app goes
 * and what Backend and UserInfoUtils keep. A bound WeChat account logs straight in. An unknown QQ
 * account is sent to BindUnionLoginActivity, whose checks fail one toast at a time until a new
 * user is made. A Weibo account binds an existing phone, logs in again later and links WeChat from
 * the settings. signOut clears every platform after each test so identities do not carry over.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;

public class UnionLoginTest extends JobTest {
	@After
	public void signOut() {
		for (SHARE_MEDIA m : SHARE_MEDIA.values()) UMShareAPI.setIdentity(m, null);
	}

	/**
	 * Reads the arguments as alternating key and value: ("openid", "qq-0001", "screen_name",
	 * "QQ小明") gives two entries. A repeated key keeps its last value, and an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static Map<String, String> identity(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	LoginActivity openLogin() throws Exception {
		// The "fromMain" action is set on every login screen these tests open.
		return (LoginActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction("fromMain"));
	}

	// a WeChat account already bound logs its user in
	@Test
	public void boundAccountLogsIn() throws Exception {
		UMShareAPI.setIdentity(SHARE_MEDIA.WEIXIN, identity("openid", "wx-openid-0001", "nickname", "微信小明"));
		LoginActivity l = openLogin();
		click(R.id.btn_weixin_login);
		host.run(1500);
		assertTrue(l.isFinishing());
		assertEquals("1", UserInfoUtils.getLoginInfo(l).getUserid());
		// Besides the user id, the login stores "4" under "uniontokentype" for this WeChat login.
		assertEquals("4", UserInfoUtils.getPreferencesData(l, "uniontokentype"));
	}

	// 53 + 54: a new QQ account opens the phone binding: its checks, the code, a password for the new user, the agreement
	@Test
	public void newAccountBindsPhone() throws Exception {
		UMShareAPI.setIdentity(SHARE_MEDIA.QQ, identity("openid", "qq-new-01", "screen_name", "QQ新人", "profile_image_url", "http://api.example/img/qq2.png"));
		LoginActivity l = openLogin();
		click(R.id.btn_qq_login);
		host.run(1500);
		BindUnionLoginActivity b = await(BindUnionLoginActivity.class, 3000);
		assertEquals("qq-new-01", b.getIntent().getStringExtra("unionId"));
		// The checks come in a fixed order: no phone, then no phone for the code, then a phone
		// that is too short (ten digits here, eleven needed).
		click(R.id.commit);
		assertEquals("请输入要绑定的手机号", toast());
		click(R.id.getcode);
		assertEquals("请输入手机号", toast());
		type(R.id.tel, "1390000000");
		click(R.id.getcode);
		assertEquals("请输入长度为11位的手机号码", toast());
		// 13900000005 belongs to no user, so once the number is checked the password row appears
		// for the account about to be made.
		type(R.id.tel, "13900000005");
		host.run(1500);
		assertEquals(View.VISIBLE, b.findViewById(R.id.ll_pwd).getVisibility());
		click(R.id.commit);
		assertEquals("请输入验证码", toast());
		click(R.id.getcode);
		// The code is the one sent to this number by the getcode press just before.
		type(R.id.checkcode, PasswordTest.sms("13900000005"));
		click(R.id.commit);
		assertEquals("请输入密码", toast());
		// "qq12" has four characters, below the six required.
		type(R.id.pwd, "qq12");
		click(R.id.commit);
		assertEquals("密码不能少于6位", toast());
		type(R.id.pwd, "qqpass01");
		click(R.id.commit);
		assertEquals("请先确认条款", toast());
		((CheckBox) b.findViewById(R.id.bind_checke_agreement)).setChecked(true);
		// the field typed in last has the focus (Robolectric's activity reports the one it is given)
		shadowOf(b).setCurrentFocus(b.findViewById(R.id.pwd));
		click(R.id.commit);
		assertTrue(b.isFinishing());
		Screens.result(l, b);
		host.run(1000);
		assertTrue(l.isFinishing());
		// The new user takes the QQ screen name as username, and the login keeps that user's id.
		Map<String, Object> u = PasswordTest.user("13900000005");
		assertEquals("QQ新人", u.get("username"));
		assertEquals(String.valueOf(u.get("id")), UserInfoUtils.getLoginInfo(l).getUserid());
		// The link made here is the second row of unionLogins.
		Map<String, Object> link = Backend.table("unionLogins").get(1);
		assertEquals("qq-new-01", link.get("unionToken"));
	}

	// 54 + 53 + 61: a new Weibo account bound to an existing phone with a store picked on the bind screen logs in later
	// without being sent to the stores, and links WeChat from the settings
	@Test
	public void weiboUserBindsPhoneAndLinksWeChat() throws Exception {
		// Weibo's identity carries the id under "uid" and the screen name inside a JSON string
		// under "result".
		UMShareAPI.setIdentity(SHARE_MEDIA.SINA, identity("uid", "wb-new-01", "result", "{\"screen_name\":\"微博小红\"}"));
		LoginActivity l = openLogin();
		click(R.id.btn_sina_login);
		BindUnionLoginActivity b = await(BindUnionLoginActivity.class, 3000);
		// 13800000002 is an existing user, so no password is typed. The recommend code SZ002,
		// confirmed with the search action, picks a store on the bind screen.
		type(R.id.tel, "13800000002");
		host.run(1500);
		type(R.id.recommend_code, "SZ002");
		((TextView) b.findViewById(R.id.recommend_code)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		click(R.id.getcode);
		type(R.id.checkcode, PasswordTest.sms("13800000002"));
		((CheckBox) b.findViewById(R.id.bind_checke_agreement)).setChecked(true);
		shadowOf(b).setCurrentFocus(b.findViewById(R.id.checkcode));
		click(R.id.commit);
		assertTrue(b.isFinishing());
		Screens.result(l, b);
		host.run(500);

		l = openLogin();
		click(R.id.btn_sina_login);
		// The second Weibo login finishes the login screen straight away, and because a store was
		// picked it does not open ShopsActivity.
		assertTrue(l.isFinishing());
		assertFalse(host.top() instanceof ShopsActivity);
		assertEquals("2", UserInfoUtils.getLoginInfo(l).getUserid());

		// SettingActivity is opened directly and WeChat is bound by tapping its row with a new
		// WeChat identity set.
		host.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		host.run(1500);
		UMShareAPI.setIdentity(SHARE_MEDIA.WEIXIN, identity("openid", "wx-new-02", "nickname", "微信小红"));
		click(R.id.ll_wechat);
		host.run(1000);
		assertEquals("已绑定微信", ((TextView) host.top().findViewById(R.id.wechat_status)).getText().toString());
	}
}
