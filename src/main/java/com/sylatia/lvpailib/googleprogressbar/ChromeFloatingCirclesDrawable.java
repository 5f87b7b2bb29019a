/*
 * Draws a ring of circles whose phase moves by a fixed step on a timer. start schedules run; each
 * run moves the phase, redraws and schedules itself again until stop clears the flag and
 * unschedules it. The Builder supplies the colours, one circle per colour.
 */
package com.sylatia.lvpailib.googleprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Indeterminate progress drawable: one circle of each colour turning round the centre, floating out
 * and back in once a turn.
 */
public class ChromeFloatingCirclesDrawable extends Drawable implements Animatable, Runnable {

	private static final long FRAME_DELAY = 16;
	// Share of a full turn advanced each frame.
	private static final float STEP = 0.01f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] mColors;
	private int mAlpha = 255;
	private float mPhase;
	private boolean mRunning;

	private ChromeFloatingCirclesDrawable(int[] colors) {
		mColors = colors;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float half = Math.min(b.width(), b.height()) / 2f;
		float radius = half * 0.3f;
		// sin(phase·π) goes 0→1→0 over one turn, so the distance from the centre swings between
		// 0.2 and 0.6 of half; with half 50 it is 10 at phase 0 and 30 at phase 0.5.
		float spread = half * (0.2f + 0.4f * (float) Math.sin(mPhase * Math.PI));
		for (int i = 0; i < mColors.length; i++) {
			// Circles are spaced evenly; four colours sit 90° apart.
			double angle = 2 * Math.PI * (mPhase + (float) i / mColors.length);
			mPaint.setColor(mColors[i]);
			// setColor has just reset alpha to the colour's own, which is then scaled by mAlpha:
			// 255 with mAlpha 128 gives 128.
			mPaint.setAlpha(Math.round(mPaint.getAlpha() * mAlpha / 255f));
			canvas.drawCircle(b.exactCenterX() + spread * (float) Math.cos(angle),
					b.exactCenterY() + spread * (float) Math.sin(angle), radius, mPaint);
		}
	}

	@Override
	public void run() {
		// At 0.01 a frame, one turn takes 100 frames, about 1.6 s.
		mPhase = (mPhase + STEP) % 1f;
		invalidateSelf();
		if (mRunning) {
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
		}
	}

	@Override
	public void start() {
		// The guard keeps a second start from scheduling a second loop.
		if (!mRunning) {
			mRunning = true;
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
		}
	}

	@Override
	public void stop() {
		mRunning = false;
		unscheduleSelf(this);
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}

	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public static class Builder {

		/**
		 * With no colours given, draw paints nothing.
		 */
		private int[] mColors = {};

		public Builder(Context context) {
		}

		public Builder colors(int[] colors) {
			mColors = colors;
			return this;
		}

		public ChromeFloatingCirclesDrawable build() {
			return new ChromeFloatingCirclesDrawable(mColors);
		}
	}
}
