/*
 * Builds the dialog's whole view tree in code in the constructor. The tree is a rounded white
 * vertical card holding a hidden title, a hidden divider, a content frame that starts with a
 * message view, and a right-aligned row of two hidden buttons. Setters return this so calls can
 * chain, and each setter reveals the part it fills. show and dismiss pass straight through to the
 * wrapped Dialog, and instances come only from getmInstance.
 */
package cn.com.zalrilia.lvpai.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A card-style dialog with a title, a message or custom content, and up to two buttons. The
 * buttons do not close it by themselves; their listeners call dismiss().
 */
public class MaterialDialog {

	private Dialog dialog;
	private TextView tvTitle;
	private TextView tvMessage;
	private View line;
	private FrameLayout content;
	private TextView btnNegative;
	private TextView btnPositive;

	/**
	 * Returns a new dialog, or null when the context is an activity that is already finishing.
	 */
	public static MaterialDialog getmInstance(Context context) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}
		return new MaterialDialog(context);
	}

	private MaterialDialog(Context context) {
		// Sizes are given in dp and multiplied by the display density. For example, at density 2,
		// pad is 40 px.
		float dp = context.getResources().getDisplayMetrics().density;
		int pad = (int) (20 * dp);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(4 * dp);
		root.setBackgroundDrawable(bg);
		root.setPadding(0, pad, 0, (int) (8 * dp));

		tvTitle = text(context, 18, Color.BLACK);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvTitle.setPadding(pad, 0, pad, (int) (12 * dp));
		tvTitle.setVisibility(View.GONE);
		root.addView(tvTitle);

		line = new View(context);
		line.setBackgroundColor(0xffdddddd);
		line.setVisibility(View.GONE);
		// The divider is one dp thick, rounded down but never less than one pixel, so it stays
		// visible at density 0.75.
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));

		content = new FrameLayout(context);
		content.setPadding(pad, (int) (8 * dp), pad, 0);
		tvMessage = text(context, 15, 0xff555555);
		// The message view sits in the frame until setContentView swaps it out. setMessage called
		// after that changes a view that is no longer shown.
		content.addView(tvMessage);
		root.addView(content);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.RIGHT);
		buttons.setPadding((int) (8 * dp), (int) (12 * dp), (int) (8 * dp), 0);
		// The negative button is added before the positive one, so the row reads negative then
		// positive from left to right.
		btnNegative = button(context, buttons, "取消", dp);
		btnPositive = button(context, buttons, "确定", dp);
		root.addView(buttons);

		dialog = new Dialog(context);
		// Must come before setContentView, because Dialog rejects window feature requests once
		// content has been set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		// An empty GradientDrawable replaces the default window frame, so only the card's own
		// rounded background shows.
		window.setBackgroundDrawable(new GradientDrawable());
		// Width is 85% of the screen width, so a 1080 px screen gives 918 px; the height follows
		// the content.
		window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static TextView text(Context context, int sp, int color) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(color);
		return tv;
	}

	private static TextView button(Context context, LinearLayout parent, String label, float dp) {
		TextView btn = text(context, 15, 0xff2b8ee6);
		btn.setText(label);
		btn.setPadding((int) (12 * dp), (int) (8 * dp), (int) (12 * dp), (int) (8 * dp));
		btn.setVisibility(View.GONE);
		parent.addView(btn);
		return btn;
	}

	public MaterialDialog setTitle(String title) {
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public MaterialDialog setMessage(String message) {
		tvMessage.setText(message);
		return this;
	}

	/**
	 * Puts the view in place of the message.
	 */
	public MaterialDialog setContentView(View view) {
		content.removeAllViews();
		content.addView(view);
		return this;
	}

	/**
	 * Shows a divider line under the title.
	 */
	public void needLine(boolean need) {
		line.setVisibility(need ? View.VISIBLE : View.GONE);
	}

	public MaterialDialog setPositiveButton(View.OnClickListener listener) {
		return setPositiveButton(listener, "确定");
	}

	public MaterialDialog setPositiveButton(View.OnClickListener listener, String text) {
		return setButton(btnPositive, listener, text);
	}

	/**
	 * A null listener hides the button.
	 */
	public MaterialDialog setNegativeButton(View.OnClickListener listener) {
		return setNegativeButton(listener, "取消");
	}

	public MaterialDialog setNegativeButton(View.OnClickListener listener, String text) {
		return setButton(btnNegative, listener, text);
	}

	private MaterialDialog setButton(TextView btn, View.OnClickListener listener, String text) {
		btn.setText(text);
		btn.setOnClickListener(listener);
		// For either button, passing a null listener leaves it hidden.
		btn.setVisibility(listener == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public void setCanceledAble(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
