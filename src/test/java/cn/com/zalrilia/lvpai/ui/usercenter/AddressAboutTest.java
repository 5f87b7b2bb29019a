/*
 * Drives the address book and the about and feedback screens end to end. Each step taps or types
 * on the top activity, lets the host run for some milliseconds so the request and any screen
 * change finish, then checks the toast, the visible texts or the Backend tables. The address test
 * chains add, edit and delete, so each step relies on the record the one before left behind. Area
 * picker results reach their caller only through Screens.result.
 */
package cn.com.zalrilia.lvpai.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.commonactivity.AreaSelectActivity;
import cn.com.zalrilia.lvpai.ui.commonactivity.WebViewActivity;

public class AddressAboutTest extends JobTest {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * True when every given text is among the visible TextView texts of the top window; on a miss
	 * it prints all it found, so a failed assertion can be read from the output.
	 */
	boolean shows(String... texts) {
		java.util.List<String> all = Screens.texts(host.top().getWindow().getDecorView());
		if (!all.containsAll(Arrays.asList(texts))) System.out.println("SHOWS " + all);
		return all.containsAll(Arrays.asList(texts));
	}

	/**
	 * The lists are pull-to-refresh wrappers, so item clicks have to go to the inner ListView that
	 * getRefreshableView returns.
	 */
	ListView list(int id) {
		return ((PullToRefreshListView) host.top().findViewById(id)).getRefreshableView();
	}

	// the addresses from the settings: the list; adding one (its checks, the area from AreaSelectActivity); editing it; deleting it
	@Test
	public void addresses() throws Exception {
		Login.as(this, "13800000001", "abc123");
		host.start(new Intent(app, SettingActivity.class));
		host.run(1500);
		click(R.id.addressmanage);
		AddressListManageActivity manage = await(AddressListManageActivity.class, 3000);
		assertTrue(shows("小明  13800000001", "广东省 广州市 天河区 体育西路100号"));
		click(R.id.btnAdd);
		AddressEditActivity edit = await(AddressEditActivity.class, 3000);
		// Save checks the form in a fixed order: name, phone, province, city, then detailed
		// address. Each field filled in moves the toast on by one check.
		click(R.id.btnRight);
		assertEquals("请填写收货人", toast());
		type(R.id.txt_name, "小芳");
		click(R.id.btnRight);
		assertEquals("请填写手机号码", toast());
		type(R.id.txt_phone, "13700000007");
		click(R.id.btnRight);
		assertEquals("请选择省份", toast());
		click(R.id.ll_location);
		AreaSelectActivity area = await(AreaSelectActivity.class, 3000);
		area.<ListView>findViewById(R.id.area_one).performItemClick(null, 0, 0);
		host.run(300);
		// Confirming with only a province picked is accepted by the picker, so the next save stops
		// at the city check instead.
		click(R.id.sure);
		Screens.result(edit, area);
		host.run(500);
		click(R.id.btnRight);
		assertEquals("请选择城市", toast());
		click(R.id.ll_location);
		area = await(AreaSelectActivity.class, 3000);
		area.<ListView>findViewById(R.id.area_one).performItemClick(null, 0, 0);
		host.run(300);
		area.<ListView>findViewById(R.id.area_two).performItemClick(null, 1, 0);
		host.run(300);
		area.<ListView>findViewById(R.id.area_three).performItemClick(null, 1, 0);
		click(R.id.sure);
		Screens.result(edit, area);
		host.run(500);
		// Worked example: province row 0, city row 1 and district row 1 give three names, each
		// followed by a full-width space, while the list later shows them joined by plain spaces.
		assertEquals("广东省　深圳市　南山区　", ((TextView) edit.findViewById(R.id.tv_location)).getText().toString());
		click(R.id.btnRight);
		assertEquals("请填写详细地址", toast());
		type(R.id.txt_address, "科技园8号");
		click(R.id.btnRight);
		assertEquals("新增成功", toast());
		await(AddressListManageActivity.class, 3000);
		host.run(1000);
		assertTrue(shows("小芳  13700000007", "广东省 深圳市 南山区 科技园8号"));

		list(R.id.mListView).performItemClick(null, 2, 0);
		host.run(1500);
		edit = await(AddressEditActivity.class, 3000);
		assertEquals("科技园8号", ((TextView) edit.findViewById(R.id.txt_address)).getText().toString());
		type(R.id.txt_address, "科技园9号");
		click(R.id.ll_location);
		area = await(AreaSelectActivity.class, 3000);
		area.<ListView>findViewById(R.id.area_one).performItemClick(null, 0, 0);
		host.run(300);
		// Picking only province and city leaves no district, so the saved record's areaThird
		// becomes 0 in place of the district chosen before.
		area.<ListView>findViewById(R.id.area_two).performItemClick(null, 0, 0);
		click(R.id.sure);
		Screens.result(edit, area);
		host.run(500);
		assertEquals("广东省　广州市　", ((TextView) edit.findViewById(R.id.tv_location)).getText().toString());
		click(R.id.btnRight);
		assertEquals("修改成功", toast());
		Map<String, Object> a = Backend.find("addresses", 2);
		assertEquals("科技园9号", a.get("address"));
		// String.valueOf lets the check pass whether the backend keeps the area value as a number
		// or as a string.
		assertEquals("440100", String.valueOf(a.get("areaSecond")));
		assertEquals("0", String.valueOf(a.get("areaThird")));
		await(AddressListManageActivity.class, 3000);
		list(R.id.mListView).performItemClick(null, 2, 0);
		host.run(1500);
		await(AddressEditActivity.class, 3000);
		click(R.id.btn_delete);
		Screens.dialogClick(host, "确定");
		assertEquals("删除成功", toast());
		assertEquals(1, Backend.table("addresses").size());
	}

	// 68 + 69: the about rows from the server (an empty one hidden), their pages, the dialer, the browser, the manual
	// update check (the server's notice); feedback
	@Test
	public void aboutAndFeedback() throws Exception {
		// No login is needed here; the rows come from the server, and the one with nothing to show
		// is hidden, not left blank.
		host.start(new Intent(app, AboutActivity.class));
		host.run(1500);
		assertTrue(shows("使用指南", "公司介绍", "客服热线 400-888-0000", "服务条款"));
		assertEquals(View.GONE, host.top().findViewById(R.id.tv_apps).getVisibility());
		click(R.id.tv_intro);
		WebViewActivity w = await(WebViewActivity.class, 3000);
		assertEquals("intro", w.getIntent().getAction());
		assertEquals("公司介绍", w.getIntent().getStringExtra("title"));
		assertTrue(shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("专注旅行婚纱摄影"));
		w.finish();
		host.run(500);
		host.top().findViewById(R.id.tv_phone).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The hotline shown with dashes is handed to the dial screen with the dashes removed;
		// nothing is called.
		assertEquals("tel:4008880000", dial.getDataString());
		host.top().findViewById(R.id.tv_sina).performClick();
		assertEquals("http://api.example/img/weibo.png", shadowOf(app).getNextStartedActivity().getDataString());
		click(R.id.ll_version);
		// The version check shows the server's notice in a dialog, so the text is read from the
		// latest dialog's window, not the about screen.
		assertTrue(Screens.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("欢迎使用旅拍，新版本上线时会在这里通知您"));
		Screens.dialogClick(host, "确定");
		click(R.id.tv_suggest);
		await(SuggestActivity.class, 3000);
		click(R.id.btnRight);
		assertEquals("请填写您的反馈意见", toast());
		type(R.id.txt_content, "希望增加更多拍摄地");
		click(R.id.btnRight);
		assertEquals("提交成功", toast());
		assertEquals("希望增加更多拍摄地", Backend.table("feedback").get(0).get("content"));
	}
}
