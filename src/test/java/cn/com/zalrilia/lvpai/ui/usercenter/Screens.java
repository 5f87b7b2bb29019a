package cn.com.zalrilia.lvpai.ui.usercenter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.com.zalrilia.lvpai.Host;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;

/** Small helpers for the account and wallet tests. */
public class Screens {
	/** Skips the guide pages at the next start (as after the first run). */
	public static void guideSeen() {
		SharedPreferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "hasLoadGuideImage", true);
	}

	/** The texts of the visible TextViews under the view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The last visible view of the class showing the text (a button, not the title of the same name). */
	public static View find(View v, Class<?> cls, String text) {
		View found = null;
		if (v.getVisibility() != View.VISIBLE) return null;
		if (cls.isInstance(v) && text.equals(((TextView) v).getText().toString())) found = v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (f != null) found = f;
			}
		return found;
	}

	/** Clicks the button of the latest dialog showing the text. */
	public static void dialogClick(Host host, String text) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		View b = find(d.getWindow().getDecorView(), TextView.class, text);
		assertNotNull("no " + text + " in the dialog", b);
		b.performClick();
		host.run(1500);
	}

	/** Hands the result the finished child set back to its caller, as Android does. */
	public static void result(Activity caller, Activity child) {
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
