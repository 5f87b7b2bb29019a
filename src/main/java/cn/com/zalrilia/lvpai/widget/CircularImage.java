/*
 * Draws the normal ImageView content into an offscreen layer. It then erases everything outside a
 * centred circle whose diameter is the shorter side, and composites the layer back onto the
 * canvas.
 */
package cn.com.zalrilia.lvpai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView cropped to the largest circle that fits it.
 */
public class CircularImage extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public CircularImage(Context context) {
		this(context, null);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// DST_OUT erases the destination wherever this paint draws, leaving transparent pixels
		// there.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		// The separate layer keeps the erase from clearing the parent's pixels behind this view.
		int saved = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		// Clears everything outside the circle.
		path.reset();
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Inverse fill makes the path cover the area outside the circle. For example, at 200x100
		// the circle has radius 50 and is centred at (100, 50).
		path.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(path, maskPaint);
		canvas.restoreToCount(saved);
	}
}
