/*
 * Lays out one equal-width TextView per title in a horizontal row and draws an underline after the
 * children. The float position set by scroll drives both the title colours and where the underline
 * sits, so the pager's onPageScrolled must call scroll for the line to move. Clicks on titles are
 * only reported to the listener, which must switch the page itself.
 */
package cn.com.zalrilia.lvpai.widget.stick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;

/**
 * A row of equal-width tab titles for a ViewPager, with a line under the current one that follows
 * the pager while it is dragged.
 */
public class SimpleViewPagerIndicator extends LinearLayout {

	public interface OnIndicatiorItemClickListener {
		void onIndicatorItemClick(int position);
	}

	private final Paint linePaint = new Paint();
	private final int lineHeight;
	private final int selectedColor;
	private final int normalColor;
	/** Page position plus the fraction it is dragged towards the next one. */
	private float position;
	private OnIndicatiorItemClickListener onItemClickListener;

	public SimpleViewPagerIndicator(Context context) {
		this(context, null);
	}

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		selectedColor = getResources().getColor(R.color.theme);
		normalColor = getResources().getColor(R.color.text_color);
		linePaint.setColor(selectedColor);
		// The line is two dp thick, so at density 2 it is 4 px.
		lineHeight = (int) (2 * getResources().getDisplayMetrics().density);
	}

	public void setOnIndicatiorItemClickListener(OnIndicatiorItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setTitles(String[] titles) {
		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setText(titles[i]);
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onIndicatorItemClick(index);
					}
				}
			});
			// Width 0 with weight 1 gives every title an equal share of the row.
			addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Resets the line and the colours to the first tab after the titles change.
		scroll(0, 0);
	}

	/**
	 * Called from the pager's onPageScrolled: moves the line and marks the nearest title.
	 */
	public void scroll(int position, float offset) {
		this.position = position + offset;
		// The nearest title is coloured. For example, 1 + 0.6 = 1.6 rounds to 2, so a title turns
		// selected once the drag passes half way.
		int selected = Math.round(this.position);
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == selected ? selectedColor : normalColor);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		if (count > 0) {
			float tabWidth = getWidth() / (float) count;
			// The line is one tab wide and starts at position times tab width. For example, with 3
			// tabs across 900 px and position 1.5, it spans 450 to 750.
			float left = position * tabWidth;
			canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), linePaint);
		}
	}
}
