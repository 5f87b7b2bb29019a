package cn.com.zalrilia.lvpai;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;

/** For job tests that need a user: logs in through the real LoginActivity, opened as MainActivity opens it. */
public class Login {
	/** Types the phone and password, clicks 登录 and runs until LoginActivity finishes (ShopsActivity stays on top for a user with no store). */
	public static void as(JobTest t, String phone, String password) throws Exception {
		Activity a = t.host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction("fromMain"));
		((EditText) a.findViewById(R.id.tel)).setText(phone);
		((EditText) a.findViewById(R.id.pword)).setText(password);
		View b = button(a.getWindow().getDecorView());
		assertNotNull("no 登录 button", b);
		b.performClick();
		for (int i = 0; i < 50 && t.host.stack.stream().anyMatch(c -> c.get() == a); i++) t.host.run(200);
		if (!a.isFinishing()) fail("login failed: " + t.toast());
	}

	static View button(View v) {
		if (v instanceof Button && "登录".contentEquals(((Button) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = button(((ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		return null;
	}
}
