package cn.com.zalrilia.lvpai;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/** The README's start command: the manifest's launcher under Robolectric, with the backend stand-in; a PNG of each screen that shows goes to target/screens/. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	@Test
	public void run() throws Exception {
		Backend.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.com.zalrilia.lvpai");
		if (launch == null) {
			System.out.println("The manifest declares no launcher activity yet.");
			return;
		}
		Host host = new Host();
		host.start(launch);
		Activity shown = null;
		int n = 0;
		long end = System.currentTimeMillis() + Long.getLong("seconds", 30) * 1000;
		while (System.currentTimeMillis() < end && host.top() != null) {
			host.run(1500);
			if (host.top() != shown) {
				shown = host.top();
				System.out.println("screen: " + host.shot(String.format("%02d-%s", ++n, shown.getClass().getSimpleName())));
			}
		}
	}
}
