/*
 * Draws the usual ImageView content into an offscreen layer, clears every pixel outside a circle
 * centred in the padded area, then merges the layer back. The layer is needed so CLEAR erases only
 * this view's own drawing and not what lies behind it.
 */
package com.sylatia.lvpailib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView showing its image centre-cropped to the largest circle that fits inside its padding;
 * the corners stay clear.
 */
public class CircleImageView extends ImageView {

	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mOutside = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		mOutside.rewind();
		// Inverse fill makes the path cover everything outside the circle, so one draw clears all
		// four corners.
		mOutside.setFillType(Path.FillType.INVERSE_WINDING);
		mOutside.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		// Everything outside the circle is cleared.
		canvas.drawPath(mOutside, mClearPaint);
		canvas.restoreToCount(layer);
	}
}
