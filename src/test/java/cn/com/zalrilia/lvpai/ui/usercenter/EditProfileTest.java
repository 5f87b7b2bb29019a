package cn.com.zalrilia.lvpai.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.widget.wheel.WheelView;

public class EditProfileTest extends JobTest {
	final Application app = RuntimeEnvironment.getApplication();

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void picture(String path, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/** Picks the picture in the gallery, and the crop screen returns it in the colour. */
	void crop(EditUserInfoActivity e, String picked, int color) throws Exception {
		click(R.id.rl_avatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		e.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
		host.run(1100);
		picture((String) field(e, "protraitPath"), color);
		e.onActivityResult(2, Activity.RESULT_OK, null);
		host.run(2500);
	}

	// the profile from the settings: nickname required; the birthday wheel; a picture picked in the gallery and cropped is
	// uploaded through the token route to the backend; saving sends it all
	@Test
	public void editProfileAndAvatar() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Login.as(this, "13800000001", "abc123");
		host.start(new Intent(app, SettingActivity.class));
		host.run(1500);
		click(R.id.nickname);
		EditUserInfoActivity e = await(EditUserInfoActivity.class, 3000);
		assertEquals("小明", ((TextView) e.findViewById(R.id.nickname)).getText().toString());
		assertTrue(((RadioButton) e.findViewById(R.id.rdo_male)).isChecked());
		assertEquals("1990-05-20", ((TextView) e.findViewById(R.id.tv_birth)).getText().toString());
		type(R.id.nickname, "");
		click(R.id.btnRight);
		assertEquals("请输入昵称", toast());
		type(R.id.nickname, "明哥");

		click(R.id.ll_birth);
		View wheels = ((PopupWindow) field(e, "mPopView")).getContentView();
		((WheelView) wheels.findViewById(R.id.mWheelYear)).setCurrentItem(120 - 30);
		((WheelView) wheels.findViewById(R.id.mWheelMonth)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.mWheelDate)).setCurrentItem(13);
		wheels.findViewById(R.id.btnOK).performClick();
		String birthday = (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 30) + "-02-14";
		assertEquals(birthday, ((TextView) e.findViewById(R.id.tv_birth)).getText().toString());

		click(R.id.rl_avatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		host.run(500);
		// the gallery returns a picture; the crop screen writes the cropped one where it was asked to
		String picked = Environment.getExternalStorageDirectory() + "/DCIM/pick.png";
		picture(picked, Color.RED);
		e.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
		host.run(1000);
		picture((String) field(e, "protraitPath"), Color.BLUE);
		e.onActivityResult(2, Activity.RESULT_OK, null);
		host.run(3000);
		String url = (String) field(e, "qiniufilepath");
		assertTrue(url, url.startsWith("http://api.example/upload/"));
		assertTrue(Backend.log.stream().anyMatch(l -> l.startsWith("upload ")));

		// another picture, then the first again: the server has that one, nothing is uploaded, its address is used
		crop(e, picked, Color.GREEN);
		assertEquals(2, Backend.log.stream().filter(l -> l.startsWith("upload ")).count());
		assertTrue(!url.equals(field(e, "qiniufilepath")));
		crop(e, picked, Color.BLUE);
		assertEquals(2, Backend.log.stream().filter(l -> l.startsWith("upload ")).count());
		assertEquals(url, field(e, "qiniufilepath"));

		click(R.id.btnRight);
		assertEquals("信息修改成功", toast());
		Map<String, Object> u = Backend.find("users", 1);
		assertEquals("明哥", u.get("usernameLocal"));
		assertEquals(birthday, u.get("birthday"));
		assertEquals(url, u.get("picture"));
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
	}

	// 60, request 103: the camera asks storage and the camera together; storage allowed and the camera denied gives the
	// toast and no camera; with both the camera goes on (to its check of the SD card, which is out here)
	@Test
	public void theCameraStartsOnlyWithEveryPermission() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Login.as(this, "13800000001", "abc123");
		host.start(new Intent(app, SettingActivity.class));
		host.run(1500);
		click(R.id.nickname);
		EditUserInfoActivity e = await(EditUserInfoActivity.class, 3000);
		click(R.id.rl_avatar);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		d.clickOnItem(d.getItems().length - 1);
		ShadowActivity.PermissionsRequest asked = shadowOf(e).getLastRequestedPermission();
		assertEquals(103, asked.requestCode);
		shadowOf(app).getNextStartedActivity(); // the system's permission dialog
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		e.onRequestPermissionsResult(103, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertEquals("相机权限被禁止", toast());
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		e.onRequestPermissionsResult(103, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals("无法保存照片，请检查SD卡是否挂载", toast());
		// a picture picked from the gallery meanwhile: the card's toast comes from the worker thread, without a crash
		e.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/pick.png"))));
		host.run(1000);
		assertEquals("无法保存上传的头像，请检查SD卡是否挂载！", toast());
	}
}
