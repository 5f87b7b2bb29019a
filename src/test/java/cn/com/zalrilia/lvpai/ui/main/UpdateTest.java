/*
 * Tests the version check that runs when the app starts, and the download that can follow it.
 * release() appends a modified copy of the first versions row. start() reaches MainActivity and
 * gives the check time to answer. dialogText looks only in the latest dialog, and only while it is
 * showing. The cases are: the current version shows no dialog; a newer version offers cancel or
 * update and shows download progress; a download not signed like the app is deleted; a download
 * signed like the app is opened for install; a minVersion above the app's version forces the
 * update; and closed shuts the app.
 */
package cn.com.zalrilia.lvpai.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.BackstageUpdate;

/** The update check at start (system/versions against the app's version 1.0) and the APK download. */
public class UpdateTest extends MainJobTest {
	MainActivity start() throws Exception {
		MainActivity main = toMain();
		// The extra 1500 ms after toMain lets the version request return and its dialog appear.
		host.run(1500);
		return main;
	}

	/** A new release (versions), with the lowest version still served (minVersion), or the service closed. */
	void release(String versions, String minVersion, int closed) {
		// Copying row 0 keeps every field the test does not set and leaves the seeded row
		// unchanged.
		Map<String, Object> v = new LinkedHashMap<>(Backend.table("versions").get(0));
		v.put("versions", versions);
		v.put("minVersion", minVersion);
		v.put("description", "新版本" + versions + "：更流畅的旅拍体验");
		v.put("closed", closed);
		Backend.table("versions").add(v);
	}

	/** A file in the app's download folder (under the external storage the app saw when it first used it). */
	static File apk(String name) {
		// Reads BackstageUpdate's private static savePath by reflection, so the test checks the
		// same folder the download writes to.
		return new File(org.robolectric.util.ReflectionHelpers.<String>getStaticField(BackstageUpdate.class, "savePath"), name);
	}

	static View text(View v, String text) {
		// A view that is not VISIBLE hides its whole subtree, so a gone button counts as absent.
		// The text must match exactly.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = text(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	static View dialogText(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when no dialog exists or the latest one has been dismissed, so an old
		// dialog cannot match.
		return d == null || !d.isShowing() ? null : text(d.getWindow().getDecorView(), text);
	}

	@Test
	public void theCurrentVersionStaysSilent() throws Exception {
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloadedWithProgress() throws Exception {
		release("1.1", "1.0", 0);
		MainActivity main = start();
		assertNotNull(dialogText("新版本1.1：更流畅的旅拍体验"));
		assertNotNull(dialogText("取消"));
		// A missing button makes dialogText return null, and the click then throws
		// NullPointerException.
		dialogText("立即更新").performClick();
		// Clicking update replaces the offer dialog with the progress dialog, which becomes the
		// latest one.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(dialogText("新版本1.1 下载中..."));
		host.run(2000);
		assertTrue(((ProgressBar) progress.findViewById(R.id.mprogressbar)).getProgress() > 90);
		// the downloaded file is not a package signed like this app: it is deleted and no install is offered
		assertFalse(apk("haoxilvpai.1.1.apk").exists());
		assertFalse(apk("haoxilvpai.1.1.apk_laoding").exists());
		// No install screen or other activity may be started on top of main.
		assertTrue(host.top() == main);
	}

	@Test
	public void aDownloadSignedLikeTheAppIsOfferedForInstall() throws Exception {
		// the device's package manager reads the downloaded archive as this app, signed with the installed app's key
		Application app = RuntimeEnvironment.getApplication();
		Signature key = new Signature("308201a2");
		// The installed package and the archive info registered at the download path share one
		// package name and one signature, so the downloaded file looks like a valid update.
		org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {key};
		File apk = apk("haoxilvpai.1.1.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {key};
		org.robolectric.Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		release("1.1", "1.0", 0);
		start();
		dialogText("立即更新").performClick();
		Intent install = null;
		// The download runs off the main thread. Each round idles the main looper for 50 ms and
		// sleeps 20 ms of real time, for at most 100 rounds, until an activity start is recorded.
		for (int i = 0; i < 100 && install == null; i++) {
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			install = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The assertion also proves the file existed. Deleting it keeps later tests from finding
		// it.
		assertTrue(apk.delete());
	}

	@Test
	public void belowTheLowestServedVersionTheUpdateIsForced() throws Exception {
		// minVersion 1.1 is above the app's 1.0, so only 立即更新 is offered and the dialog cannot be
		// dismissed.
		release("1.2", "1.1", 0);
		start();
		assertNotNull(dialogText("立即更新"));
		assertNull(dialogText("取消"));
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
	}

	@Test
	public void aClosedServiceClosesTheApp() throws Exception {
		// closed set to 1 wins even though the version matches the app's own.
		release("1.0", "1.0", 1);
		MainActivity main = start();
		assertNotNull(dialogText("服务已停止，感谢您的使用"));
		dialogText("立即关闭").performClick();
		assertTrue(main.isFinishing());
	}

	/**
	 * Shadows.shadowOf is not statically imported here, so this overload gives the Dialog shadow
	 * used for isCancelable.
	 */
	static org.robolectric.shadows.ShadowDialog shadowOf(Dialog d) {
		return org.robolectric.Shadows.shadowOf(d);
	}
}
