package cn.com.zalrilia.lvpai.ui.main;

import static org.junit.Assert.*;

import org.junit.Test;

import cn.com.zalrilia.lvpai.JobTest;

public class LaunchTest extends JobTest {
	@Test
	public void guide() throws Exception {
		startApp(3000);
		System.out.println("TOP " + host.top());
		await(MainActivity.class, 15000);
		host.run(5000);
		System.out.println("TOAST " + toast());
	}
}
