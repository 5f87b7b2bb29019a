package cn.com.zalrilia.lvpai.ui.usercenter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;

public class LoginTest extends JobTest {
	@Test
	public void logsIn() throws Exception {
		Login.as(this, "13800000001", "abc123");
		assertEquals("1", UserInfoUtils.getLoginInfo(org.robolectric.RuntimeEnvironment.getApplication()).getUserid());
	}
}
