package cn.com.zalrilia.lvpai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Plays the part of Android's activity manager for the app under Robolectric: starts what the app asks for, keeps the stack, runs the looper. */
public class Host {
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	public Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().visible();
		stack.add(c);
		return c.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper for the given time in real time (background requests answer meanwhile), following the activities the app starts and finishes. */
	public Activity run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			follow();
		} while (System.currentTimeMillis() < end);
		return top();
	}

	void follow() throws Exception {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) next.setComponent(next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
			if (next.getComponent() != null) start(next);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				if (i == stack.size() && i > 0) stack.get(i - 1).restart().resume();
				c.pause().stop().destroy();
			}
		}
	}

	/** Writes a PNG of what the top activity shows. */
	public File shot(String name) throws Exception {
		View v = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}
}
