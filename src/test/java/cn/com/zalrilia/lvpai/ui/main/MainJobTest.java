package cn.com.zalrilia.lvpai.ui.main;

import org.robolectric.RuntimeEnvironment;

import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;

/** The job tests of the launch and the home page: the app started past its guide. */
abstract class MainJobTest extends JobTest {
	MainActivity toMain() throws Exception {
		SharedPreferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "hasLoadGuideImage", true);
		startApp(1500);
		return await(MainActivity.class, 3000);
	}
}
