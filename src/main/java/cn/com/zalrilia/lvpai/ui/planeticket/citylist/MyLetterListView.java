/*
 * Draws a vertical strip of index entries and reports the entry under the finger.
 * dispatchTouchEvent maps the touch Y to an entry index, stores it in choose and calls the
 * listener. onDraw reads choose to highlight that entry, so both must divide the height into the
 * same equal rows over the current letters array. setLetterType swaps that array and redraws.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条：按下或滑过某个字母时回调该字母
 */
public class MyLetterListView extends View {
	/**
	 * 28 entries: the hot-city label, A to Z and "#".
	 */
	private static final String[] LETTERS = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	/**
	 * Refers to LETTERS itself unless setLetterType(1) builds a longer copy with one extra leading
	 * entry.
	 */
	private String[] letters = LETTERS;
	/**
	 * Index into letters of the highlighted entry; -1 means none.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 1: 首项加"当前"（定位城市）；其他: 热门、A-Z、#
	 */
	public void setLetterType(int type) {
		if (type == 1) {
			letters = new String[LETTERS.length + 1];
			letters[0] = "当前";
			System.arraycopy(LETTERS, 0, letters, 1, LETTERS.length);
		} else {
			letters = LETTERS;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each entry gets an equal slice; e.g. a height of 840 with 28 entries gives 30px rows.
		float singleHeight = (float) getHeight() / letters.length;
		paint.setAntiAlias(true);
		// The text must fit both the row (70% of it) and the strip width (45% of it), so the
		// smaller of the two wins.
		paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.45f));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#1E9CE6") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float x = (width - paint.measureText(letters[i])) / 2;
			// A baseline at 75% of the row puts the glyph roughly in the middle of its slice.
			canvas.drawText(letters[i], x, singleHeight * i + singleHeight * 0.75f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The touch's fraction of the height times the count; e.g. y=100 of 840 with 28 entries
		// gives 3.33, cast to 3 ("C"). The cast truncates toward zero, so a Y slightly above the
		// top still gives 0.
		int c = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(Color.parseColor("#40000000"));
			// The listener fires only when the index changes, so sliding within one row does not
			// repeat the callback; indices past the last row are ignored.
			if (c != choose && c >= 0 && c < letters.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			// Reset so that touching the same entry again fires the callback.
			choose = -1;
			invalidate();
			break;
		}
		// Consumes every event so that the whole gesture stays with this strip.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
