package cn.com.zalrilia.lvpai;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Base of the job tests: the backend stand-in from its data files, and the app run by the Host from its launcher or from an intent like its callers send. */
@RunWith(AppRunner.class)
public abstract class JobTest {
	protected Host host;

	@Before
	public void startBackend() throws Exception {
		Backend.start();
		Backend.reset();
		host = new Host();
	}

	/** Closes every screen, so that nothing of it (timers, pending replies) runs on into the next test. */
	@After
	public void closeScreens() {
		for (int i = host.stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = host.stack.get(i);
			if (!c.get().isFinishing()) c.get().finish();
			c.pause().stop().destroy();
		}
	}

	/** Starts the app from the manifest's launcher and runs it for the given time. */
	protected Activity startApp(long millis) throws Exception {
		host.start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.com.zalrilia.lvpai"));
		return host.run(millis);
	}

	protected Activity open(Class<? extends Activity> cls, Intent extras) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) i.setAction(extras.getAction()).putExtras(extras);
		host.start(i);
		return host.run(1500);
	}

	/** Runs until the top activity is of the given class, or fails after the given time. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T await(Class<T> cls, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (cls.isInstance(host.top())) return (T) host.top();
			host.run(200);
		}
		fail("expected " + cls.getSimpleName() + " but the top is " + host.top());
		return null;
	}

	/** Clicks the first visible view showing this text in the top activity, then lets the app answer. */
	protected void click(String text) throws Exception {
		View v = find(host.top().getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, v);
		v.performClick();
		host.run(1500);
	}

	protected void click(int id) throws Exception {
		View v = host.top().findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		host.run(1500);
	}

	protected void type(int id, String text) {
		((TextView) host.top().findViewById(id)).setText(text);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}
}
