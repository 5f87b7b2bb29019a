/*
 * Builds the overlay lazily on the first show and keeps it for reuse. showWithStatus attaches it
 * to the activity's content frame and plays the entry animation on the box; dismiss plays the exit
 * animation and posts the remove runnable for when it ends. The showing flag is shared by both
 * paths and by that runnable, so a show arriving during the exit animation cancels the pending
 * removal.
 */
package cn.com.zalrilia.lvpai.widget.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading indicator laid over the activity's content: a spinner with an optional status line in
 * a dark box. While it shows, touches do not reach the views below.
 */
public class SVProgressHUD {

	/**
	 * One gravity picks both where the box sits in the overlay and which enter and exit animations
	 * SVProgressHUDAnimateUtil returns, keeping them in step.
	 */
	private static final int GRAVITY = Gravity.CENTER;

	private final Context context;
	/**
	 * Bound to the main looper so the delayed removal runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private FrameLayout overlay;
	private LinearLayout box;
	private TextView tvStatus;
	/**
	 * True from a show until the next dismiss; it turns false as soon as the exit animation
	 * starts, not when the overlay leaves the screen.
	 */
	private boolean showing;

	private final Runnable remove = new Runnable() {
		@Override
		public void run() {
			// Checks showing again because a show may have come between dismiss and this run; the
			// parent check makes a second run do nothing.
			if (!showing && overlay.getParent() != null) {
				((ViewGroup) overlay.getParent()).removeView(overlay);
			}
		}
	};

	public SVProgressHUD(Context context) {
		this.context = context;
	}

	public void show() {
		showWithStatus(null);
	}

	/**
	 * Shows the HUD, or updates its status when it already shows. Needs an activity context.
	 */
	public void showWithStatus(String status) {
		// A context that is not an activity has no content view to attach to, so the call then
		// does nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		if (overlay == null) {
			build();
		}
		// The text is set even when already showing, so a caller can change the status line
		// without replaying the animation; null or empty hides the line.
		tvStatus.setText(status);
		tvStatus.setVisibility(status == null || status.length() == 0 ? View.GONE : View.VISIBLE);
		if (showing) {
			return;
		}
		showing = true;
		handler.removeCallbacks(remove);
		// During a dismiss animation the overlay is still attached, and adding a view that has a
		// parent throws, so it is only added when detached.
		if (overlay.getParent() == null) {
			((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(overlay);
		}
		box.startAnimation(AnimationUtils.loadAnimation(context,
				SVProgressHUDAnimateUtil.getAnimationResource(GRAVITY, true)));
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Plays the closing animation, then takes the HUD off the screen.
	 */
	public void dismiss() {
		if (!showing) {
			return;
		}
		showing = false;
		Animation out = AnimationUtils.loadAnimation(context,
				SVProgressHUDAnimateUtil.getAnimationResource(GRAVITY, false));
		box.startAnimation(out);
		// Removal waits for the exit animation's duration; until then the overlay stays attached
		// and keeps taking touches.
		handler.postDelayed(remove, out.getDuration());
	}

	private void build() {
		float dp = context.getResources().getDisplayMetrics().density;
		overlay = new FrameLayout(context);
		// Being clickable makes the full-screen overlay consume the touches that would reach the
		// views below.
		overlay.setClickable(true);
		overlay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int pad = (int) (16 * dp);
		box.setPadding(pad, pad, pad, pad);
		box.setMinimumWidth((int) (90 * dp));
		box.setMinimumHeight((int) (90 * dp));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xcc000000);
		bg.setCornerRadius(8 * dp);
		box.setBackgroundDrawable(bg);
		box.addView(new ProgressBar(context));
		tvStatus = new TextView(context);
		tvStatus.setTextColor(Color.WHITE);
		tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvStatus.setPadding(0, (int) (8 * dp), 0, 0);
		box.addView(tvStatus);
		overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITY));
	}
}
