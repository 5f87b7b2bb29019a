package cn.com.zalrilia.lvpai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the full height of all its rows, for use inside a scrolling parent.
 */
public class MGridView extends GridView {

	public MGridView(Context context) {
		super(context);
	}

	public MGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size makes the grid measure every row instead of one screen.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
