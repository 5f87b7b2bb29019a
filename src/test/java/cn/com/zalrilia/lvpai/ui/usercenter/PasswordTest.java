/*
 * Exercises the password screens against the Backend fake: registering, registering with a
 * recommend code of no store, resetting a forgotten password by SMS code, and changing it while
 * logged in. Each form is submitted again after each field is filled, so every toast names the
 * next client check in order. SMS codes are read back from the Backend log, and users are found by
 * phone to check the saved store and password.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.EncryptUtils;

public class PasswordTest extends JobTest {
	/**
	 * Screens.find keeps the last matching view, so a title with the same text as the button is
	 * passed over; the wait covers the request the button starts.
	 */
	void press(String text) throws Exception {
		Screens.find(host.top().getWindow().getDecorView(), Button.class, text).performClick();
		host.run(1500);
	}

	/** The code the server last sent to the phone (its log stands for the SMS). */
	static String sms(String phone) {
		// Every log line is scanned and the last "sms <phone> " match wins, so a resent code
		// replaces an earlier one. The code is what follows the last space, and the result is null
		// when nothing was sent to that phone.
		String code = null;
		for (String line : Backend.log)
			if (line.startsWith("sms " + phone + " ")) code = line.substring(line.lastIndexOf(' ') + 1);
		return code;
	}

	/**
	 * Returns the first users row whose telephone equals the phone, or null when none does.
	 */
	static Map<String, Object> user(String phone) {
		for (Map<String, Object> u : Backend.table("users"))
			if (u.get("telephone").equals(phone)) return u;
		return null;
	}

	// register from the login screen: each field's check, the server's code check, the recommend code fills the store
	@Test
	public void register() throws Exception {
		host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction("fromMain"));
		click(R.id.btnRight);
		RegistActivity r = await(RegistActivity.class, 3000);
		press("注册");
		assertEquals("为礼品正确送达，请填写真实姓名", toast());
		type(R.id.name, "小刚");
		press("注册");
		assertEquals("请输入手机号码", toast());
		type(R.id.tel, "1390000000");
		press("注册");
		assertEquals("请输入11位手机号码", toast());
		type(R.id.tel, "13900000003");
		press("注册");
		assertEquals("请输入验证码", toast());
		press("获取验证码");
		String code = sms("13900000003");
		// Types a code sure to differ from the one sent, so every client check passes and only the
		// server's code check fails.
		type(R.id.checkcode, code.equals("000000") ? "111111" : "000000");
		press("注册");
		assertEquals("请输入密码", toast());
		type(R.id.pword, "abc12");
		press("注册");
		assertEquals("密码不能少于6位", toast());
		// "abc12" fails the six-character minimum and "abc 12!" the letters-and-digits rule; the
		// length check comes first.
		type(R.id.pword, "abc 12!");
		press("注册");
		assertEquals("密码只能是6到16位字母或数字", toast());
		type(R.id.pword, "pass1234");
		press("注册");
		assertEquals("请先确认条款", toast());
		((CheckBox) r.findViewById(R.id.checke_agreement)).setChecked(true);
		press("注册");
		assertEquals("验证码错误", toast());
		// The recommend code is looked up when focus leaves its field. So focus is moved in, the
		// code typed, focus moved to the password field, and only then does the test wait for the
		// store to appear.
		r.findViewById(R.id.recommend_code).requestFocus();
		type(R.id.recommend_code, "SZ002");
		r.findViewById(R.id.pword).requestFocus();
		host.run(1500);
		assertEquals("深圳南山店", ((TextView) r.findViewById(R.id.shop_name)).getText().toString());
		type(R.id.checkcode, code);
		press("注册");
		assertEquals("注册成功", toast());
		assertTrue(r.isFinishing());
		Map<String, Object> u = user("13900000003");
		assertEquals(2, u.get("storeSelected"));
		// The row keeps the MD5 that EncryptUtils computes, not the plain password, and the
		// recommend code has set the store.
		assertEquals(EncryptUtils.encodeMD5String("pass1234"), u.get("password"));
	}

	// a recommend code changed to one of no store clears the store it filled before
	@Test
	public void registerWithACodeOfNoStore() throws Exception {
		RegistActivity r = (RegistActivity) open(RegistActivity.class, null);
		type(R.id.name, "小刚");
		type(R.id.tel, "13900000003");
		press("获取验证码");
		type(R.id.checkcode, sms("13900000003"));
		type(R.id.pword, "pass1234");
		((CheckBox) r.findViewById(R.id.checke_agreement)).setChecked(true);
		r.findViewById(R.id.recommend_code).requestFocus();
		type(R.id.recommend_code, "SZ002");
		r.findViewById(R.id.pword).requestFocus();
		host.run(1500);
		assertEquals(View.VISIBLE, r.findViewById(R.id.shop_info).getVisibility());
		r.findViewById(R.id.recommend_code).requestFocus();
		// A later code with no store shows the toast and hides the store block, and registering
		// then leaves storeSelected at 0.
		type(R.id.recommend_code, "XX999");
		r.findViewById(R.id.pword).requestFocus();
		host.run(1500);
		assertEquals("没有找到对应的门店，请手动选择吧！", toast());
		assertEquals(View.GONE, r.findViewById(R.id.shop_info).getVisibility());
		press("注册");
		assertEquals("注册成功", toast());
		assertEquals(0, user("13900000003").get("storeSelected"));
	}

	// reset a forgotten password with the SMS code; then log in with it
	@Test
	public void resetForgotten() throws Exception {
		host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction("fromMain"));
		click(R.id.forget);
		PasswordFindActivity p = await(PasswordFindActivity.class, 3000);
		click(R.id.commit);
		assertEquals("请输入手机号！", toast());
		type(R.id.tel, "1380000000");
		click(R.id.commit);
		assertEquals("请输入正确的手机号！", toast());
		type(R.id.tel, "13800000002");
		click(R.id.commit);
		assertEquals("请输入验证码！", toast());
		click(R.id.getcode);
		type(R.id.checkcode, sms("13800000002"));
		click(R.id.commit);
		assertEquals("请输入新密码！", toast());
		type(R.id.new_pword, "newpass1");
		type(R.id.pword_again, "newpass2");
		click(R.id.commit);
		assertEquals("两次输入的密码不一致！", toast());
		type(R.id.pword_again, "newpass1");
		click(R.id.commit);
		assertEquals("修改成功，赶紧使用新密码登录吧！", toast());
		assertTrue(p.isFinishing());
		host.run(500);
		Login.as(this, "13800000002", "newpass1");
	}

	// change the password while logged in (the checks; the server checks the old one)
	@Test
	public void change() throws Exception {
		Login.as(this, "13800000001", "abc123");
		host.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		host.run(1500);
		click(R.id.changepsd);
		ChangePasswordActivity c = await(ChangePasswordActivity.class, 3000);
		click(R.id.btnRight);
		assertEquals("请输入旧密码", toast());
		// Only an empty old password is caught on the client. With all fields filled, the new and
		// repeated mismatch is reported first, and the wrong old password is refused by the
		// server.
		type(R.id.oldpassword, "abc999");
		type(R.id.newpassword, "xyz789");
		type(R.id.againpassword, "xyz780");
		click(R.id.btnRight);
		assertEquals("两次输入的密码不一致", toast());
		type(R.id.againpassword, "xyz789");
		click(R.id.btnRight);
		assertEquals("原密码错误", toast());
		type(R.id.oldpassword, "abc123");
		click(R.id.btnRight);
		assertTrue(c.isFinishing());
		assertEquals(EncryptUtils.encodeMD5String("xyz789"), user("13800000001").get("password"));
	}
}
