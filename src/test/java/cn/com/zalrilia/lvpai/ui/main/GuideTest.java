/*
 * Checks the guide screen the launcher opens. On a first start it loads three images, records
 * hasLoadGuideImage, pages on by itself and opens main from tv_second. A later start reaches main
 * with no images loaded. With a fast speed, or with the server failing, the guide still opens main
 * on its own.
 */
package cn.com.zalrilia.lvpai.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;

/** The guide at the first start, and the later starts. */
public class GuideTest extends MainJobTest {
	@Test
	public void firstRunShowsTheGuideThenSkipLaterRunsGoStraightToMain() throws Exception {
		// Only 100 ms, so the guide is still on top.
		GuideActivity guide = (GuideActivity) startApp(100);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.iv_guide);
		// Waits up to 5 s for the images to arrive.
		for (int i = 0; i < 50 && pager.getAdapter() == null; i++) host.run(100);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(SharedPreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), "hasLoadGuideImage", false));
		// Waits for the pager to move on by itself.
		for (int i = 0; i < 50 && pager.getCurrentItem() == 0; i++) host.run(100);
		assertEquals(1, pager.getCurrentItem());
		click(R.id.tv_second);
		await(MainActivity.class, 3000);

		// Second start in the same test, after the first has stored the preference.
		host.start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.com.zalrilia.lvpai"));
		GuideActivity again = (GuideActivity) host.top();
		await(MainActivity.class, 4000);
		// The guide of the later start never set an adapter.
		assertNull(((ViewPager) again.findViewById(R.id.iv_guide)).getAdapter());
	}

	@Test
	public void theLastGuidePageOpensMain() throws Exception {
		// With every image's speed set to "1", main must open within 4 s with no click.
		for (java.util.Map<String, Object> image : Backend.table("welcomeImages")) image.put("speed", "1");
		startApp(100);
		await(MainActivity.class, 4000);
	}

	@Test
	public void withTheServerFailingTheTimerOpensMain() throws Exception {
		Backend.data.put("welcomeImages", "broken"); // an unreadable table: the server answers 服务器错误
		startApp(1500);
		// After 1.5 s the failed request leaves the guide on top; its timer then opens main.
		assertTrue(host.top() instanceof GuideActivity);
		await(MainActivity.class, 4000);
	}
}
