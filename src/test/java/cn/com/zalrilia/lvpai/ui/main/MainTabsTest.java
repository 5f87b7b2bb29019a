/*
 * Drives MainActivity's tab host through Robolectric. Every test starts on MainActivity through
 * toMain, clicks tab widget children, and checks which fragment the current tab tag resolves to
 * through current(). The tab helper clicks a tab, lets the host run, then reads current(). button
 * looks up a Button by its label for the login screen. One test checks that tabs 4 and 2 open
 * LoginActivity when logged out, that leaving the login keeps the earlier tab, and that a real
 * login lands on the shopping tab. The other test checks the home user button and the two-press
 * back exit.
 */
package cn.com.zalrilia.lvpai.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.photographs.PhotographsFragment;
import cn.com.zalrilia.lvpai.ui.series.SeriesListFragment;
import cn.com.zalrilia.lvpai.ui.shopping.ShoppingFragment;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.UserFragment;

/**
 * The five tabs, the login gate of cart and mine, double back; loginsuccess reaches MainActivity (after a
 * login from the gate it re-clicks the tab tapped; the home page's user button sends it with clickIndex 4).
 */
public class MainTabsTest extends MainJobTest {
	MainActivity main;

	/**
	 * JUnit makes a new instance for each test, so main always points at the activity this test
	 * started.
	 */
	@Before
	public void started() throws Exception {
		main = toMain();
	}

	/**
	 * The index follows the tab widget's child order, for example 0 for home, 1 for photographs
	 * and 3 for series. host.run(1500) lets the fragment switch finish before current() reads it.
	 */
	Fragment tab(int index) throws Exception {
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildAt(index).performClick();
		host.run(1500);
		return current();
	}

	/**
	 * Depth-first search that checks the node before its children and returns the first Button
	 * whose text equals text exactly, or null when there is none.
	 */
	static View button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) return b;
		}
		return null;
	}

	@Test
	public void tabsSwitchAndCartAndMineNeedLogin() throws Exception {
		assertTrue(tab(1) instanceof PhotographsFragment);
		assertTrue(tab(0) instanceof IndexFragment);
		assertTrue(tab(3) instanceof SeriesListFragment);
		// Logged out, tab 4 opens LoginActivity. Finishing it without logging in goes back to main
		// with the series tab still current.
		tab(4);
		await(LoginActivity.class, 2000).finish();
		await(MainActivity.class, 2000);
		assertTrue(current() instanceof SeriesListFragment);
		tab(2);
		LoginActivity login = await(LoginActivity.class, 2000);
		// The "fromMain" action marks a login that the tab gate opened.
		assertEquals("fromMain", login.getIntent().getAction());
		type(R.id.tel, "13800000001");
		type(R.id.pword, "abc123");
		button(login.getWindow().getDecorView(), "登录").performClick();
		// The login request may take up to 4000 ms. The extra 1000 ms lets the tab that was
		// tapped, tab 2, be clicked again so it shows ShoppingFragment.
		await(MainActivity.class, 4000);
		host.run(1000);
		assertTrue(current() instanceof ShoppingFragment);
		tab(0);
		// Once logged in, the home page's user button switches to the mine tab instead of opening
		// the login screen.
		click(R.id.home_user);
		assertTrue(current() instanceof UserFragment);
	}

	/**
	 * Fragments are found by the tag of the current tab, so the result is whatever fragment was
	 * added under that tag, or null if none was.
	 */
	Fragment current() {
		return main.getSupportFragmentManager().findFragmentByTag(((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void theHomeUserButtonAsksForLoginAndDoubleBackExits() throws Exception {
		click(R.id.home_user);
		assertEquals("fromMain", await(LoginActivity.class, 2000).getIntent().getAction());
		host.top().finish();
		await(MainActivity.class, 2000);
		// The first back press only shows the toast and leaves the activity running. The second
		// press, sent right after, finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
